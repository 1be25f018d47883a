package com.melvonex.taskswitcher;

import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

final class FavoriteSaveListener implements android.content.DialogInterface.OnClickListener
{
	final FavoriteListDialogPreference preference;

	FavoriteSaveListener(FavoriteListDialogPreference favoritelistdialogpreference)
	{
		preference = favoritelistdialogpreference;
	}

	/**
	 * Replaces the entire FavApp table with the checked entries.
	 */
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		SQLiteDatabase sqlitedatabase = (new AppDatabaseHelper(preference.getContext())).getWritableDatabase();
		SQLiteStatement sqlitestatement = null;
		sqlitedatabase.beginTransaction();
		try
		{
			// All rows are removed first so unchecked apps disappear; the transaction keeps the
			// old list if anything fails.
			sqlitedatabase.delete("FavApp", null, null);
			// Values bind as name, package, position, which must match the table's column order.
			sqlitestatement = sqlitedatabase.compileStatement("insert into FavApp values (?,?,?);");
			int position = 0;
			for (int index = 0; index < preference.checkedStates.length; index++)
			{
				if (!preference.checkedStates[index])
				{
					continue;
				}
				ResolveInfo resolveinfo = (ResolveInfo)preference.resolveInfos.get(index);
				sqlitestatement.bindString(1, resolveinfo.activityInfo.name);
				sqlitestatement.bindString(2, resolveinfo.activityInfo.packageName);
				// Counts only checked entries, so checked rows 0, 2 and 5 get positions 0, 1 and
				// 2.
				sqlitestatement.bindLong(3, position);
				sqlitestatement.executeInsert();
				position++;
			}

			sqlitedatabase.setTransactionSuccessful();
		}
		finally
		{
			// Without setTransactionSuccessful this rolls back; the statement and the database are
			// closed either way.
			if (sqlitestatement != null)
			{
				sqlitestatement.close();
			}
			sqlitedatabase.endTransaction();
			sqlitedatabase.close();
		}
	}
}
