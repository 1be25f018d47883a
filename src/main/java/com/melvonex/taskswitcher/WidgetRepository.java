/*
 * Keeps an in-memory list of WidgetInfo entries in step with the WidgetInfo table opened through
 * WidgetDatabaseHelper. loadWidgets appends each stored row to the list, addWidget appends and
 * inserts, removeWidget deletes a listed id from both, and moveWidget updates the table first and
 * then the matching list entry. Each call opens and closes its own database connection.
 */
package com.melvonex.taskswitcher;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public final class WidgetRepository {
    private Context context = null;
    public ArrayList widgets = new ArrayList();

    public WidgetRepository(Context context){
        this.context = context;
    }

    /**
     * Returns false only when execSQL throws SQLException, which skips setTransactionSuccessful so
     * endTransaction rolls the update back. Only rows with itemType 1 change, so an id with
     * another type, or one not stored at all, is left unchanged yet still returns true.
     */
    private boolean updateCellPosition(WidgetInfo widgetInfo, int x, int y) {
        SQLiteDatabase db;
        String sql =
        	   "update WidgetInfo set cellX = \"" + x + "\" , cellY = \"" + y + "\" where appWidgetId = \"" + widgetInfo.appWidgetId + "\" AND itemType = \"1\"";
        db = new WidgetDatabaseHelper(context).getWritableDatabase();
        db.beginTransaction();
        try {
        	 db.execSQL(sql);
             db.setTransactionSuccessful();
        }catch(SQLException ex){
        	return false;
        }finally {
        	db.endTransaction();
        	db.close();
        }

        return true;
    }

    public final void loadWidgets() {
        Cursor cursor;
        boolean hasRow;

        SQLiteDatabase db = new WidgetDatabaseHelper(context).getReadableDatabase();
        cursor = db.query("WidgetInfo",
        		new String[] { "appWidgetId", "itemType", "cellX", "cellY", "spanX", "spanY" },
        		null,
            	null,
            	null,
            	null,
            	null
            );
        // Rows are appended without clearing widgets first, so calling this twice lists each
        // widget twice.
        hasRow = cursor.moveToFirst();
        while(hasRow) {
            WidgetInfo widgetInfo = new WidgetInfo(0);
            widgetInfo.appWidgetId = (int)cursor.getLong(0);
            widgetInfo.itemType = (int)cursor.getLong(1);
            widgetInfo.cellX = (int)cursor.getLong(2);
            widgetInfo.cellY = (int)cursor.getLong(3);
            widgetInfo.spanX = (int)cursor.getLong(4);
            widgetInfo.spanY = (int)cursor.getLong(5);
            widgets.add(widgetInfo);
            hasRow = cursor.moveToNext();
            Log.d("melvonex", "Loaded widgetID:" + widgetInfo.appWidgetId);
        }
        cursor.close();
        db.close();
    }

    public final void removeWidget(int appWidgetId){
        SQLiteDatabase db;
        int len = widgets.size();
        int i = 0;
        // Linear search by id; an id missing from the list leaves the database untouched even if a
        // row with it is stored. The delete removes every row with the id, but only the first list
        // match is removed.
        while ((i < len) && (appWidgetId != ((WidgetInfo)widgets.get(i)).appWidgetId)) {
            i++;
        }
        if (i != len) {
            db = new WidgetDatabaseHelper(context).getWritableDatabase();
            db.beginTransaction();
            db.delete("WidgetInfo", "appWidgetId=" + appWidgetId, null);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            widgets.remove(i);
        }
    }

    
    public final void addWidget(WidgetInfo widgetInfo) {
        // The entry is listed before the insert runs; if the insert throws, the exception passes
        // through finally and the list keeps an entry the table lacks.
        widgets.add(widgetInfo);
        Log.d("melvonex", "addWidgetToDatabase id:" + widgetInfo.appWidgetId);
        String sql = "insert into WidgetInfo values (?,?,?,?,?,?);";

        SQLiteDatabase db = new WidgetDatabaseHelper(context).getWritableDatabase();
        db.beginTransaction();
        try {
            SQLiteStatement stmt = db.compileStatement(sql);
            stmt.bindLong(1, widgetInfo.appWidgetId);
            stmt.bindLong(2, widgetInfo.itemType);
            stmt.bindLong(3, widgetInfo.cellX);
            stmt.bindLong(4, widgetInfo.cellY);
            stmt.bindLong(5, widgetInfo.spanX);
            stmt.bindLong(6, widgetInfo.spanY);
            stmt.executeInsert();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public final boolean moveWidget(WidgetInfo widgetInfo, int x, int y) {
        Iterator iterator;
        boolean result = updateCellPosition(widgetInfo, x, y);
        // The list changes only after a successful update, and only the first entry with the same
        // id moves; widgetInfo itself changes only if it is that entry.
        if(result){
            iterator = widgets.iterator();
            while (iterator.hasNext()) {
                WidgetInfo info = (WidgetInfo)iterator.next();
                if(info.appWidgetId == widgetInfo.appWidgetId){
                    info.cellX = x;
                    info.cellY = y;
                    break;
                }
            }
        }
        return result;
    }
}
