/*
 * Launches the home app, finishing the activity when isHomeLaunch() is true, then cancels the
 * delayed launch.
 */
package com.melvonex.taskswitcher;

final class RefreshRunnable implements Runnable
{
	final First activity;

	RefreshRunnable(First first)
	{
		activity = first;
	}

	public final void run()
	{
		if (activity.isHomeLaunch())
		{
			activity.launchHomeAppAndFinish();
		} else
		{
			activity.launchHomeApp();
		}
		activity.cancelDelayedLaunch();
	}
}
