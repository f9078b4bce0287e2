/*
 * Reports whether the timestamp stored under "firstVisit" for an id lies within the last 24 hours
 * (86,400,000 ms).
 */
package com.bralanor.childcare;

import android.app.Activity;
import android.text.TextUtils;

import com.bralanor.mobile.util.SharedPreferenceHelper;

public class ComentUtil {
	public static boolean isTodayRepeat(Activity activity,String id){
		String time=SharedPreferenceHelper.getData(activity, "firstVisit", id);
		if(!TextUtils.isEmpty(time)){
			long value=Long.valueOf(time);
			if(System.currentTimeMillis()-value<1000*60*60*24){
				return true;
			}
		}
		return false;
	}
}
