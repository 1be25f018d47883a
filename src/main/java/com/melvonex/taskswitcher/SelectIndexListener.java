/*
 * Stores the tapped row of the home-app list, which SaveHomeAppListener reads on confirm.
 */
package com.melvonex.taskswitcher;

import android.content.DialogInterface;

final class SelectIndexListener implements android.content.DialogInterface.OnClickListener
{
	final First activity;

	SelectIndexListener(First first)
	{
		activity = first;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		activity.homeAppIndex = which;
	}
}
