/*
 * One hosted widget's id, grid cell, cell span and item type, matching a WidgetInfo table row;
 * cells default to -1, spans and itemType to 1, and toString yields only the id.
 */
package com.melvonex.taskswitcher;

import android.appwidget.AppWidgetHostView;

public final class WidgetInfo extends ItemInfo {
    int cellX = -1;
    int cellY = -1;
    AppWidgetHostView hostView = null;
    int itemType = 1;
    int spanX = 1;
    int spanY = 1;
    int appWidgetId;
    WidgetInfo(int appWidgetId){
        this.appWidgetId = appWidgetId;
    }

    public final String toString() {
        return Integer.toString(appWidgetId);
    }
}
