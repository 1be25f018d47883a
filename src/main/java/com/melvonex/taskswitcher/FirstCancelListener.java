/*
 * Button listener whose click does nothing; the alert dialog still closes, and First is left
 * untouched.
 */
package com.melvonex.taskswitcher;

import android.content.DialogInterface;

final class FirstCancelListener implements DialogInterface.OnClickListener {
	
	final First first;
	
	FirstCancelListener(First first) {
		this.first = first;
	}

	/**
	 * クリック時は何もしない
	 * @param dialog   表示中ダイアログ
	 * @param which    ボタンインデックス
	 */
	public final void onClick(DialogInterface dialog, int which) {
	}
}
