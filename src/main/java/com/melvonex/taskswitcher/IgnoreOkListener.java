package com.melvonex.taskswitcher;

import android.content.DialogInterface;

/**
 * OK of the ignore dialog: saves the checked apps to the IgnoreApp table.
 */
final class IgnoreOkListener implements DialogInterface.OnClickListener {

	final MyPrefActivity.IgnoreListDialogPreference1 preference;

	IgnoreOkListener(MyPrefActivity.IgnoreListDialogPreference1 preference) {
		this.preference = preference;
	}

	public final void onClick(DialogInterface dialog, int which) {
		MyPrefActivity activity = preference.prefActivity;
		IgnoreSaveListener.saveIgnoredApps(activity, activity.appInfos, activity.checkedStates);
	}
}
