/*
 * Preference that replaces the stock dialog with its own flow. showDialog shows a spinner and
 * starts a thread running run, which loads and sorts every launcher activity, marks those already
 * stored as favorites, and fills dialogBuilder, adapter and checkedStates. It then posts a
 * ShowDialogRunnable through handler to the thread that created this preference. Before the dialog
 * opens, the static packageManager, the service and context fields, and the activity from
 * setActivity must all be set, because run reads each of them.
 */
package com.melvonex.taskswitcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * お気に入り管理ダイアログプリファレンス
 * アプリ情報取得は別スレッドで実行する
 */
public class FavoriteListDialogPreference extends DialogPreference implements Runnable {
    /**
     * アプリ情報取得クラス
     */
    public static PackageManager packageManager = null;
    /**コンテキスト*/
    public Context context = null;
    /**アプリ一覧取得用サービス*/
    public TaskSwitcherService service;

    /** 設定画面のActivity */
    private Activity activity = null;
    /**ダイアログ構築用*/
    AlertDialog.Builder dialogBuilder;
    /**アプリ情報リスト*/
    ArrayList resolveInfos;
    /**チェック状態*/
    boolean[] checkedStates;
    /**アダプタ*/
    CheckableAppAdapter adapter;
    /**アプリ情報取得中ダイアログ*/
    ProgressDialog progressDialog;
    /**UIスレッドへの転送用ハンドラ*/
    private Handler handler = new Handler();

    /**
     * コンストラクタ
     * @param context コンテクスト
     * @param attrs 属性
     */
    public FavoriteListDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     * @param context コンテクスト
     * @param attrs 属性
     * @param defStyle デフォルトスタイル
     */
    public FavoriteListDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * ダイアログ用Activityを設定する
     * @param activity Activityオブジェクト
     */
    public final void setActivity(Activity activity) { this.activity =  activity; }

    @Override
    protected View onCreateDialogView() {
        return super.onCreateDialogView();
    }

    /**
     * アプリ一覧を取得し、ダイアログを構築する
     */
    public void run() {
        /* サービスからアプリ情報リストを取得する */
        resolveInfos = service.getLauncherActivityRegistry().getAllResolveInfos();
        /* 並べ替え */
        Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(packageManager));

        /* アプリ情報チェック状態配列を初期化する */
        int len = resolveInfos.size();
        // checkedStates is indexed like the sorted resolveInfos, so position i in the list, the
        // array and the dialog all refer to one activity.
        checkedStates = new boolean[len];

        /* 既存のお気に入りアプリリストを取得する */
        ArrayList infos = MyPrefActivity.loadFavoriteApps(getContext());
        // Stored favorite class names go into a map used only as a set. This gives one lookup per
        // activity instead of a list scan, and duplicate names collapse into one key.
        HashMap favorites = new HashMap();
        Iterator iterator = infos.iterator();
        while (iterator.hasNext()) {
            String name = (String)iterator.next();
            favorites.put(name, "");
        }

        /* 現在登録済み状態を取得する */
        for (int i = 0; i < len; i++) {
            /* アプリ名を取得する */
            ResolveInfo info = (ResolveInfo)resolveInfos.get(i);
            // Matching uses the activity class name alone. Example: favorites X and Y with the
            // sorted list A(X), B, C(Y) gives checkedStates true, false, true.
            if (favorites.containsKey(info.activityInfo.name)) {
                checkedStates[i] = true;
            }
        }

        /* ダイアログ構築処理 */
        /* ビルダを生成する */
        dialogBuilder = new AlertDialog.Builder(getContext());
        /* タイトル設定 */
        String title = this.context.getString(R.string.pref_FavoriteList_dialogtitle);
        dialogBuilder.setTitle(title);
        /* シングルチェックリスト設定。チェック状態の複製をアダプタに渡す */
        boolean[] tmpChecked = checkedStates.clone();
        // The adapter gets its own copy of the array; the listeners below receive this object and
        // so reach checkedStates itself.
        adapter = new CheckableAppAdapter(getContext(), resolveInfos, tmpChecked);
        adapter.setScaledDensity(AppUtils.getScaledDensity(this.activity));
        // INVALID_POSITION preselects no row; which rows look checked comes from the adapter's
        // array.
        dialogBuilder.setSingleChoiceItems(adapter, android.widget.ListView.INVALID_POSITION, new FavoriteCheckListener(this));
        /* 保存ボタン配置 */
        dialogBuilder.setPositiveButton("OK", new FavoriteSaveListener(this));
        // With cancel disabled, the dialog is left through the OK button.
        dialogBuilder.setCancelable(false);

        /*転送キューに入れる*/
        handler.post(new ShowDialogRunnable(this));
    }

    /**
     * アプリ情報取得中ダイアログを表示し、別スレッドで読み出しを開始する
     */
    protected void showDialog (Bundle state) {
        // Called on the UI thread. The spinner appears at once, the slow loading moves to a new
        // thread, and progressDialog stays open here until it is dismissed after run finishes.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("Collecting information");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        /* アプリ情報読み出しを別スレッドで開始する */
        Thread thread = new Thread(this);
        thread.start();
    }

}
