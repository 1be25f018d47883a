/*
 * Binding callbacks: on connect, stores the bound service on the activity and shows the switcher;
 * on disconnect, clears it.
 */
package com.melvonex.taskswitcher;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class TaskServiceConnection implements ServiceConnection
{
	final First activity;

	TaskServiceConnection(First first)
	{
		activity = first;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// The binder must be a ServiceBinder, or the cast throws.
		activity.service = ((ServiceBinder)binder).getService();
		activity.showSwitcher();
	}

	public final void onServiceDisconnected(ComponentName name)
	{
		activity.service = null;
	}
}
