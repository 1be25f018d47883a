/*
 * On confirm, builds the activity's home intent from the home app chosen in the list. It also
 * saves that app's package and class in the activity's preferences.
 */
package com.melvonex.taskswitcher;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;

final class SaveHomeAppListener implements android.content.DialogInterface.OnClickListener
{
	final First activity;

	SaveHomeAppListener(First first)
	{
		activity = first;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		// A negative index means no row was picked, so nothing changes.
		if (activity.homeAppIndex >= 0)
		{
			ResolveInfo ri = (ResolveInfo) activity.homeApps.get(activity.homeAppIndex);
			activity.homeIntent = AppUtils.createHomeIntent(ri.activityInfo.packageName, ri.activityInfo.name);
			// Each value goes through its own edit and commit.
			activity.getPreferences(Context.MODE_WORLD_READABLE).edit().putString("HomeAppPackage", ri.activityInfo.packageName).commit();
			activity.getPreferences(Context.MODE_WORLD_READABLE).edit().putString("HomeAppClass", ri.activityInfo.name).commit();
		}
	}
}
