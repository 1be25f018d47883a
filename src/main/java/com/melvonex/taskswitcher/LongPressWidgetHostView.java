/*
 * App widget host view that detects long presses while children still get touches. A touch down
 * posts a LongPressChecker for the system long-press timeout, and up or cancel removes it. When
 * the checker performs the long click it sets longPressHandled; the next intercepted event is then
 * claimed by this view and the flag cleared, so the child never sees that event.
 */
package com.melvonex.taskswitcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public final class LongPressWidgetHostView extends AppWidgetHostView {
    private LayoutInflater inflater;
    private LongPressChecker longPressChecker;
    ViewParent parentView;
    boolean longPressHandled;

    public LongPressWidgetHostView(Context context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        // A view has no parent while it is being constructed, so parentView stays null until
        // setParentView is called, and until then the checker never fires.
        parentView = getParent();
    }

    public final void setParentView(ViewParent view) {
        parentView = view;
    }

    /**
     * Also clears the handled flag and drops any pending check, so a cancelled press cannot still
     * fire later.
     */
    public final void cancelLongPress() {
        super.cancelLongPress();
        longPressHandled = false;
        if (longPressChecker != null) {
            removeCallbacks(longPressChecker);
        }
    }

    /** Reachable by LongPressChecker, which compares it across the wait. */
    @Override
    protected final int getWindowAttachCount() {
        return super.getWindowAttachCount();
    }

    /**
     * Shown by the widget host framework in place of a widget that fails to load.
     */
    protected final View getErrorView() {
        return inflater.inflate(R.layout.appwidget_error, this, false);
    }

    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (longPressHandled) {
            longPressHandled = false;
            result = true;
        } else {
            switch (ev.getAction()) {
                // This records the attach count so a detach and reattach during the wait can be
                // detected.
                case MotionEvent.ACTION_DOWN:
                    longPressHandled = false;
                    if (longPressChecker == null) {
                        longPressChecker = new LongPressChecker(this);
                    }
                    longPressChecker.saveAttachCount();
                    postDelayed(longPressChecker, ViewConfiguration.getLongPressTimeout());
                    break;
                // Both drop any pending check.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    longPressHandled = false;
                    if (longPressChecker != null) {
                        removeCallbacks(longPressChecker);
                        break;
                    }
                    break;
            }
        }
        return result;
    }
}
