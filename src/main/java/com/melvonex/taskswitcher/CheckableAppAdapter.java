package com.melvonex.taskswitcher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the ignore and favourite dialogs: each app's icon and label, with a check mark taken
 * from the adapter's own copy of the check states. The rows are not Checkable, so the list's
 * choice mode does not override the marks.
 */
public final class CheckableAppAdapter extends ArrayAdapter {
	/** Icon edge in dp, scaled by setScaledDensity. */
	private static final int ICON_SIZE = 32;

	private boolean[] checkedStates;
	private float scaledDensity = 1.0f;

	public CheckableAppAdapter(Context context, ArrayList resolveInfos, boolean[] checkedStates) {
		super(context, 0, resolveInfos);
		this.checkedStates = checkedStates;
	}

	public final void setScaledDensity(float scaledDensity) {
		this.scaledDensity = scaledDensity;
	}

	/** Takes a copy of the states and redraws the rows. */
	public final void setCheckedStates(boolean[] states) {
		checkedStates = states.clone();
		notifyDataSetChanged();
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = new TextView(getContext());
		PackageManager packageManager = getContext().getPackageManager();
		ResolveInfo info = (ResolveInfo) getItem(position);
		int size = (int) (ICON_SIZE * scaledDensity);
		int padding = size / 4;
		Drawable icon = info.loadIcon(packageManager);
		icon.setBounds(0, 0, size, size);
		Drawable check = getContext().getResources().getDrawable(checkedStates[position]
				? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
		check.setBounds(0, 0, check.getIntrinsicWidth(), check.getIntrinsicHeight());
		textView.setCompoundDrawables(icon, null, check, null);
		textView.setCompoundDrawablePadding(padding);
		textView.setPadding(padding, padding, padding, padding);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(info.loadLabel(packageManager));
		return textView;
	}
}
