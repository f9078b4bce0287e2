/*
 * Draws the ImageView's bitmap cropped to a circle with a solid ring around it. onMeasure sizes
 * the view as the drawable plus a border on each side and stores the inner width. onDraw reads
 * that width to place both circles, so a measure pass must come before drawing. Each draw re-reads
 * the current drawable, scales its bitmap to the canvas and paints it through a clamped
 * BitmapShader.
 */
package com.bralanor.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularImageView extends ImageView
{
    private BitmapShader s;
    private Bitmap b;
    private int borderWidth = 5;
    private Paint borderPaint;
    private Paint bluePaint;
    
    /**
     * Called by every constructor, so both paints exist before the first onDraw.
     */
    private void initPaints() {
        bluePaint = new Paint();
        bluePaint.setAntiAlias(true);
        
        borderPaint = new Paint();
        // Must run after borderPaint is assigned; setBorderColor silently skips a null paint.
        this.setBorderColor(Color.BLUE);
        borderPaint.setAntiAlias(true);
    }
    
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        this.invalidate();
    }
    
    public void setBorderColor(int borderColor) {
        if (borderPaint != null)
            borderPaint.setColor(borderColor);
        
        this.invalidate();
    }
    
    /**
     * Only BitmapDrawable content is supported; any other drawable, or none, leaves b null and
     * onDraw draws nothing.
     */
    private void loadBitmapFromDrawable() {
        BitmapDrawable drawable = this.getDrawable() instanceof BitmapDrawable
                ? (BitmapDrawable) this.getDrawable() : null;
        
        if (drawable != null) {
            b = drawable.getBitmap();
        } else {
            b = null;
        }
    }
    
    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        loadBitmapFromDrawable();
        
        if (b == null) {
            return;
        }
        // The bitmap is rescaled to the whole canvas on every draw, which is why DrawAllocation is
        // suppressed above.
        Bitmap myB = Bitmap.createScaledBitmap(b, canvas.getWidth(),
                canvas.getHeight(), false);
        s = new BitmapShader(myB, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bluePaint.setShader(s);
        
        // Draw a circle of diameter innerSquare with a border
        int circleCenter = innerWidth / 2;
        // The border disc is drawn first, with radius borderWidth + circleCenter. For a 100px view
        // with a 5px border, innerWidth is 90 and circleCenter is 45, so the disc is centered at
        // (50,50) with radius 50.
        canvas.drawCircle(borderWidth + circleCenter, borderWidth
                + circleCenter, borderWidth + circleCenter, borderPaint);
        // The image disc shares that center with radius circleCenter (45 in the example), leaving
        // a borderWidth-wide ring of borderPaint visible.
        canvas.drawCircle(borderWidth + circleCenter, borderWidth
                + circleCenter, circleCenter, bluePaint);
    }
    
    /*
     * 内方框的宽高，即控件宽高减去两倍的边框宽度，后面的drawCircle使用到了
     */
    private int innerWidth;
    private int innerHeight;
    private int measureWidth(int measureSpec) {
        // Math.max clamps the -1 "no intrinsic size" value to 0, so the preferred width is never
        // less than twice the border.
        int preferred = Math.max(getDrawable() == null ? 0
                : getDrawable().getIntrinsicWidth(), 0) + borderWidth * 2;
        
        return getMeasurement(measureSpec, preferred);
    }
    
    private int measureHeight(int measureSpecHeight, int measureSpecWidth) {
        int preferred = Math.max(getDrawable() == null ? 0
                : getDrawable().getIntrinsicHeight(), 0) + borderWidth * 2;
        
        return getMeasurement(measureSpecHeight, preferred);
    }
    
    /**
     * Only EXACTLY takes the spec size; AT_MOST and UNSPECIFIED both return the preferred size.
     */
    private int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement = 0;
        
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                measurement = specSize; //的确有这么大
                break;
            default:
                measurement = preferred;
                break;
        }
        
        return measurement;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec, widthMeasureSpec);
        // Stores the inner square used by onDraw. Example: width 100 and border 5 give innerWidth
        // 90.
        innerWidth = width - borderWidth * 2;
        // 内方框的宽高设为控件的宽高减去边框宽度的2倍
        innerHeight = height - borderWidth * 2;
        
        setMeasuredDimension(width, height);
    }
    
    public CircularImageView(Context context) {
        super(context);
        initPaints();
    }
    
    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
    
    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }
}
