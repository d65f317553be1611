/*
 * Reads and writes strings in one private preferences file. A missing key reads as the empty
 * string, and each write is committed synchronously before putString returns.
 */
package com.rennotix.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的 SharedPreferences 读写，key 见 SPKeys
 */
public class SPUtils {

	private static final String PREFS_NAME = "ilong_sdk";

	public static String getString(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
