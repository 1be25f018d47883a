/*
 * On connect, casts the binder to WidgetServiceBinder, stores the service in the controller and
 * restores the widgets at once. On disconnect, clears the field, so bindWidgetService will start
 * and bind again.
 */
package com.melvonex.taskswitcher;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class WidgetServiceConnection implements ServiceConnection {

	final WidgetHostController host;
	
	WidgetServiceConnection(WidgetHostController host) {
		this.host = host;
	}
	
    @Override
    public final void onServiceConnected(ComponentName className, IBinder iservice) {
        WidgetServiceBinder binder = (WidgetServiceBinder) iservice;
        host.service = binder.getService();
        host.restoreWidgets();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
    	host.service = null;
    }
}
