package com.cyvelix.model.service;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取 JSON 字段的通用方法，缺少字段时不抛异常
 */
public class EntityBuilder {

	/**
	 * @return the array under key, or null when the object or the key is missing
	 */
	public static JSONArray safeArray(JSONObject object, String key) {
		if (object == null || key == null) {
			return null;
		}
		return object.optJSONArray(key);
	}

	/**
	 * Reads a number, also one sent as text. A missing or non-numeric value gives 0, so an upload
	 * reply without an "error" code counts as success.
	 */
	public static Integer safeInt(JSONObject object, String key) {
		if (object == null || key == null || !object.has(key) || object.isNull(key)) {
			return 0;
		}
		return object.optInt(key, 0);
	}
}
