/*
 * Shows the password-recovery page in a WebView and lets the page show or hide a full-screen
 * loading dialog through a JavaScript bridge named "loading". Bridge calls arrive off the UI
 * thread and are posted to it. The dialog is built once and reused until hideLoginDialog cancels
 * it and clears the field.
 */
package com.rennotix.sdk;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.util.ResUtil;

public class ActivityPwdForget extends BaseActivity {

	private Dialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutId(this, "activity_pwd_forget"));
		final ImageButton btnBack = (ImageButton) findViewById(ResUtil.getId(this, "btn_back"));
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final WebView web = (WebView) findViewById(ResUtil.getId(this, "webview"));
		WebSettings set = web.getSettings();
		//设置滚动条样式 
		web.setScrollBarStyle(2); 
		set.setJavaScriptEnabled(true);
		
		final String url = "https://account.vendor-home.example/home/user/retakepwd.html?noTitle=1";
		Log.e("url:", url);
		// Returning true after loading the URL in this same view keeps every link the page follows
		// inside the WebView.
		web.setWebViewClient(new WebViewClient() {
	    	@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            view.loadUrl(url);
	            return true;
	        }
	    });
		
		// JavaScript calls these methods on a background thread, so each one hands its work to the
		// UI thread before touching the dialog.
		web.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void showDialog() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoginDialog();
					}
				});
			}

			@JavascriptInterface
			public void hideDialog() {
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
		// Cancels a dialog that is still open, so it is not left attached to a destroyed window.
		hideLoginDialog();
		
		final WebView web = (WebView) findViewById(ResUtil.getId(this, "webview"));
		web.destroy();
	}
	
	/**
	 * Reuses an existing dialog; otherwise it inflates the progress layout with the
	 * "loading_dialog" style and sizes the window to the full display width and height in pixels.
	 */
	public void showLoginDialog() {
		if (dialog == null) {
			dialog = new Dialog(this, ResUtil.getStyleId(this, "loading_dialog"));
			View view = LayoutInflater.from(this).inflate(ResUtil.getLayoutId(this, "view_progress_dialog_main"), null);
			dialog.setContentView(view);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			DisplayMetrics dm=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			lp.width = dm.widthPixels;
			lp.height = dm.heightPixels;
			dialogWindow.setAttributes(lp);

		}
		dialog.show();
	}
	
	/**
	 * Cancelling and nulling means the next showLoginDialog builds a fresh dialog; with no dialog
	 * this does nothing.
	 */
	public void hideLoginDialog() {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}
}
