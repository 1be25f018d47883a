/*
 * An AnimationSet whose children keep their own interpolators, and which reports that it changes
 * only the transformation matrix and never the view's bounds.
 */
package com.melvonex.taskswitcher;

import android.view.animation.AnimationSet;

final class NoBoundsAnimationSet extends AnimationSet {

    NoBoundsAnimationSet() {
        super(false);
    }
           
    @Override
    public final boolean willChangeBounds() {
        return false;
    }
    
    @Override
    public final boolean willChangeTransformationMatrix() {
        return true;
    }
}
