/*
 * A radio button that hides its standard button graphic and instead draws one image drawable,
 * centered in the view and shrunk to fit if needed. The constructor reads the image from styled
 * attributes, and onDraw paints it on top of the base view. Before drawing, onDraw gives the image
 * the view's current drawable state, so a state-list image follows checked and pressed changes.
 */
package com.calvolia;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.bralanor.home.R;

/**
 * image centered among state drawables
 */
public class CenteredRadioImageButton extends RadioButton {

    Drawable imageDrawable;

    public CenteredRadioImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The image comes from index 1 of this attribute array. If that attribute is absent,
        // imageDrawable stays null and onDraw draws only the base view.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompoundButton, 0, 0);

        //Gets the image drawable.
        imageDrawable = a.getDrawable(1);
        //remove the default button drawable
        this.setButtonDrawable(android.R.color.transparent);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != imageDrawable) {
            // Without this step, a selector drawable would always show its default state.
            imageDrawable.setState(this.getDrawableState());

            int drawableHeight = imageDrawable.getIntrinsicHeight();
            int drawableWidth = imageDrawable.getIntrinsicWidth();

            int maxWidth = getWidth();
            int maxHeight = getHeight();
            final float scale;
            // The image is only scaled down, never up. For example, a 200x100 image in a 100x100
            // view gives scale = min(0.5, 1.0) = 0.5, so it is drawn at 100x50.
            if ((drawableWidth > maxWidth) || (drawableHeight > maxHeight)) {
                scale = Math.min((float) maxWidth / (float) drawableWidth, (float) maxHeight / (float) drawableHeight);
            } else {
                scale = 1.0f;
            }

            // Adding 0.5 before the int cast rounds to nearest. In the 200x100 example, left = 0
            // and top = (100 - 50) * 0.5 + 0.5 = 25.5, which truncates to 25, so the bounds are
            // (0, 25, 100, 75).
            int imageL = (int) ((maxWidth - drawableWidth * scale) * 0.5f + 0.5f);
            int imageT = (int) ((maxHeight - drawableHeight * scale) * 0.5f + 0.5f);
            int imageR = (int) (imageL + drawableWidth * scale);
            int imageB = (int) (imageT + drawableHeight * scale);
            imageDrawable.setBounds(imageL, imageT, imageR, imageB);
            imageDrawable.draw(canvas);

        }
    }

}
