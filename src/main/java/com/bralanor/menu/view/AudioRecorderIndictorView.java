/*
 * Image view that reflects recording loudness by swapping among seven backgrounds, amp1 to amp7.
 * setRecorder links an AmrRecorder both ways by handing this view to the recorder. Each onDraw
 * then reads the recorder's maximum amplitude, converts it to decibels and picks the background
 * for that range. Without a recorder the view stays on amp1.
 */
package com.bralanor.menu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.bralanor.amr.AmrRecorder;
import com.bralanor.home.R;

public class AudioRecorderIndictorView extends ImageView{
    private AmrRecorder recorder;
    private Context context;

    public AudioRecorderIndictorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setInitialBackground(context);
    }

    public AudioRecorderIndictorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setInitialBackground(context);
    }

    public AudioRecorderIndictorView(Context context) {
        super(context);
        this.context = context;
        setInitialBackground(context);
    }

    public void setRecorder(AmrRecorder recorder){
        this.recorder = recorder;
        recorder.setImageIndicator(this);
        // Forces a redraw so the new recorder's level is shown at once.
        invalidate();
    }

    void setInitialBackground(Context context){
        setBackgroundResource(R.drawable.amp1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The default lies below 10, so with no recorder the final else branch picks amp1.
        float mDbCount = 0.3926991f;
        if (recorder!=null){
            // Decibels as 20 times log10 of the amplitude: an amplitude of 1000 gives 60, which
            // selects amp5, while an amplitude of 0 gives negative infinity, which falls to amp1.
            mDbCount = (float) (20 * Math.log10(recorder.getMaxAmplitude()));
        }
        Log.v("onDraw",String.valueOf(mDbCount));

        if(mDbCount>10 && mDbCount < 20){
            setBackgroundResource(R.drawable.amp2);
        } else if(mDbCount >= 20 && mDbCount < 40){
            setBackgroundResource(R.drawable.amp3);
        } else if(mDbCount >= 40 && mDbCount < 50){
            setBackgroundResource(R.drawable.amp4);
        } else if(mDbCount >= 50 && mDbCount < 70){
            setBackgroundResource(R.drawable.amp5);
        } else if(mDbCount >= 70 && mDbCount < 80){
            setBackgroundResource(R.drawable.amp6);
        } else if(mDbCount >= 80){
            setBackgroundResource(R.drawable.amp7);
        } else {
            setBackgroundResource(R.drawable.amp1);
        }
    }
}
