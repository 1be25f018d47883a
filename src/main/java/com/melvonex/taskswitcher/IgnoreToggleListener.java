/*
 * Row click listener that flips the clicked entry in the preference's checkedStates and then
 * passes the whole array to the adapter so the rows redraw. Example: row 2 holding false becomes
 * true, and a second click on row 2 sets it back to false.
 */
package com.melvonex.taskswitcher;

import android.content.DialogInterface;

/**
 * 無視アプリ編集ダイアログ リストボックスクリック時のコールバック関数
 * アイテムの選択状態を切り替える
 */
final class IgnoreToggleListener implements DialogInterface.OnClickListener {
	/** 親クラス */
	final IgnoreListDialogPreference preference;

	/**
	 * コンストラクタ
	 */
    IgnoreToggleListener(IgnoreListDialogPreference preference) {
    	this.preference = preference;
    }
    
    /**
     * 無視アプリ編集ダイアログリストアイテムをクリックしたとき
     * @param dialog 対象ダイアログ
     * @param which  対象アイテム
     */
    public final void onClick(DialogInterface dialog, int which) {
		/* クリックしたアイテムのチェック状態を反転する */
		if(this.preference.checkedStates[which]) {
			this.preference.checkedStates[which] = false;
		}else {
			this.preference.checkedStates[which] = true;
		}
		/* 選択状態を反映する */
		this.preference.adapter.setCheckedStates(this.preference.checkedStates);
    }
}
