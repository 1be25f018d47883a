package com.melvonex.taskswitcher;

import android.app.AlertDialog;
import android.widget.ListView;

final class ShowDialogRunnable implements Runnable
{
	final FavoriteListDialogPreference preference;

	ShowDialogRunnable(FavoriteListDialogPreference preference)
	{
		this.preference = preference;
	}

	/**
	 * Creates the favourites dialog from the prepared builder and lets its list keep several rows
	 * checked. Then it closes the progress dialog and shows the list.
	 */
	public final void run()
	{
		AlertDialog dialog = preference.dialogBuilder.create();
		dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		preference.progressDialog.dismiss();
		dialog.show();
	}
}
