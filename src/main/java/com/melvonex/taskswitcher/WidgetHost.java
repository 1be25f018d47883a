/*
 * App widget host with host id 2008 that wraps each widget view it creates in a
 * LongPressWidgetHostView, giving hosted widgets long-press detection.
 */
package com.melvonex.taskswitcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

public final class WidgetHost extends AppWidgetHost {
    public WidgetHost(Context context) {
        super(context, 2008);
    }

    protected final AppWidgetHostView onCreateView(
        Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new LongPressWidgetHostView(context);
    }
}
