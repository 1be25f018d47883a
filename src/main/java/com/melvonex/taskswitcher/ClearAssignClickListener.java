/*
 * Tapping the item only opens the clear-assignment confirmation through the settings screen;
 * nothing is cleared here.
 */
package com.melvonex.taskswitcher;

import android.preference.Preference;

/**
 * Clear default assignment item: asks for confirmation first.
 */
final class ClearAssignClickListener implements Preference.OnPreferenceClickListener {

	final MyPrefActivity activity;

	ClearAssignClickListener(MyPrefActivity activity) {
		this.activity = activity;
	}

	public final boolean onPreferenceClick(Preference preference) {
		MyPrefActivity.showClearAssignDialog(activity);
		// True tells the preference the click is handled.
		return true;
	}
}
