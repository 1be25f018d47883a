/*
 * Empty interface; ScrollRunnable only tests whether DragController.scrollCallback is non-null.
 */
package com.melvonex.taskswitcher;

public interface DragScrollCallback {
}
