/*
 * Callback that receives a new scale factor when the scale changes.
 */
package com.melvonex.taskswitcher;

interface ScaleListener {
    void onScaleChanged(float scale);
}
