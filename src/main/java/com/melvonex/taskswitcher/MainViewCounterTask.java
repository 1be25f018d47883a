/*
 * Passes a main-view key to first.tracker, with _ShowWidget appended when displayWidget is true,
 * and keeps a run counter in first.prefs under MainViewCount.
 */
package com.melvonex.taskswitcher;

/**
 * メインViewカウンタ
 */
final class MainViewCounterTask implements Runnable {

	final First first;
	
	MainViewCounterTask(First first) {
		this.first = first;
	}

	public final void run() {
		String key = "/MainView_2_5_0";
		if(this.first.displayWidget) {
			/* ウィジェット表示設定の場合 */
			key += "_ShowWidget";
		}
	    this.first.tracker.a(key);
	    /* 現在のカウント数を取得 */
	    int count = first.prefs.getInt("MainViewCount", 0);
	    /* カウントアップ */
	    count++;
	    // A stored count of 9 becomes 10 here, so tracker.b runs and the counter is stored as 0.
	    // Stored counts 0 to 8 just go up by one, so b runs on every tenth run.
	    if(count > 9) {
	    	/* カウントが9を超えたらトラッカーに送らせ、カウントを0に戻す */
	    	this.first.tracker.b();
	    	this.first.prefs.edit().putInt("MainViewCount", 0).commit();
	    }else {
	    	this.first.prefs.edit().putInt("MainViewCount", count).commit();
	    }
	}
}
