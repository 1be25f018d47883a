/*
 * Stand-in for the ad banner view (ad services are not rebuilt here): inflated from a layout,
 * it shows a plain placeholder once an ad is requested and fetches nothing.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    /** Loads an ad for the request: here, the placeholder. */
    public void a(c request) {
        setText("Ad");
    }
}
