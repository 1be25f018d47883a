package com.melvonex.taskswitcher;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * 無視アプリ編集ダイアログ OKボタンクリックコールバック
 */
final class IgnoreSaveListener implements DialogInterface.OnClickListener {
	/** 親クラス */
	final IgnoreListDialogPreference preference;
	
	IgnoreSaveListener(IgnoreListDialogPreference preference) {
		this.preference = preference;
	}

	/**
	 * 無視アプリ情報をデータベースに保存する
	 * @param dialog   表示中ダイアログ
	 * @param which    ボタンインデックス
	 */
	public final void onClick(DialogInterface dialog, int which) {
		/* 無視アプリ状態をデータベースに保存する */
		saveIgnoredApps(this.preference.getContext(), this.preference.resolveInfos, this.preference.checkedStates);
	}

	/**
	 * Rewrites the IgnoreApp table with the checked entries of resolveInfos.
	 */
	static void saveIgnoredApps(Context context, ArrayList resolveInfos, boolean[] checkedStates) {
		AppDatabaseHelper helper = new AppDatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		SQLiteStatement statement = null;
		/* トランザクション開始 */
		db.beginTransaction();
		// Delete and inserts share one transaction. If any step throws, the missing
		// setTransactionSuccessful rolls back and the old list survives.
		try {
			/* 全データ削除 */
			db.delete("IgnoreApp", null, null);
			/* コンパイル */
			String sql = "insert into IgnoreApp values (?,?);";
			// One statement is reused. Both parameters are rebound on every row, so no stale
			// values carry over.
			statement = db.compileStatement(sql);
			/* 全チェックされたデータ登録 */
			int len = checkedStates.length;
			for(int i = 0; i < len; i++) {
				if(checkedStates[i]) {
					ResolveInfo info = (ResolveInfo)resolveInfos.get(i);
					// Positional insert: class name first, then package. This must match the
					// IgnoreApp column order.
					statement.bindString(1, info.activityInfo.name);
					statement.bindString(2, info.activityInfo.packageName);
					statement.executeInsert();
				}
			}
			/* トランザクション コミット */
			db.setTransactionSuccessful();
		}finally {
			// The statement is closed on success and on failure alike.
			if (statement != null) {
				statement.close();
			}
			/* トランザクション 終了 */
			db.endTransaction();
			db.close();
		}
    }
}
