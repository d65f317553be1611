/*
 * Shows the gift page in a full-screen WebView, authorised by the current access token and the app
 * id in its query string. The page's JavaScript drives a loading overlay through a bridge named
 * loading. Calls on that bridge are moved to the UI thread and land in showLoginDialog and
 * hideLoginDialog, which share the lazily built dialog field. onDestroy closes the overlay before
 * it releases the WebView.
 */
package com.rennotix.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.global.Constant;
import com.util.ResUtil;

public class ActivityGift extends BaseActivity {
	private Dialog dialog;
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(ResUtil.getLayoutId(this, "activity_set_gift"));

		ImageButton btnBack = (ImageButton) this.findViewById(ResUtil
				.getId(this, "btn_back"));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		WebView web = (WebView) this.findViewById(ResUtil.getId(this,
				"webview"));
		WebSettings set = web.getSettings();
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		set.setJavaScriptEnabled(true);
		// Example: host_com + URL_GIFT + "?access_token=<token>&client_id=<appId>". The token is
		// read once here, so the page must be reopened to pick up a later token.
		String url = Constant.host_com + Constant.URL_GIFT + "?access_token="
						+ IlongSDK.getInstance().getToken() + "&client_id="
						+ IlongSDK.appId;
		// Every link the page follows is loaded into this same WebView, and returning true tells
		// the WebView the navigation was handled here.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 重定向
				return true;
			}
		});
		
		// Bridge methods are called on a WebView background thread, not the UI thread, so each one
		// posts its dialog work with runOnUiThread.
		web.addJavascriptInterface(new Object() {
			
			@JavascriptInterface
			public void showDialog(){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoginDialog();
					}
				});
				
			}
			
			@JavascriptInterface
			public void hideDialog(){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoginDialog();
					}
				});
				
			}
		}, "loading");
		
		web.loadUrl(url);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the overlay so the dialog does not outlive its window; the WebView is looked
		// up again because no field keeps it.
		hideLoginDialog();
		WebView web = (WebView) this.findViewById(ResUtil.getId(this, "webview"));
		web.destroy();
	}

	
	/**
	 * Builds the dialog on first use, sized to the display's full width and height in pixels, and
	 * reuses it until hideLoginDialog clears the field.
	 */
	@Override
	public void showLoginDialog() {
		if (null == dialog) {
			dialog = new Dialog(this, ResUtil.getStyleId(this, "loading_dialog"));
			View view = LayoutInflater.from(this).inflate(
					ResUtil.getLayoutId(this, "view_progress_dialog_main"), null);
			dialog.setContentView(view);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			lp.width = dm.widthPixels;
			lp.height = dm.heightPixels;
			dialogWindow.setAttributes(lp);
		}
		dialog.show();
	}
	
	@Override
	public void hideLoginDialog() {
		if (null != dialog) {
			// Setting the field to null makes the next show build a fresh dialog and turns a
			// second hide into a no-op.
			dialog.cancel();
			dialog = null;
		}
	}
	

}
