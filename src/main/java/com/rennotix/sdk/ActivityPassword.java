/*
 * Shows the change-password page in a WebView, authorised by the access token appended to
 * USER_PASS_HTML. When the page calls onBindSuccess through the bridge named bind, a runnable is
 * posted on the handler. Two seconds later it shows a success Toast and closes the screen.
 * onDestroy releases the WebView.
 */
package com.rennotix.sdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.global.Constant;
import com.util.ResUtil;

public class ActivityPassword extends BaseActivity {

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread even when they are posted from the bridge thread.
	 */
	private Handler handler = new Handler();
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(ResUtil.getLayoutId(this,
				"activity_set_new_password_webview"));
		WebView web = (WebView) this.findViewById(ResUtil.getId(this,
				"webview"));
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		web.getSettings().setJavaScriptEnabled(true);
		
		String url = Constant.host_com + Constant.USER_PASS_HTML+"&access_token="+ IlongSDK.getInstance().getToken();
		
		web.addJavascriptInterface(new Object(){
			@JavascriptInterface
			public void onBindSuccess(){
				// The page stays visible for 2000 ms before the Toast appears and finish closes
				// the screen.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(ActivityPassword.this, "修改成功！", Toast.LENGTH_LONG)
								.show();
						finish();
					}
				}, 2000);
			}
			
		}, "bind");
		web.loadUrl(url);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		WebView web = (WebView) this
				.findViewById(ResUtil.getId(this, "webview"));
		web.destroy();
	}
}
