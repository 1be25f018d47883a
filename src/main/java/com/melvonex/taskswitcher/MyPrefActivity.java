/*
 * Settings screen. It fills its preferences from a resource and wires listeners for the double-tap
 * list, the clear-assignment button, widget display and home-app choice, enabling the widget-only
 * items on entry only when DisplayWidget is on. It gives both app-list dialog preferences its
 * PackageManager and itself, then starts and binds TaskSwitcherService through a
 * PrefServiceConnection. Static helpers read the IgnoreApp and FavApp tables, update list
 * summaries, and build the home-app, clear-assignment and ad-notice dialogs. finish releases the
 * binding made in onCreate.
 */
package com.melvonex.taskswitcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 設定画面Activity
 */
public class MyPrefActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * 無視アプリのクラス名マップを取得する
	 * @return マップ(キー:クラス名)
	 */
	public static HashMap loadIgnoredApps(Context context) {
    	/* データベースから無視アプリリストを抽出する */
		HashMap result = new HashMap();
		// A new helper and database are opened on each call and closed before returning. The
		// returned map is never null and is empty when the table has no rows.
		AppDatabaseHelper helper = new AppDatabaseHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		/* クラス名とパッケージ名を取得する */
		Cursor cursor = db.query("IgnoreApp", new String[]{"ClassName", "PackageName"}, null, null, null, null, null);
		/* カーソルを選択順に調べて各要素を一覧に登録する */
		boolean cont = cursor.moveToFirst();
		// Only the ClassName column is kept. Each name becomes a key with an empty value, so a
		// name stored twice yields one key.
		while(cont) {
			String className = cursor.getString(0);
			result.put(className, "");
			cont = cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return result;
	}

	/**アプリ設定一覧取得用サービス*/
	TaskSwitcherService service;
	/** 全アプリ情報サービスコネクタ */
	private ServiceConnection serviceConnection = new PrefServiceConnection(this);
	
	/** 起動可能アプリ情報全取得用 */
	LauncherActivityRegistry appStore = null;
	/** ホームアプリ Index */
	int homeAppIndex = -1;
    /** ホームアプリ一覧 */
    List homeActivities = null;
	
    /** 起動可能アプリ情報一覧 */
    ArrayList appInfos;
    /** 起動可能一覧選択チェック状態維持用 */
    boolean[] checkedStates;

	/**
	 * リストボックス変更時サマリー更新
	 * @param list リストプリファレンス
	 * @param newValue 新しい値
	 */
	public static void updateSummary(ListPreference list, Object newValue) {
		/* 表示値リストを取得する */
		CharSequence[] entries = list.getEntries();
		/* 値リストを取得する */
		CharSequence[] entryValues = list.getEntryValues();
		/* entryValues内のどこに該当値があるかを検索する */
		CharSequence summary = null;
		// Finds newValue among entryValues and shows the entry at the same index. Example: values
		// 0 and 1 with entries A and B, and newValue 1, gives summary B. A value not in the list
		// leaves summary null, and a newValue that is not a CharSequence throws
		// ClassCastException.
		int size = entryValues.length;
		CharSequence value = (CharSequence)newValue;
		for(int i = 0; i < size; i++) {
			if(value.equals(entryValues[i])) {
				summary = entries[i];
				break;
			}
		}
		list.setSummary(summary);
	}

	/**
	 * ホームアプリ選択ダイアログを表示する
	 * @param activity 設定画面
	 * @param title ダイアログタイトル
	 */
	static void showHomeAppDialog(MyPrefActivity activity, String title) {
		/* ホームアプリ一覧取得用インテント */
		Intent homeIntent = new Intent(Intent.ACTION_MAIN, null);
		// Queries every activity that answers the home intent, sorts them by label, and builds a
		// label list that leaves out this app's own package.
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		/* 現在設定されているホームアプリ */
		SharedPreferences prefs = activity.getSharedPreferences(First.class.getSimpleName(), Context.MODE_WORLD_READABLE);
		Intent currentHome = AppUtils.createHomeIntent(prefs.getString("HomeAppPackage", ""),
				prefs.getString("HomeAppClass", ""));
		PackageManager packageManager = activity.getPackageManager();
		activity.homeActivities = packageManager.queryIntentActivities(homeIntent, 0);
		Collections.sort(activity.homeActivities, new ResolveInfo.DisplayNameComparator(packageManager));
		ArrayList labels = new ArrayList();
		int index = 0;
		int selfIndex = -1;
		for(int i = 0; i < activity.homeActivities.size(); i++) {
			ResolveInfo info = (ResolveInfo)activity.homeActivities.get(i);
			String packageName = info.activityInfo.packageName;
			if(packageName.equals("com.melvonex.taskswitcher")) {
				/* 自アプリは選択肢から除く */
				selfIndex = i;
			}else {
				// homeAppIndex counts only rows kept in labels, not i. Example: sorted A, this
				// app, B with B current gives labels A, B and homeAppIndex 1, which still points
				// at B once the own row is removed below.
				if(packageName.equals(currentHome.getComponent().getPackageName())) {
					activity.homeAppIndex = index;
				}
				labels.add(info.loadLabel(packageManager));
				index++;
			}
		}
		// The own row is removed only after the loop, so i kept indexing the unfiltered list
		// during it; afterwards homeActivities lines up with labels for the listeners.
		activity.homeActivities.remove(selfIndex);
		CharSequence[] items = (CharSequence[]) labels.toArray(new CharSequence[0]);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		// If no package matched, homeAppIndex keeps its earlier value, -1 at first, and no row is
		// preselected.
		builder.setSingleChoiceItems(items, activity.homeAppIndex, new HomeAppSelectListener(activity));
		builder.setPositiveButton("OK", new HomeAppOkListener(activity));
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * お気に入りアプリリスト作成
	 * @return クラス名一覧(Position順)
	 */
	public static ArrayList loadFavoriteApps(Context context) {
    	/* データベースからお気に入りアプリリストを抽出する */
		ArrayList result = new ArrayList();
		// Same read pattern as loadIgnoredApps, but ordered by the Position column and kept as a
		// list, so both order and duplicates survive.
		AppDatabaseHelper helper = new AppDatabaseHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		/* クラス名とパッケージ名を取得する */
		Cursor cursor = db.query("FavApp", new String[]{"ClassName", "PackageName"}, null, null, null, null, "Position");
		/* カーソルを選択順に調べて各要素を一覧に登録する */
		boolean cont = cursor.moveToFirst();
		while(cont) {
			String className = cursor.getString(0);
			result.add(className);
			cont = cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return result;
	}

	/**
	 * 依存関係のあるプリファレンス項目の有効無効状態切替を行う
	 * @param preference 依存項目
	 * @param value 新しい値:true
	 *              ↑ならば依存項目は有効にする
	 *              そうでない場合は依存項目を無効とする
	 */
	static void setEnabledState(Preference preference, boolean value) {
		if(value) {
			preference.setEnabled(true);
		}else {
			preference.setEnabled(false);
		}
	}

	/**
	 * 既定アプリ割り当て解除の確認ダイアログを表示する
	 * @param activity 設定画面
	 */
	static void showClearAssignDialog(MyPrefActivity activity) {
		// Only Yes has a listener; No passes null, which just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("");
		builder.setMessage("Do you clear default app Assignment?");
		builder.setPositiveButton("Yes", new ClearAssignConfirmListener(activity));
		builder.setNegativeButton("No", null);
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * 広告表示の注意ダイアログを表示する
	 * @param activity 設定画面
	 */
	static void showAdShownAlert(MyPrefActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Alert");
		builder.setMessage(R.string.dialog_AdShownAlert_msg);
		builder.setPositiveButton("OK", new AdShownAlertOkListener(activity));
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * 本Activityの終了処理。サービスのバインドを解除する
	 */
    public void finish() {
    	// unbindService throws IllegalArgumentException when this connection is not bound, for
    	// example after an earlier unbind. That case is swallowed so that super.finish still runs.
    	try {
    		/* サービスが既に停止されている場合の例外処理 */
    		this.unbindService(this.serviceConnection);
    	}catch(IllegalArgumentException e) {
    		/* 多重UnBind例外が発生する場合がある。その場合は何もしない */
    	}
    	/* システムにメモリ開放を許可する */
    	System.gc();
        super.finish();
	}

	/**
	 * Order matters. The static PackageManager fields are set and the preference tree is loaded
	 * before any findPreference call, and the service is started and bound last.
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* 広告 ******************************************************************************/
        new AdBanner(this).inflateAd();

        /* Log送信 ****************************************************************************/
    	/* Analytics */
		final com.google.android.apps.analytics.g tracker = com.google.android.apps.analytics.g.a();
        tracker.a("Pref","Disp","");
        tracker.b();

        /* PackageManagerを各ダイアログプリファレンスに設定する */
        IgnoreListDialogPreference.packageManager = getPackageManager();
        FavoriteListDialogPreference.packageManager = getPackageManager();

        /* 表示 ******************************************************************************/
        addPreferencesFromResource(R.xml.pref2);

        SharedPreferences preferences = PreferenceManager
        	.getDefaultSharedPreferences(this);
        
        /* 透明度 */
        ListPreference transparencyList = (ListPreference) findPreference("Transparency");
        transparencyList.setDefaultValue("80%");
        transparencyList.setDefaultValue(4);
        
        /* ダブルタップ対象 */
        ListPreference codeList = (ListPreference) findPreference("DoubleTapMode");
        // The summary is set once here from the stored value; later changes go to
        // PrefDoubleTapListener.
        updateSummary(codeList,preferences.getString("DoubleTapMode", "0n"));
       	codeList.setDefaultValue(0);
        codeList.setOnPreferenceChangeListener(new PrefDoubleTapListener(this));
        
        /* 既定アプリ割り当て削除ボタン */
        Preference clearBtn = findPreference("ClearDefaultAssign");
        clearBtn.setOnPreferenceClickListener(new ClearAssignClickListener(this));

        /* 無視アプリ選択一覧 */
        IgnoreListDialogPreference ignoreListPreference = (IgnoreListDialogPreference) findPreference("IgnoreList");
        // The ignore dialog uses this activity to get the scaled density for its adapter.
        ignoreListPreference.setActivity(this);

        /* ウィジェット表示 */
        CheckBoxPreference displayWidgetChk = (CheckBoxPreference)findPreference("DisplayWidget");
        displayWidgetChk.setDefaultValue(false);
        // DisplayWidget is read once here to set the enabled state of the row list and the
        // favorite list on entry; later toggles reach DisplayWidgetChangeListener.
        boolean isWidgetDisplay = preferences.getBoolean("DisplayWidget", false);
        displayWidgetChk.setOnPreferenceChangeListener(new DisplayWidgetChangeListener(this));
        
        /* ウィジェット表示行数 */
        ListPreference rowList = (ListPreference) findPreference("WidgetTaskRow");
        rowList.setDefaultValue("2");
        setEnabledState(rowList,isWidgetDisplay);

        /* お気に入りアプリ一覧 */
        FavoriteListDialogPreference favoriteListDialogPreference =
        	(FavoriteListDialogPreference)findPreference("FavAppList");
        favoriteListDialogPreference.setActivity(this);
        setEnabledState(favoriteListDialogPreference,isWidgetDisplay);
        
        /* ホームアプリ選択一覧 */
        Preference homeAppPreference = findPreference("HomeApp");
        homeAppPreference.setOnPreferenceClickListener(new HomeAppClickListener(this));

        /* サービス起動 ***********************************************************************/
		/* サービスを開始してバインドする */
		Intent intent = new Intent(this, TaskSwitcherService.class);
        // The service is started before it is bound, so it keeps running on its own after finish
        // unbinds.
        this.startService(intent);
        this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Registration is paired between onResume and onPause, so this listener is attached only while
	 * the screen is in front.
	 */
	protected void onPause() {
		super.onPause();
		// Unregister the listener
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	protected void onResume() {
		super.onResume();
		// Register the listener
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
	}

	/**
	 * MyPrefActivityを親に持つダイアログプリファレンス
	 * MyPrefActivityの参照を持つ
	 */
	public static class IgnoreListDialogPreference1 extends DialogPreference {
		/** 親Activity(こいつのデータを使う) */
		MyPrefActivity prefActivity;
		/** コンテクスト */
		Context context;

		protected IgnoreListDialogPreference1() {
			super(null);
		}

		@Override
		protected View onCreateDialogView() {
			return super.onCreateDialogView();
		}

		/**
		 * This builds the list on the calling thread. It reads launcher activities through
		 * prefActivity.service, stores them and their check states on prefActivity, and shows a
		 * multi-choice dialog of labels. prefActivity must be set and its service bound before
		 * this is called.
		 */
		@Override
		protected void showDialog (Bundle state) {
	        /* 起動可能Activityの一覧を取得する */
			PackageManager packageManager = prefActivity.getPackageManager();
			LauncherActivityRegistry appStore = prefActivity.service.getLauncherActivityRegistry();
			prefActivity.appInfos = appStore.getAllResolveInfos();

			/* ダイアログ構築 ************************************************************************************/
			/* アプリ名一覧マルチ選択チェックボックス
			 * 何をチェックしたかの判定は選択リストとチェックボックスリストのインデックスで行う。
			 * 同じ位置にある選択リストとリストボックス項目を比較する。
			 */
			ArrayList appNames = new ArrayList();  
			// Label i, checkedStates[i] and appInfos.get(i) describe one activity; this list is
			// not sorted, so its order comes from the registry.
			int len = prefActivity.appInfos.size();
			/* チェック状態を初期化する */
			prefActivity.checkedStates = new boolean[len];
			/* 既存の無視アプリリストを取得する */
			HashMap ignoredApps = MyPrefActivity.loadIgnoredApps(prefActivity);

			/* アプリ名と無視アプリのチェック状態を設定する */
			for(int i=0; i<len; i++) {
				ResolveInfo info = (ResolveInfo)prefActivity.appInfos.get(i);
				appNames.add(info.loadLabel(packageManager));
				if(ignoredApps != null && ignoredApps.containsKey(info.activityInfo.name)) {
					prefActivity.checkedStates[i] = true;
				}
			}

			/* ビルダを生成する */
			CharSequence[] array = (CharSequence[]) appNames.toArray(new CharSequence[0]);
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			/* タイトル設定 */
			builder.setTitle("Select ignore app");
			/* チェックボックスリスト設定。チェック状態の複製を渡す */
			boolean[] tmpChecked = prefActivity.checkedStates.clone();
			// The dialog toggles its own copy, which is a separate array from
			// prefActivity.checkedStates.
			builder.setMultiChoiceItems(array, tmpChecked,new IgnoreChoiceListener(this));
			/* 保存ボタン配置 */
			builder.setPositiveButton("OK", new IgnoreOkListener(this));
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
	    	dialog.show();
		}

	}

}
