package com.melvonex.taskswitcher;

import android.content.DialogInterface;

/**
 * OK of the ad notice: only closes it.
 */
final class AdShownAlertOkListener implements DialogInterface.OnClickListener {

	final MyPrefActivity activity;

	AdShownAlertOkListener(MyPrefActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
