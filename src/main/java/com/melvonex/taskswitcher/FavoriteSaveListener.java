/*
 * When the favourites dialog is confirmed, rewrites the FavApp table in one transaction. It
 * deletes every row, then inserts the activity class, package and order of each checked entry.
 */
package com.melvonex.taskswitcher;

import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

final class FavoriteSaveListener implements android.content.DialogInterface.OnClickListener
{
	final FavoriteListDialogPreference preference;

	FavoriteSaveListener(FavoriteListDialogPreference preference)
	{
		this.preference = preference;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		SQLiteDatabase db = (new AppDatabaseHelper(preference.getContext())).getWritableDatabase();
		SQLiteStatement statement = null;
		db.beginTransaction();
		try
		{
			db.delete("FavApp", null, null);
			statement = db.compileStatement("insert into FavApp values (?,?,?);");
			// Counts only inserted rows, so the order has no gaps. Checked indexes 1 and 4 get
			// positions 0 and 1.
			int position = 0;
			for (int index = 0; index < preference.checkedStates.length; index++)
			{
				if (!preference.checkedStates[index])
				{
					continue;
				}
				// resolveInfos must be index-aligned with checkedStates and at least as long.
				ResolveInfo info = (ResolveInfo)preference.resolveInfos.get(index);
				statement.bindString(1, info.activityInfo.name);
				statement.bindString(2, info.activityInfo.packageName);
				statement.bindLong(3, position);
				statement.executeInsert();
				position++;
			}

			// Reached only if no delete or insert threw.
			db.setTransactionSuccessful();
		}
		finally
		{
			// Without setTransactionSuccessful this rolls back; the statement and the database are
			// closed either way.
			if (statement != null)
			{
				statement.close();
			}
			db.endTransaction();
			db.close();
		}
	}
}
