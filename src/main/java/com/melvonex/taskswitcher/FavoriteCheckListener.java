package com.melvonex.taskswitcher;

import android.content.DialogInterface;

final class FavoriteCheckListener implements android.content.DialogInterface.OnClickListener
{
	final FavoriteListDialogPreference preference;

	FavoriteCheckListener(FavoriteListDialogPreference preference)
	{
		this.preference = preference;
	}

	/**
	 * Toggles the clicked row, then hands the whole array to the adapter; which must index
	 * checkedStates.
	 */
	public final void onClick(DialogInterface dialog, int which)
	{
		if (preference.checkedStates[which])
		{
			preference.checkedStates[which] = false;
		}
		else
		{
			preference.checkedStates[which] = true;
		}
		preference.adapter.setCheckedStates(preference.checkedStates);
	}
}
