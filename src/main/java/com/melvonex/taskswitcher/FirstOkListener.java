/*
 * On OK, First closes all apps, and DelayedFirstTask is posted on first.closeHandler so the grid
 * refresh runs about 100 ms later, outside this click callback.
 */
package com.melvonex.taskswitcher;

import android.content.DialogInterface;

/**
 * OKボタンクリックコールバック
 */
final class FirstOkListener implements DialogInterface.OnClickListener {

	final First first;
	
	FirstOkListener(First first) {
		this.first = first;
	}

	/**
	 * OKボタンクリック
	 * @param dialog   表示中ダイアログ
	 * @param which    ボタンインデックス
	 */
	public final void onClick(DialogInterface dialog, int which) {
		this.first.closeAllApps();
        /* 遅延してグリッドリフレッシュ */
        DelayedFirstTask task = new DelayedFirstTask(this);
        first.closeHandler.postDelayed(task, 100);
    }
}
