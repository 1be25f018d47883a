package com.melvonex.taskswitcher;

import android.content.DialogInterface;

final class FavoriteCheckListener implements android.content.DialogInterface.OnClickListener
{
	final FavoriteListDialogPreference preference;

	FavoriteCheckListener(FavoriteListDialogPreference favoritelistdialogpreference)
	{
		preference = favoritelistdialogpreference;
	}

	/**
	 * Toggles the clicked row, then hands the whole array to the adapter; i must index
	 * checkedStates.
	 */
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		if (preference.checkedStates[i])
		{
			preference.checkedStates[i] = false;
		}
		else
		{
			preference.checkedStates[i] = true;
		}
		preference.adapter.setCheckedStates(preference.checkedStates);
	}
}
