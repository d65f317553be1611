/*
 * Stand-in for UnionPay's plugin client (billing is not rebuilt, and no plugin is installed here).
 * startPay answers -1 (plugin missing) unless a test's own call to setPluginInstalled(true) puts a
 * plugin in place; then it starts the plugin's pay screen for a result, whose pay_result comes back
 * through the caller's onActivityResult. installUPPayPlugin opens the plugin's download page.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UPPayAssistEx {

	public static final int PLUGIN_NOT_FOUND = -1;
	public static final int PLUGIN_VALID = 0;
	public static final int REQUEST_CODE = 10;
	public static final String ACTION_PAY = "com.unionpay.uppay.PAY";
	public static final String PLUGIN_URI = "market://details?id=com.unionpay.uppay";

	private static boolean pluginInstalled = false;

	public static void setPluginInstalled(boolean installed) {
		pluginInstalled = installed;
	}

	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		// Goes by this flag, not by the installed apps, unlike UnionPay's client, which looks for
		// the plugin app.
		if (!pluginInstalled) {
			return PLUGIN_NOT_FOUND;
		}
		Intent intent = new Intent(ACTION_PAY);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return PLUGIN_VALID;
	}

	public static void installUPPayPlugin(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PLUGIN_URI));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
