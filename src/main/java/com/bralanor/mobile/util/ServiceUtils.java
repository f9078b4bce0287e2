/*
 * Static helpers that reach the default Display through the WindowManager system service, from a
 * Context or from a View's own Context; widths are in pixels.
 */
package com.bralanor.mobile.util;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class ServiceUtils {

	public static Display getDisplay(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}
	
	public static Display getDisplay(View view){
		return getDisplay(view.getContext());
	}
	
	public static int getDisplayWidth(Context context){
		return getDisplay(context).getWidth();
	}
	
	public static int getDisplayWidth(View view){
		return getDisplayWidth(view.getContext());
	}
}
