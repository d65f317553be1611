/*
 * Empty loading-dialog hooks that subclasses override.
 */
package com.rennotix.sdk;

import android.app.Activity;

public class BaseActivity extends Activity {

	public void showLoginDialog() {
	}

	public void hideLoginDialog() {
	}
}
