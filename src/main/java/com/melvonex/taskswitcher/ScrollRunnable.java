/*
 * DragController posts this with a 600 ms delay when a drag comes near a screen edge. When it
 * runs, it resets the controller's scrollState to 0, but only if a scroll callback is set.
 */
package com.melvonex.taskswitcher;

final class ScrollRunnable implements Runnable {

	final DragController controller;
	private int scrollDirection;

	ScrollRunnable(DragController controller) {
		this.controller = controller;
	}
	
	final void setScrollDirection(int direction) {
		scrollDirection = direction;
	}

	@Override
	public final void run() {
		if (controller.scrollCallback != null) {
			controller.scrollState = 0;
		}
	}
}
