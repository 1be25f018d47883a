/*
 * Holder that pairs a widget host view with its app widget ID and the service that owns it; the
 * view and ID fields are public and can be changed.
 */
package com.melvonex.taskswitcher;

import android.appwidget.AppWidgetHostView;

public final class WidgetHostEntry {
	
	final WidgetViewService service;
	public AppWidgetHostView hostView;
	public int appWidgetId;
	
	public WidgetHostEntry(WidgetViewService service, AppWidgetHostView hostView, int appWidgetId)
	{
		this.service = service;
		this.hostView = hostView;
		this.appWidgetId = appWidgetId;
	}

}
