package com.melvonex.taskswitcher;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps the registry of launchable activities for the switcher and the settings screen, and
 * refreshes it whenever a package is added, changed or removed.
 */
public class TaskSwitcherService extends Service {
    /** Launchable activities, loaded once in onCreate and refreshed by the receiver. */
    LauncherActivityRegistry appCache;
    private TaskSwitcherReceiver receiver;

    public final LauncherActivityRegistry getLauncherActivityRegistry() {
        return appCache;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appCache = new LauncherActivityRegistry();
        appCache.loadLauncherActivities(this);
        receiver = new TaskSwitcherReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }
}
