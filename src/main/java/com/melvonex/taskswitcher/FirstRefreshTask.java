/*
 * Runnable that holds a First directly and asks it to refresh its grid when run.
 */
package com.melvonex.taskswitcher;

/**
 * 遅延コール リフレッシュ用フックタスク
 */
final class FirstRefreshTask implements Runnable {

	/* クラス */
	final First first;

	/**
	 * コンストラクタ
	 */
    FirstRefreshTask(First first) {
    	this.first = first;
    }
    
	/**
	 * runメソッド
	 */
    public final void run() {
		/* アプリ選択一覧リフレッシュ */
		this.first.refreshGrid();
    }
}
