/*
 * Button listener bound to one AppItem. On click it asks the ActivityManager to restart that
 * item's package and then has First show its closed message for the item. The manager and the item
 * are fixed at construction.
 */
package com.melvonex.taskswitcher;

import android.app.ActivityManager;
import android.content.DialogInterface;

final class RestartPackageListener implements DialogInterface.OnClickListener {

	/* クラス */
	final First first;
	/* データ */
	private final AppItem item;
	private final ActivityManager activityManager;
	
	public RestartPackageListener(First first,	ActivityManager manager, AppItem info) {
		this.first = first;
		this.item = info;
		this.activityManager = manager;
	}
	/**
	 * ボタンクリック
	 * @param dialog   表示中ダイアログ
	 * @param which    ボタンインデックス
	 */
	public final void onClick(DialogInterface dialog, int which) {
        /* プロセス強制再起動  */
        this.activityManager.restartPackage(item.packageName);
        this.first.showClosedMessage(this.item);
    }
}
