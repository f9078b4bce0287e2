/*
 * A view that plays an animated GIF from a raw resource chosen by name, drawing it at the top-left
 * and redrawing it continuously.
 */
package com.cylavo.pay.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class MyGifView extends View {
	private Context context;
	private Movie movie;
	private long movieStart;
	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * An unknown name gives id 0, and openRawResource then throws Resources.NotFoundException. The
	 * stream is closed whether decoding succeeds or not.
	 */
	public void setMovie(String res) {
		Resources r = this.getResources();
		int resID = r.getIdentifier(res, "raw", context.getPackageName());
		InputStream is = r.openRawResource(resID);
		try {
			movie=Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
 
	

	@Override
	protected void onDraw(Canvas canvas) {
		// The first draw records the start time, even before a movie is set. Each frame then shows
		// position (now - start) modulo the duration, so 2500 ms after the start a 1000 ms GIF
		// shows 500 ms. invalidate() schedules the next frame.
		long now = SystemClock.uptimeMillis(); 
		if (movieStart == 0) { // first time 
		movieStart = now;} 
		if (movie != null) { 
			int dur = movie.duration(); 
			int relTime = (int)((now - movieStart) % dur); 
			movie.setTime(relTime); 
			movie.draw(canvas, 0, 0); 
			invalidate(); 
		}  
		super.onDraw(canvas);
	}
    
}
