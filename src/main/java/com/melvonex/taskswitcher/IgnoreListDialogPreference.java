/*
 * Preference that lets the user pick launcher activities to ignore. showDialog shows a spinner and
 * starts a thread running run, which loads and sorts every launcher activity, marks those already
 * in the ignore table, and fills dialogBuilder, adapter and checkedStates. IgnoreDialogShowTask
 * then creates and shows the dialog on the handler's thread. IgnoreToggleListener and
 * IgnoreSaveListener read these package-visible fields through this object. The static
 * packageManager, the service field and the activity from setActivity must be set before the
 * dialog opens.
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

/**
 * 無視アプリ管理ダイアログプリファレンス
 * アプリ情報取得は別スレッドで実行する
 */
public class IgnoreListDialogPreference extends DialogPreference implements Runnable {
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
    public IgnoreListDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     * @param context コンテクスト
     * @param attrs 属性
     * @param defStyle デフォルトスタイル
     */
    public IgnoreListDialogPreference(Context context, AttributeSet attrs, int defStyle) {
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
        // The array starts all false and is indexed like the sorted resolveInfos, so entry i
        // always refers to resolveInfos.get(i) for the toggle and save listeners.
        checkedStates = new boolean[len];

        /* 既存の無視アプリリストを取得する */
        HashMap ignoredApps = MyPrefActivity.loadIgnoredApps(getContext());

        /* 現在登録済み状態を取得する */
        for (int i = 0; i < len; i++) {
            /* アプリ名を取得する */
            ResolveInfo info = (ResolveInfo)resolveInfos.get(i);
            /* 新しい無視アプリリストに準拠する */
            if (ignoredApps != null && ignoredApps.containsKey(info.activityInfo.name)) {
                // Only an activity whose class name is a key in the ignore map is checked, and a
                // null map leaves every entry false. Example: with B ignored, the list A, B, C
                // gives false, true, false.
                checkedStates[i] = true;
            }
        }

        /* ダイアログ構築処理 */
        /* ビルダを生成する */
        dialogBuilder = new AlertDialog.Builder(getContext());
        /* タイトル設定 */
        dialogBuilder.setTitle("Select app");
        /* シングルチェックリスト設定。チェック状態の複製をアダプタに渡す */
        boolean[] tmpChecked = checkedStates.clone();
        // The adapter starts from a copy; IgnoreToggleListener later passes checkedStates itself
        // to setCheckedStates after each click.
        adapter = new CheckableAppAdapter(getContext(), resolveInfos, tmpChecked);
        adapter.setScaledDensity(AppUtils.getScaledDensity(this.activity));
        // Nothing is preselected. IgnoreToggleListener turns each row click into a toggle, and
        // IgnoreDialogShowTask switches the list to multiple-choice mode.
        dialogBuilder.setSingleChoiceItems(adapter, android.widget.ListView.INVALID_POSITION, new IgnoreToggleListener(this));
        /* 保存ボタン配置 */
        dialogBuilder.setPositiveButton("OK", new IgnoreSaveListener(this));
        // Cancel is off, so the dialog is left through OK, whose listener saves the current
        // checkedStates.
        dialogBuilder.setCancelable(false);

        /* 転送キューに入れる */
        handler.post(new IgnoreDialogShowTask(this));
    }

    /**
     * アプリ情報取得中ダイアログを表示し、別スレッドで読み出しを開始する
     */
    protected void showDialog (Bundle state) {
        // Called on the UI thread; the spinner shows first, and IgnoreDialogShowTask dismisses it
        // once run has built the dialog.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("Collecting information");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        /* アプリ情報読み出しを別スレッドで開始する */
        Thread thread = new Thread(this);
        // run reads the service and the database on this new thread; only creating and showing the
        // dialog happen on the handler's thread.
        thread.start();
    }

}
