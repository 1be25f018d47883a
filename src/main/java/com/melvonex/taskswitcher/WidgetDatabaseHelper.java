/*
 * Opens the widget database, creating the WidgetInfo table on first use.
 */
package com.melvonex.taskswitcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The WidgetInfo table. WidgetRepository inserts by position, so the column order is fixed.
 */
public final class WidgetDatabaseHelper extends SQLiteOpenHelper {
    public WidgetDatabaseHelper(Context context) {
        // Version 1 with the default cursor factory; onUpgrade runs only when a higher version is
        // passed here.
        super(context, "widget", null, 1);
    }

    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table WidgetInfo(appWidgetId integer, itemType integer, cellX integer,"
                + " cellY integer, spanX integer, spanY integer);");
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
