/*
 * Runnable posted by LongPressWidgetHostView after a touch down; when it runs it performs the
 * host's long click only if the host has a parent, has window focus, has the attach count saved by
 * saveAttachCount and has no long press handled yet.
 */
package com.melvonex.taskswitcher;

import android.util.Log;

final class LongPressChecker implements Runnable {
    LongPressChecker(LongPressWidgetHostView view) {
        host = view;
    }

    private int attachCount;
    final LongPressWidgetHostView host;

    public final void saveAttachCount() {
        attachCount = host.getWindowAttachCount();
    }

    public final void run() {
        if (host.parentView != null && host.hasWindowFocus()
            && attachCount == host.getWindowAttachCount() && !host.longPressHandled) {
            Log.d("melvonex", "exec performLongClick()");
            if (host.performLongClick()) {
                Log.d("melvonex", "exec performLongClick() success");
                host.longPressHandled = true;
            }
        }
    }
}
