/*
 * Acts as the remove target of widget drags. It appears when a drag begins and hides when it ends,
 * brightens while the dragged view is over it, and on a drop asks the widget host to delete the
 * widget by its id. The host is set from outside before any drop.
 */
package com.melvonex.taskswitcher;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Drop target shown only while a widget is dragged; a widget dropped on it is removed. It turns
 * brighter while a widget is over it.
 */
public final class DeleteZone extends TextView implements DragListener, DragEventListener {
    private static final int IDLE_COLOR = Color.rgb(0x80, 0x20, 0x20);
    private static final int ACTIVE_COLOR = Color.rgb(0xe0, 0x30, 0x30);

    private DragController dragController;
    private WidgetHostController widgetHost;

    public DeleteZone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setDragController(DragController controller) {
        dragController = controller;
    }

    public final void setDropResultListener(WidgetHostController listener) {
        widgetHost = listener;
    }

    public final void onDragStarted(Object dragInfo) {
        setBackgroundColor(IDLE_COLOR);
        setVisibility(View.VISIBLE);
    }

    public final void onDragEnded() {
        setVisibility(View.GONE);
    }

    public final void onDragStart(DragView dragView) {
        setBackgroundColor(ACTIVE_COLOR);
    }

    public final void onDragEnd(DragView dragView) {
        setBackgroundColor(IDLE_COLOR);
    }

    public final boolean canAcceptDrop() {
        return true;
    }

    /**
     * dragInfo must be a WidgetInfo, since any other drag payload fails the cast, so only widget
     * drags may end here.
     */
    public final void onDrop(DropResultListener source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        widgetHost.removeWidget(((WidgetInfo) dragInfo).appWidgetId);
    }
}
