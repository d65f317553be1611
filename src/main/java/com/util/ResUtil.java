/*
 * Looks up resource ids by name and type in the context's own package, so code here can find
 * layouts, views, strings, styles, drawables and dimensions without a generated R class. Every
 * getter goes through getResId, which returns 0 when no resource of that name and type exists.
 */
package com.util;

import android.content.Context;

public class ResUtil {

	public static int getLayoutId(Context context, String name) {
		return getResId(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getResId(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getResId(context, name, "string");
	}

	public static int getStyleId(Context context, String name) {
		return getResId(context, name, "style");
	}

	public static int getDrawableId(Context context, String name) {
		return getResId(context, name, "drawable");
	}

	public static int getDimenId(Context context, String name) {
		return getResId(context, name, "dimen");
	}

	private static int getResId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
