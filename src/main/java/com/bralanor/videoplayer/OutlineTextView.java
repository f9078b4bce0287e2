/*
 * Draws text with a coloured outline by painting it twice, first with a stroke paint and then with
 * a fill paint on top, both centred and wrapped to the view width. The outline width and colour
 * come from setShadowLayer, whose radius and colour are reused for the stroke. Each setter that
 * changes size, colour, typeface or outline first updates TextView, then rebuilds both paints
 * through initPaints so they copy the new state.
 */
package com.bralanor.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class OutlineTextView extends TextView {
    private String plainText = "";
    private TextPaint strokePaint;
    private TextPaint fillPaint;
    private float strokeWidth;
    private int textColor;
    private int strokeColor;
    private int ascent = 0;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private boolean includePad = true;

    public OutlineTextView(Context context) {
        super(context);
        initPaints();
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Recreates both paints from TextView's current size, colour and typeface, so it must run
     * after the super call in each setter. Until setShadowLayer is called, the stroke paint has
     * width 0 and colour 0.
     */
    private void initPaints() {
        fillPaint = new TextPaint();
        fillPaint.setAntiAlias(true);
        fillPaint.setTextSize(getTextSize());
        fillPaint.setColor(getCurrentTextColor());
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTypeface(getTypeface());

        strokePaint = new TextPaint();
        strokePaint.setAntiAlias(true);
        strokePaint.setTextSize(getTextSize());
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTypeface(getTypeface());
        strokePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Overloads TextView.setText rather than overriding it, so it runs only for String-typed
     * arguments, and a null text throws at toString.
     */
    public void setText(String text) {
        super.setText(text);
        plainText = text.toString();
        this.requestLayout();
        this.invalidate();
    }

    @Override
    public void setTextSize(float textSizePx) {
        super.setTextSize(textSizePx);
        this.requestLayout();
        this.invalidate();
        // Runs last so the paints pick up the size TextView has just applied.
        initPaints();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        this.textColor = color;
        this.invalidate();
        initPaints();
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        super.setShadowLayer(radius, dx, dy, color);
        // The shadow radius doubles as the outline width and the shadow colour as the outline
        // colour, while TextView still draws the shadow too. A new layout is requested because the
        // width feeds the margins in onMeasure.
        strokeWidth = radius;
        strokeColor = color;
        this.requestLayout();
        this.invalidate();
        initPaints();
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
        this.requestLayout();
        this.invalidate();
        initPaints();
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        this.requestLayout();
        this.invalidate();
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is drawn first so the fill drawn over it covers the inner part of each
        // outline, leaving the border visible around the glyphs.
        StaticLayout swl = new StaticLayout(getText(), strokePaint, this.getWidth(), Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingExtra, includePad);
        swl.draw(canvas);

        StaticLayout fwl = new StaticLayout(getText(), fillPaint, this.getWidth(), Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier, lineSpacingExtra, includePad);
        fwl.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wraps the text at measureWidth's result, before the stroke margin is added, only to
        // count lines.
        StaticLayout layout = new StaticLayout(getText(),
                strokePaint, measureWidth(widthMeasureSpec), Layout.Alignment.ALIGN_CENTER, lineSpacingMultiplier,
                lineSpacingExtra, includePad);
        
        // Adds the stroke on both sides plus one pixel; for example, strokeWidth 3 and a 100 px
        // text width give 107.
        int width=measureWidth(widthMeasureSpec)+(int) (strokeWidth*2+1);
        int height=measureHeight(heightMeasureSpec);
        
        int lineCount=layout.getLineCount();
        // An exact height spec is used as given. Otherwise the single-line height is multiplied by
        // the line count and the stroke margin is added; for example, two lines of 40 px with
        // strokeWidth 3 give 87.
        setMeasuredDimension(width, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? height : lineCount*height+(int)(strokeWidth*2 + 1));

    }

    /**
     * Determines the width of this view
     * 
     * @param measureSpec
     *            A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Measures the whole text as one unbroken line with the stroke paint. It is capped
            // only under AT_MOST, so UNSPECIFIED keeps the full unwrapped length.
            float textSize = strokePaint.measureText(getText().toString());
            result = (int) textSize + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Determines the height of this view
     * 
     * @param measureSpec
     *            A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Ascent and descent give the height of one line at the current size, whatever the text;
        // for example, ascent -30, descent 8 and 5 px top and bottom padding give 48.
        ascent = (int) strokePaint.ascent();
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Measure the text (beware: ascent is a negative number)
            result = (int) (-ascent + strokePaint.descent()) + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

}
