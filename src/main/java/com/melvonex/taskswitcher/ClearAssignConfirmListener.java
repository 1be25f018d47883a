package com.melvonex.taskswitcher;

import android.content.DialogInterface;

/**
 * Yes in the confirmation: this package stops being a default app, as ClearDefaultsListener does.
 */
final class ClearAssignConfirmListener implements DialogInterface.OnClickListener {

	final MyPrefActivity activity;

	ClearAssignConfirmListener(MyPrefActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.getPackageManager().clearPackagePreferredActivities(activity.getPackageName());
	}
}
