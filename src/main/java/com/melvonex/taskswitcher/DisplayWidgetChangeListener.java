package com.melvonex.taskswitcher;

import android.preference.Preference;

/**
 * Widget display switch: the widget row count and the favourite list follow it, and switching it
 * on shows the ad notice.
 */
final class DisplayWidgetChangeListener implements Preference.OnPreferenceChangeListener {

	final MyPrefActivity activity;

	DisplayWidgetChangeListener(MyPrefActivity activity) {
		this.activity = activity;
	}

	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean value = ((Boolean) newValue).booleanValue();
		MyPrefActivity.setEnabledState(activity.findPreference("WidgetTaskRow"), value);
		MyPrefActivity.setEnabledState(activity.findPreference("FavAppList"), value);
		if (value) {
			MyPrefActivity.showAdShownAlert(activity);
		}
		return true;
	}
}
