/*
 * Every public getter goes through getIdentifier with a fixed type, using the context and package
 * name saved by the static init, so the last init call in the process serves all callers.
 */
package com.cyvelix.utils;

import android.content.Context;

/**
 * 按名称查找应用包中的资源 id（布局、控件、字符串、图片、样式）。使用前先调用 init。
 * A name that does not exist gives 0.
 */
public class ResourceIDFinder {
	private static Context context;
	private static String packageName;

	public static void init(Context ctx) {
		Context app = ctx.getApplicationContext();
		// Falls back to ctx itself when it has no application context.
		context = app != null ? app : ctx;
		packageName = context.getPackageName();
	}

	public static int getResIdID(String name) {
		return getIdentifier(name, "id");
	}

	public static int getResLayoutID(String name) {
		return getIdentifier(name, "layout");
	}

	public static int getResStringID(String name) {
		return getIdentifier(name, "string");
	}

	public static int getResDrawableID(String name) {
		return getIdentifier(name, "drawable");
	}

	public static int getResStyleID(String name) {
		return getIdentifier(name, "style");
	}

	private static int getIdentifier(String name, String type) {
		// Before init, or for a null name, the result is 0, the same as for an unknown name.
		if (context == null || name == null) {
			return 0;
		}
		return context.getResources().getIdentifier(name, type, packageName);
	}
}
