package com.melvonex.taskswitcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Holds the widget grid and the task grid, and hands its touches to the DragController: it
 * takes them from its children while a drag is in progress.
 */
public final class DragLayer extends LinearLayout {
    private DragController dragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setDragController(DragController controller) {
        dragController = controller;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragController.handleDragTouch(ev);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        return dragController.handleDragMove(ev);
    }
}
