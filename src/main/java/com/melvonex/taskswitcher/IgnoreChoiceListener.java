package com.melvonex.taskswitcher;

import android.content.DialogInterface;

/**
 * Keeps each check of the ignore dialog in the settings screen's checkedStates.
 */
final class IgnoreChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

	final MyPrefActivity.IgnoreListDialogPreference1 preference;

	IgnoreChoiceListener(MyPrefActivity.IgnoreListDialogPreference1 preference) {
		this.preference = preference;
	}

	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		preference.prefActivity.checkedStates[which] = isChecked;
	}
}
