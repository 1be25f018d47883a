/*
 * Runs on the handler's thread after IgnoreListDialogPreference's worker has filled dialogBuilder.
 * It creates the dialog, switches its list to multiple choice before showing it, dismisses the
 * spinner and shows the result.
 */
package com.melvonex.taskswitcher;

import android.app.AlertDialog;

/**
 * ダイアログ表示処理用タスク
 */
final class IgnoreDialogShowTask implements Runnable {
	/** 親クラス */
	final IgnoreListDialogPreference preference;

	/**
	 * コンストラクタ
	 */
    IgnoreDialogShowTask(IgnoreListDialogPreference preference) {
    	this.preference = preference;
    }

    /**
     * 構築済みダイアログを表示する
     */
    public final void run() {
    	AlertDialog dialog = this.preference.dialogBuilder.create();
    	/* ChoiceModeをセットする */
    	dialog.getListView().setChoiceMode(android.widget.ListView.CHOICE_MODE_MULTIPLE);
    	/* 情報取得中ダイアログを破棄する */
    	this.preference.progressDialog.dismiss();
    	dialog.show();
    }
}
