/*
 * Moves its content by adjusting bottom padding relative to the padding captured at construction.
 * The view remembers the animation most recently passed to startAnimation. When that animation is
 * a ComposerSlideAnimation, onAnimationEnd lowers the bottom padding by its yOffset, so the
 * content stays at the animated offset. resetPosition restores the captured padding.
 */
package com.bralanor.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class ComposerLayout extends RelativeLayout
{

    private final int originalPaddingLeft;
    private final int originalPaddingTop;
    private final int originalPaddingRight;
    private final int originalPaddingBottom;
    private Animation currentAnimation;

    public ComposerLayout(Context context) {
        super(context);
        // Captured once here; every later padding change is computed from these values, not from
        // the current padding.
        this.originalPaddingLeft = getPaddingLeft();
        this.originalPaddingTop = getPaddingTop();
        this.originalPaddingRight = getPaddingRight();
        this.originalPaddingBottom = getPaddingBottom();
    }

    public ComposerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.originalPaddingLeft = getPaddingLeft();
        this.originalPaddingTop = getPaddingTop();
        this.originalPaddingRight = getPaddingRight();
        this.originalPaddingBottom = getPaddingBottom();
    }
    
    /**
     * Reduces the original bottom padding by the given amount.
     * @param pixelsDown the amount in pixels
     */
    public void moveDown(int pixelsDown) {
        // Always relative to the original padding, so repeated calls do not add up. Example:
        // original bottom 20 and pixelsDown 100 give a bottom padding of -80.
        setPadding(originalPaddingLeft, originalPaddingTop, originalPaddingRight, originalPaddingBottom - pixelsDown);
    }
    
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        
        // Checking that the current animation was a certain type of custom animation right now
        if (currentAnimation instanceof ComposerSlideAnimation) {
            ComposerSlideAnimation composerAnimation = (ComposerSlideAnimation) currentAnimation;
            
            // Applies the animation's net vertical travel as padding.
            moveDown(composerAnimation.yOffset);
        }
    }
    
    public void resetPosition() {
        setPadding(originalPaddingLeft, originalPaddingTop, originalPaddingRight, originalPaddingBottom);
    }
    
    @Override
    public void startAnimation(Animation animation) {
        super.startAnimation(animation);
        // Remembered so onAnimationEnd can tell which kind of animation just finished.
        currentAnimation = animation;
    }
}
