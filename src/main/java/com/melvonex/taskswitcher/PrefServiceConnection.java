/*
 * Passes the bound TaskSwitcherService to the settings screen and to the ignore and favourite list
 * preferences when the bind connects, and clears it from all three when it drops.
 */
package com.melvonex.taskswitcher;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound TaskSwitcherService to the settings screen and to its two app-list dialogs.
 */
final class PrefServiceConnection implements ServiceConnection {

	final MyPrefActivity activity;

	PrefServiceConnection(MyPrefActivity activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be the ServiceBinder of this process's service; a binder of another type
		// fails the cast.
		activity.service = ((ServiceBinder) binder).getService();
		IgnoreListDialogPreference ignoreList = (IgnoreListDialogPreference) activity.findPreference("IgnoreList");
		ignoreList.service = activity.service;
		ignoreList.context = activity;
		FavoriteListDialogPreference favoriteList = (FavoriteListDialogPreference) activity.findPreference("FavAppList");
		favoriteList.service = activity.service;
		favoriteList.context = activity;
	}

	public final void onServiceDisconnected(ComponentName name) {
		// Only the service is cleared; the context set on connect stays.
		activity.service = null;
		((IgnoreListDialogPreference) activity.findPreference("IgnoreList")).service = null;
		((FavoriteListDialogPreference) activity.findPreference("FavAppList")).service = null;
	}
}
