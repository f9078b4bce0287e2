/*
 * Static helpers that rotate a view about its own centre: a one-shot rotation that keeps its final
 * angle, an endless spin, and a helper that cancels the running animation.
 */
package com.costum.android.widget.growth;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class CircleAnimation {
    public static void startCWAnimation(View view, float start, float end) {
        // No duration is set, so the rotation uses the animation's default, and fillAfter keeps
        // the view at the end angle.
        RotateAnimation mRotateAnimation = new RotateAnimation(start, end, 
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setFillAfter(true);
        view.startAnimation(mRotateAnimation);
    }

    public static void startRotateAnimation(View iv) {
        if (iv != null) {
            RotateAnimation animation = new RotateAnimation(0F, 360F, RotateAnimation.RELATIVE_TO_SELF,0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(1000);
            // -1 equals Animation.INFINITE, giving one full turn per second that repeats until
            // cancelled.
            animation.setRepeatCount(-1);
            animation.setInterpolator(new LinearInterpolator());
            iv.startAnimation(animation);
        }
    }
    
    public static void stopRotateAnmiation(View view) {
        if (view != null) {
            view.getAnimation().cancel();
        }
    }
    
}
