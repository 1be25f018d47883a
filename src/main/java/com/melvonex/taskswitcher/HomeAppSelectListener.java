package com.melvonex.taskswitcher;

import android.content.DialogInterface;

/**
 * Only records the chosen row; HomeAppOkListener saves it.
 */
final class HomeAppSelectListener implements DialogInterface.OnClickListener {

	final MyPrefActivity activity;

	HomeAppSelectListener(MyPrefActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.homeAppIndex = which;
	}
}
