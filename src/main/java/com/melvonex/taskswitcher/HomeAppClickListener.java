/*
 * Tapping the item only opens the home app chooser, titled by the string passed here; this
 * listener keeps no state.
 */
package com.melvonex.taskswitcher;

import android.preference.Preference;

/**
 * Home app item: opens the home app chooser.
 */
final class HomeAppClickListener implements Preference.OnPreferenceClickListener {

	final MyPrefActivity activity;

	HomeAppClickListener(MyPrefActivity activity) {
		this.activity = activity;
	}

	public final boolean onPreferenceClick(Preference preference) {
		MyPrefActivity.showHomeAppDialog(activity, "Select home app");
		// True marks the click handled.
		return true;
	}
}
