package com.melvonex.taskswitcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * MyPrefActivityを親に持つダイアログプリファレンス
 * MyPrefActivityの参照を持つ
 */
public class MyPrefActivity$IgnoreListDialogPreference1 extends DialogPreference {
	/** 親Activity(こいつのデータを使う) */
	MyPrefActivity prefActivity;
	/** コンテクスト */
	Context context;

	/**
	 * The context passed to the superclass is null.
	 */
	protected MyPrefActivity$IgnoreListDialogPreference1() {
		super(null);
	}

	@Override
	protected View onCreateDialogView() {
		return super.onCreateDialogView();
	}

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
		// checkedStates and appNames are both filled in appInfos order. The dialog's item
		// positions index into them.
		int len = prefActivity.appInfos.size();
		/* チェック状態を初期化する */
		prefActivity.checkedStates = new boolean[len];
		/* 既存の無視アプリリストを取得する */
		HashMap ignoredApps = MyPrefActivity.loadIgnoredApps(prefActivity);

		/* アプリ名と無視アプリのチェック状態を設定する */
		for(int i=0; i<len; i++) {
			ResolveInfo info = (ResolveInfo)prefActivity.appInfos.get(i);
			appNames.add(info.loadLabel(packageManager));
			// A null map is treated as no ignored apps. Matching is by activity class name only.
			if(ignoredApps != null && ignoredApps.containsKey(info.activityInfo.name)) {
				prefActivity.checkedStates[i] = true;
			}
		}
		
		/* ビルダを生成する */
		CharSequence[] array = (CharSequence[]) appNames.toArray(new CharSequence[0]);;
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		/* タイトル設定 */
		builder.setTitle("Select ignore app");
		/* チェックボックスリスト設定。チェック状態の複製を渡す */
		boolean[] tmpChecked = (boolean[]) prefActivity.checkedStates.clone();
		builder.setMultiChoiceItems(array, tmpChecked,new IgnoreChoiceListener(this));
		/* 保存ボタン配置 */
		builder.setPositiveButton("OK", new IgnoreOkListener(this));
		// Not cancelable, so the dialog closes only through OK.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
    	dialog.show();
	}
	
}
