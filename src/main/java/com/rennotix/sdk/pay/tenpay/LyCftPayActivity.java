/*
 * Posts the amount, order number and notify_uri from the starting intent to the payment page in a
 * WebView, and keeps all navigation inside that view. When the page navigates to a URL beginning
 * with notify_uri, the activity finishes with RESULT_OK. Back finishes it with RESULT_CANCELED.
 */
package com.rennotix.sdk.pay.tenpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rennotix.sdk.pay.utils.LyUrlConstant;
import com.util.ResUtil;

import java.net.URLEncoder;

/**
 * 财付通支付页面：到达 notify_uri 即支付完成
 */
public class LyCftPayActivity extends Activity {

	/**
	 * Kept in a field so the WebViewClient can compare every new URL against it.
	 */
	private String notify_uri;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutId(this, "ly_cft_layout"));
		String amount = getIntent().getStringExtra("amount");
		String out_trade_no = getIntent().getStringExtra("out_trade_no");
		notify_uri = getIntent().getStringExtra("notify_uri");

		WebView webView = (WebView) findViewById(ResUtil.getId(this, "ly_cft_webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL keeps links from leaving this view; any URL that
				// does not match is loaded here again.
				if (notify_uri != null && url.startsWith(notify_uri)) {
					setResult(RESULT_OK);
					finish();
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		// Each value is URL-encoded in UTF-8, so an & or = inside a value cannot split the form
		// body. Any failure is printed and nothing is posted.
		try {
			String postData = "amount=" + URLEncoder.encode(amount, "UTF-8")
					+ "&out_trade_no=" + URLEncoder.encode(out_trade_no, "UTF-8")
					+ "&notify_uri=" + URLEncoder.encode(notify_uri, "UTF-8");
			webView.postUrl(LyUrlConstant.CFT_URL, postData.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
