package com.melvonex.taskswitcher;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Shows the newly chosen double-tap delay as the summary and accepts it.
 */
final class PrefDoubleTapListener implements Preference.OnPreferenceChangeListener {

	final MyPrefActivity activity;

	PrefDoubleTapListener(MyPrefActivity activity) {
		this.activity = activity;
	}

	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		MyPrefActivity.updateSummary((ListPreference) preference, newValue);
		return true;
	}
}
