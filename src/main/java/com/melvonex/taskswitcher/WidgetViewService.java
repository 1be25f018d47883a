/*
 * Bound service that owns a WidgetHost and caches the AppWidgetHostView made for each widget id as
 * WidgetHostEntry records. onCreate builds the manager and host, onBind starts host listening and
 * returns a WidgetServiceBinder, and onDestroy stops listening. viewsCached becomes true once the
 * cache is filled, either by the first getViewsById call building views for all requested ids or
 * by addViewToCache; after that getViewsById only looks views up. prepareCachedViews and
 * clearLongClickListeners act on every cached view.
 */
package com.melvonex.taskswitcher;

import android.app.Service;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * タスクスイッチャのウィジェット操作オブジェクト生成サービス<br>
 * 生成したオブジェクトはキャッシュする。
 */
public class WidgetViewService extends Service {
	/** 管理サービス */
	private AppWidgetManager appWidgetManager = null; 
	/** ウィジェットホスト */
	private WidgetHost widgetHost;
	/* View生成キャッシュフラグ true:cachedViewsに生成済み */
	private boolean viewsCached = false;
	/* 生成済みクラスキャッシュ */
	private ArrayList cachedViews = new ArrayList();
	/** デバッグモード */
	private boolean debug = false;

	/**
	 * ウィジェットIDを取得し、割り当てる<br>
	 * @return ウィジェットID
	 */
	public final int allocateWidgetId() {
		/* ウィジェットIDを払い出す。 */
		return this.widgetHost.allocateAppWidgetId();
	}
	
	/**
	 * ウィジェットIDからAppWidgetHostViewを生成し、キャッシュに追加する。<br>
	 * @param widgetId ウィジェットID
	 */
	public final AppWidgetHostView createWidgetView(int widgetId) {
		// Builds a host view from the provider info for the id and appends a new entry even when
		// that id is already cached.
		AppWidgetProviderInfo info = this.appWidgetManager.getAppWidgetInfo(widgetId);
		AppWidgetHostView hostView = widgetHost.createView(this, widgetId, info);
		WidgetHostEntry entry = new WidgetHostEntry(this, hostView, widgetId);
		this.cachedViews.add(entry);
		return hostView;
	}

	/**
	 * ウィジェットIDの一覧からAppWidgetHostViewを取得する。<br>
	 * 未生成の場合は全IDのViewを生成する。
	 * @param widgetIds ウィジェットID一覧
	 * @return ウィジェットIDとAppWidgetHostViewのマップ
	 */
	public final HashMap getViewsById(ArrayList widgetIds) {
		/* 全指定IDの生成済み有無判定 */
		if (!this.viewsCached) {
			// Runs only while viewsCached is false; afterwards, ids missing from the cache are
			// never created here.
			Iterator iterator = widgetIds.iterator();
			while (iterator.hasNext()) {
				Integer widgetId = (Integer)iterator.next();
				/* 生成 */
				this.createWidgetView(widgetId);
			}
			// The flag is set after one full pass, so a later call with new ids returns only those
			// already cached.
			this.viewsCached = true;
		}

		HashMap views = new HashMap();
		/* 指定IDのViewをキャッシュから集める */
		Iterator iterator = widgetIds.iterator();
		while (iterator.hasNext()) {
			// Each id is searched for linearly in the cache, the first matching entry wins, and
			// ids not found are left out of the map. Example: ids 5 and 7 with only 5 cached give
			// a map holding just 5.
			int id = (Integer)iterator.next();
			/* キャッシュを探す */
			Iterator cacheIterator = this.cachedViews.iterator();
			while (cacheIterator.hasNext()) {
				WidgetHostEntry entry = (WidgetHostEntry)cacheIterator.next();
				if (entry.appWidgetId == id){
					/* Mapに追加 */
					views.put(id, entry.hostView);
					break;
				}
			}
		}
		return views;
	}

	/**
	 * AppWidgetHostViewをキャッシュに追加し、キャッシュ済みとする<br>
	 * @param hostView 追加するAppWidgetHostViewオブジェクト
	 * @param widgetId ウィジェットID
	 */
    public final void addViewToCache(AppWidgetHostView hostView, int widgetId) {
    	// Setting viewsCached here also stops getViewsById from creating views for any other ids.
    	if (this.debug) Log.d("taskswitcher", "addViewToCashe");
    	
    	WidgetHostEntry entry = new WidgetHostEntry(this, hostView, widgetId);
    	this.cachedViews.add(entry);
    	/* キャッシュ済みに変更 */
    	this.viewsCached = true;
    }

    /**
     * Takes each cached view out of any layout it is still in, so a new layout can take it.
     */
    public final void prepareCachedViews() {
    	Iterator iterator = this.cachedViews.iterator();
    	while (iterator.hasNext()) {
    		AppWidgetHostView hostView = ((WidgetHostEntry)iterator.next()).hostView;
    		// A view whose parent is not a ViewGroup, or that has no parent, is left as it is.
    		if (hostView.getParent() instanceof ViewGroup) {
    			((ViewGroup) hostView.getParent()).removeView(hostView);
    		}
    	}
    }

    /**
     * キャッシュ済みウィジェットのロングクリックリスナを解除する<br>
     */
    public final void clearLongClickListeners() {
    	Iterator iterator = this.cachedViews.iterator();
    	while (iterator.hasNext()) {
    		WidgetHostEntry entry = (WidgetHostEntry)iterator.next();
    		AppWidgetHostView hostView = entry.hostView;
    		/* ロングプレスリスナを解除する */
    		hostView.setOnLongClickListener(null);
    	}
    }

    /**
     * ウィジェットIDを開放する。
     * @param id 削除するID
     */
    public final void deleteWidgetId(int id) {
    	// Only the host's id is released; cachedViews is not touched, so an entry for this id
    	// stays cached.
    	this.widgetHost.deleteAppWidgetId(id);
    }

    public final boolean isCachedView() {
    	// Logs on every call, whatever the debug flag says.
    	Log.d("taskswitcher", "isCachedView");
    	return this.viewsCached;
    }
    
	@Override
	public IBinder onBind(Intent intent) {
        // Listening starts on each bind and relies on widgetHost from onCreate, which the service
        // lifecycle runs before onBind.
        if (this.debug) Log.d("taskswitcher", "Service onBind");
		/* ウィジェットホストからのイベントリスニングを開始する。 */
		widgetHost.startListening();
		return new WidgetServiceBinder(this);
	}

	@Override
	public void onCreate() {
        if (this.debug) Log.d("taskswitcher", "Service onCreate");
		super.onCreate();
		/* appWidgetManagerの設定 */
		this.appWidgetManager = AppWidgetManager.getInstance(this);
		/* widgetHostの設定 */
		this.widgetHost = new WidgetHost(this.getApplicationContext());
	}

	@Override
	public void onDestroy() {
		/* ウィジェットホストからのイベントリスニングを終了する。 */
		widgetHost.stopListening();
		super.onDestroy();
	}
	
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
        if (this.debug) Log.d("taskswitcher", "Service onStart");
	}

	public boolean onUnbind(Intent intent) {
        if (this.debug) Log.d("taskswitcher", "Service onUnbind");
		return super.onUnbind(intent);
	}

}
