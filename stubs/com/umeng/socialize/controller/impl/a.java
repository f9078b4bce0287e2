/*
 * Stand-in for an obfuscated class of the Umeng social SDK (its configuration controller), with only the members the
 * app's decompiled unnamed.PlatformKeyTask calls: the entity, and the platforms' app keys and secrets.
 */
package com.umeng.socialize.controller.impl;

import com.umeng.socialize.bean.SocializeEntity;

import java.util.HashMap;
import java.util.Map;

public class a {

	public SocializeEntity a_3;

	private Map<String, Object> keys = new HashMap<String, Object>();

	private Map<String, Object> secrets = new HashMap<String, Object>();

	public a(SocializeEntity entity) {
		a_3 = entity;
	}

	public static void a(a controller, Map<String, Object> keys) {
		controller.keys = keys;
	}

	public static void b(a controller, Map<String, Object> secrets) {
		controller.secrets = secrets;
	}

	public static Map<String, Object> b(a controller) {
		return controller.secrets;
	}

	public static Map<String, Object> c(a controller) {
		return controller.keys;
	}
}
