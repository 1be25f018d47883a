/*
 * Runnable that FirstOkListener posts with a delay; when run, it asks the First reached through
 * that listener to rebuild its grid.
 */
package com.melvonex.taskswitcher;

/**
 * 遅延コール リフレッシュ用フックタスク
 */
final class DelayedFirstTask implements Runnable {
	/** 親クラス */
	final FirstOkListener listener;

	/**
	 * コンストラクタ
	 */
    DelayedFirstTask(FirstOkListener listener) {
    	this.listener = listener;
    }
    
	/**
	 * runメソッド
	 */
    public final void run() {
		/* アプリ選択一覧リフレッシュ */
		this.listener.first.refreshGrid();
    }
}
