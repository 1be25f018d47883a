package com.melvonex.taskswitcher;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Drives a DragView's scale-up: every 33 ms it reports the progress, 0 to 1, to its listener
 * until duration has passed. DragView.show starts it.
 */
final class DragAnimator implements Runnable {
    static final long TICK = 33L;

    boolean running;
    boolean started;
    long startTime;
    long duration = 200L;
    final ScaleListener listener;
    final Handler handler = new Handler();
    final Runnable tickRunnable = this;

    DragAnimator(ScaleListener listener) {
        this.listener = listener;
    }

    public final void run() {
        long now = SystemClock.uptimeMillis();
        float progress = Math.min(1.0F, (now - startTime) / (float) duration);
        listener.onScaleChanged(progress);
        if (progress < 1.0F) {
            handler.postAtTime(tickRunnable, now + TICK);
        } else {
            running = false;
        }
    }
}
