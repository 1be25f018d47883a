package com.melvonex.taskswitcher;

/**
 * DragController calls onDragStarted before the drag view appears, and onDragEnded once when an
 * active drag ends.
 */
interface DragEventListener {
    /**
     * A drag has begun
     *
     * @param dragInfo The data associated with the object that is being dragged
     */
    void onDragStarted(Object dragInfo);

    /**
     * The drag has ended
     */
    void onDragEnded();
}
