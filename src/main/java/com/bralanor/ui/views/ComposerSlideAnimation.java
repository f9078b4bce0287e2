/*
 * A TranslateAnimation that also exposes its net vertical travel as an integer.
 */
package com.bralanor.ui.views;

import android.view.animation.TranslateAnimation;

public class ComposerSlideAnimation extends TranslateAnimation {

    public final int yOffset;
    
    public ComposerSlideAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
        // Truncated toward zero: from 0 to 120.7 gives 120, and from 50 to 0 gives -50.
        yOffset = (int) (toYDelta - fromYDelta);
    }

}
