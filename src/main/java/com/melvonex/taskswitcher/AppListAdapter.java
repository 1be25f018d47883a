/*
 * Grid adapter that turns each AppItem in the list into a TextView with the item's icon on top and
 * its label below. It reads the owning First's hideAppTitle flag on every call.
 */
package com.melvonex.taskswitcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class AppListAdapter extends ArrayAdapter {

	private Context context; 
	private final ArrayList items;

	final First first;

	
	public AppListAdapter(First first, Context context, ArrayList items) {
		super(context, 0, items);
		this.first = first;
		this.context = context;
		this.items = items;
	}

	/**
	 * アイテムのビューを取得します。
	 * 
	 * @param position
	 *            ポジション
	 * @param convertView
	 *            ConvertView
	 * @param parent
	 *            このビューの親ViewGroup
	 * @return このポジションのView
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; each call builds a new TextView for the position.
		TextView textView = new TextView(context); 
	    AppItem item = (AppItem)this.items.get(position);
    	// When hideAppTitle is true the text stays empty and unstyled, so only the icon shows.
    	if(!this.first.hideAppTitle) {
	        textView.setSingleLine(true);
	        textView.setTextSize(12.0f);
	        textView.setGravity(Gravity.CENTER_HORIZONTAL);
	        textView.setTextColor(Color.WHITE);
	        textView.setEllipsize(TextUtils.TruncateAt.END);
	        textView.setLines(1);
	        /* アプリ名 */
	        textView.setText(item.label);
    	}
    	Drawable drawable = item.buildIcon();
        // The icon goes in the top compound slot, so with a title it sits above the single
        // ellipsized line.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        
        return textView;
	}
}
