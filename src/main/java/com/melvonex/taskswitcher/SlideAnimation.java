/*
 * A TranslateAnimation that starts at 0 on each axis, in the given units, and moves to the given
 * end values. Like NoBoundsAnimationSet, it reports that only the matrix changes.
 */
package com.melvonex.taskswitcher;

import android.view.animation.TranslateAnimation;

final class SlideAnimation extends TranslateAnimation {

    public SlideAnimation(int fromXType,int toXType,float toXValue,int fromYType, int toYType,float toYValue) {
        // The two 0f arguments are the start values for x and y.
        super(fromXType,0f,toXType,toXValue,fromYType,0f,toYType,toYValue);
    }
    
    @Override
    public final boolean willChangeBounds() {
        return false;
    }
    
    @Override
    public final boolean willChangeTransformationMatrix()
    {
    	return true;
    }
}
