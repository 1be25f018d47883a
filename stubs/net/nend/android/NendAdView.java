/*
 * Stand-in for the nend ad banner view (ad services are not rebuilt here): inflated from a
 * layout, it shows a plain placeholder and fetches nothing.
 */
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class NendAdView extends TextView {
    public NendAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setText("Ad");
    }
}
