/*
 * Broadcast receiver that ignores the intent's contents and, on each broadcast it gets, calls
 * refreshLauncherActivities on the service's appCache.
 */
package com.melvonex.taskswitcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TaskSwitcherReceiver extends BroadcastReceiver {
    TaskSwitcherReceiver(TaskSwitcherService service) {
        this.service = service;
    }

    private TaskSwitcherService service;

    public final void onReceive(Context context, Intent intent) {
        service.appCache.refreshLauncherActivities();
    }
}
