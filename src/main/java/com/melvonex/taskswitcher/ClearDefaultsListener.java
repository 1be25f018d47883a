/*
 * Dialog click handler that clears this package's preferred-activity defaults, whichever button or
 * row was clicked.
 */
package com.melvonex.taskswitcher;

import android.content.DialogInterface;

final class ClearDefaultsListener implements android.content.DialogInterface.OnClickListener
{
	final First activity;

	ClearDefaultsListener(First first)
	{
		activity = first;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		activity.getPackageManager().clearPackagePreferredActivities("com.melvonex.taskswitcher");
	}
}
