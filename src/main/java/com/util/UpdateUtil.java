/*
 * Returns the app's versionName from its package info, or the empty string if the lookup throws.
 */
package com.util;

import android.app.Activity;

public class UpdateUtil {

	public static String getVersion(Activity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
