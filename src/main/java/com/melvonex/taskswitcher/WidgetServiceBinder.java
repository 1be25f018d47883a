/*
 * Local binder that hands the WidgetViewService instance directly to clients in the same process.
 */
package com.melvonex.taskswitcher;

import android.os.Binder;

final class WidgetServiceBinder extends Binder {
	
	final WidgetViewService service;
	
	WidgetServiceBinder(WidgetViewService service) {
		this.service = service;
	}
	
    public final WidgetViewService getService() {
        return service;
    }
}
