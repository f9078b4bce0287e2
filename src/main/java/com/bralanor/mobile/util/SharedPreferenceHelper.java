/*
 * Reads and writes values in private SharedPreferences, either in one shared file or in a file
 * whose name joins the application's school id with a suffix given by the caller. Writes take a
 * map and store each supported value under its key. Reads return strings, with an empty string as
 * the default.
 */
package com.bralanor.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralanor.home.EyeApplication;

import java.util.Iterator;
import java.util.Map;

/** 
 * SharedPreferences 辅助类
 *
 */
public class SharedPreferenceHelper {
	/**
	 * 初始化SharedPreferences
	 * @param context
	 * @return 
	 */
	public static SharedPreferences getInstance(Context context){
		return context.getSharedPreferences("Eye", Context.MODE_PRIVATE);
	}
	
	/**
	 * 初始化SharedPreferences
	 * @param context
	 * @param school_id
	 * @return 
	 */
	public static SharedPreferences getInstance(Context context, String school_id){
		// The file name is plain concatenation with no separator, e.g. school id s1 and suffix
		// _cfg give s1_cfg, so 1 with 23 and 12 with 3 both open file 123.
		return context.getSharedPreferences(EyeApplication.getInstance().getSchoolId() + school_id, Context.MODE_PRIVATE);
	}
	
	/**
	 * 保存数据
	 * @param context
	 * @param map
	 */
	public static void saveData(Context context, Map<String, Object> map){
		// A null context, null map or empty map writes nothing. Values of other types, including
		// Double and null, are skipped without error; existing keys are overwritten, and keys
		// absent from the map are kept.
		if(context != null && map != null && map.size() > 0)
		{
			SharedPreferences preferences = getInstance(context);
			SharedPreferences.Editor editor = preferences.edit();
			Iterator<String> keys = map.keySet().iterator();
			while(keys.hasNext())
			{
				String key = keys.next();
				Object object = map.get(key);
				if(object instanceof Integer)
				{
			        editor.putInt(key, (Integer) object);
				}
				if(object instanceof Long)
				{
			        editor.putLong(key, (Long) object);
				}
				if(object instanceof Float)
				{
			        editor.putFloat(key, (Float) object);
				}
				if(object instanceof String)
				{
			        editor.putString(key, (String) object);
				}
				if(object instanceof Boolean)
				{
			        editor.putBoolean(key, (Boolean) object);
				}
			}
			// commit writes synchronously on the calling thread before returning.
			editor.commit();
		}
	}
	
	/**
	 * 保存学校相关数据
	 * @param context
	 * @param school_id
	 * @param map
	 */
	public static void saveData(Context context, String school_id, Map<String, Object> map){
		if(context != null && map != null && map.size() > 0)
		{
			SharedPreferences preferences = getInstance(context, school_id);
			SharedPreferences.Editor editor = preferences.edit();
			Iterator<String> keys = map.keySet().iterator();
			while(keys.hasNext())
			{
				String key = keys.next();
				Object object = map.get(key);
				if(object instanceof Integer)
				{
			        editor.putInt(key, (Integer) object);
				}
				if(object instanceof Long)
				{
			        editor.putLong(key, (Long) object);
				}
				if(object instanceof Float)
				{
			        editor.putFloat(key, (Float) object);
				}
				if(object instanceof String)
				{
			        editor.putString(key, (String) object);
				}
				if(object instanceof Boolean)
				{
			        editor.putBoolean(key, (Boolean) object);
				}
			}
			editor.commit();
		}
	}

	/**
	 * 获得数据
	 * @param context
	 * @param school_id
	 * @param key	关键字
	 * @return
	 */
	public static String getData(Context context, String school_id, String key){  
		// Returns an empty string when the key is absent. A key holding a non-String value, such
		// as one saved from an Integer, makes getString throw ClassCastException.
		String value = "";
		value = getInstance(context, school_id)
				.getString(key, "");
		return value;
	}
	
	/**
	 * 获得数据
	 * @param context
	 * @param key	关键字
	 * @return
	 */
	public static String getData(Context context, String key){  
		String value = "";
		value = getInstance(context)
				.getString(key, "");
		return value;
	}
	
}
