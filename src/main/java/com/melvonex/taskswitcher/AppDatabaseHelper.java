/*
 * Creates the SQLite schema at version 2: IgnoreApp holds a required class name and a package
 * name, and FavApp adds a Position column. Upgrading from version 1 creates only FavApp; an
 * upgrade from any other old version changes nothing.
 */
package com.melvonex.taskswitcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AppDatabaseHelper extends SQLiteOpenHelper {
    public AppDatabaseHelper(Context context) {
        super(context, "database", null, 2);
    }

    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(
            "create table IgnoreApp(   ClassName text not null,   PackageName text);");
        db.execSQL("create table FavApp(\tClassName text not null,\tPackageName text,\tPosition long);");
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            db.execSQL(
                "create table FavApp(\tClassName text not null,\tPackageName text,\tPosition long);");
        }
    }
}
