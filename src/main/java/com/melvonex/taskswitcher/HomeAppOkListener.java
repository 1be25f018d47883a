package com.melvonex.taskswitcher;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;

/**
 * Saves the chosen home app in First's preferences, where First reads it.
 */
final class HomeAppOkListener implements DialogInterface.OnClickListener {

	final MyPrefActivity activity;

	HomeAppOkListener(MyPrefActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// A negative index means nothing was chosen, so nothing changes.
		if (activity.homeAppIndex >= 0) {
			ResolveInfo info = (ResolveInfo) activity.homeActivities.get(activity.homeAppIndex);
			activity.getSharedPreferences(First.class.getSimpleName(), Context.MODE_WORLD_READABLE).edit()
				.putString("HomeAppPackage", info.activityInfo.packageName)
				.putString("HomeAppClass", info.activityInfo.name)
				.commit();
		}
	}
}
