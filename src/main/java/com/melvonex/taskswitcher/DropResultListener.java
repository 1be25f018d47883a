package com.melvonex.taskswitcher;

/**
 * Lets the DragController tell the source of a drag whether a drop target
 * accepted the dragged object.
 */
public interface DropResultListener {
    /**
     * True after the target's onDrop has run, false when the target refused the drop.
     */
    void onDropResult(boolean success);
}
