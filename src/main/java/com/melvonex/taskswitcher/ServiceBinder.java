/*
 * Binder that lets a local client holding it reach the TaskSwitcherService instance it was built
 * with.
 */
package com.melvonex.taskswitcher;

import android.os.Binder;

final class ServiceBinder extends Binder {
    ServiceBinder(TaskSwitcherService service) {
        this.service = service;
    }

    private TaskSwitcherService service;

    public final TaskSwitcherService getService() {
        return this.service;
    }
}
