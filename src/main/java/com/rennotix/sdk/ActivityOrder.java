/*
 * Shows a customer-service page in a WebView, logged in through the access token and app id in its
 * query string, and lets that page upload an image from the device. When the page asks for a file,
 * through either the older openFileChooser overloads or onShowFileChooser, its callback is stored
 * in a field and a system picker is started. onActivityResult then delivers the picked Uri to
 * whichever callback is pending and clears it. The back key walks the WebView's history before it
 * leaves the screen, and a bridge named loading drives the same lazy overlay as the gift screen.
 */
package com.rennotix.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.util.Logd;
import com.util.ResUtil;

public class ActivityOrder extends BaseActivity {
	private Dialog dialog;
	private WebView mWebView;
	/**
	 * Pending single-file callback of the older chooser overloads; it is non-null only between
	 * openImageChooser and the matching result.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending multi-file callback of onShowFileChooser; it is checked before mUploadMessage when a
	 * result arrives.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;
	/**
	 * Request code that ties the picker result back to onActivityResult; results with any other
	 * code are ignored.
	 */
	private static final int FILECHOOSER_REQUEST_CODE = 99;
	private Handler handler = new Handler();

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(ResUtil.getLayoutId(this, "activity_set_order"));

		ImageButton btnBack = (ImageButton) this.findViewById(ResUtil
				.getId(this, "btn_back"));
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();

			}
		});

		mWebView = (WebView) this.findViewById(ResUtil.getId(this, "webview"));
		WebSettings set = mWebView.getSettings();
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		set.setJavaScriptEnabled(true);
		// Built from a fixed address instead of Constant.host_com; the token and app id are read
		// once, when the screen opens.
		String url = "https://cservice.test.gamevendor-portal.example/"
				+ "Home/Index/login"
				+ "?access_token="
				+ IlongSDK.getInstance().getToken()
				+ "&client_id="
				+ IlongSDK.appId;
		// the query string carries the access token, so only the address is logged
		Logd.e("url", url.substring(0, url.indexOf('?')));

		mWebView.setWebChromeClient(new WebChromeClient() {

			// These overloads carry no @Override; older WebView versions find them by signature
			// and call the one that matches their arguments.
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				openImageChooser();
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				mUploadMessage = uploadMsg;
				openImageChooser();
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				openImageChooser();
			}

			@Override
			public boolean onShowFileChooser(WebView webView,
					ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				mFilePathCallback = filePathCallback;
				openImageChooser();
				// Returning true takes ownership of filePathCallback, so onActivityResult must
				// answer it, with null if nothing was picked.
				return true;
			}
		});

		// Keeps every navigation inside this WebView, so the back key can step back through it.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 重定向
				return true;
			}
		});

		// Bridge calls arrive off the UI thread, so the dialog work is posted with runOnUiThread.
		mWebView.addJavascriptInterface(new Object() {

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

		mWebView.loadUrl(url);

	}

	private void openImageChooser() {
		// Asks for any openable image through a system chooser titled with a Chinese prompt.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "完成操作需要使用"),
				FILECHOOSER_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Ignores results of other requests and results that arrive when no callback is waiting.
		if (requestCode != FILECHOOSER_REQUEST_CODE
				|| mUploadMessage == null && mFilePathCallback == null)
			return;

		// Example: the user cancels the picker, so resultCode is not RESULT_OK and result is null;
		// a pending mFilePathCallback then receives null, which tells the WebView the request
		// ended with no file.
		Uri result = intent == null || resultCode != RESULT_OK ? null
				: intent.getData();

		if (mFilePathCallback != null) {
			mFilePathCallback.onReceiveValue(result == null ? null : new Uri[] { result });
			// Each callback is cleared after its one answer, so a later result cannot reach it a
			// second time.
			mFilePathCallback = null;
			return;
		}
		mUploadMessage.onReceiveValue(result);
		mUploadMessage = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes to the previous page while the WebView has history; only on its first page
		// does the key fall through and close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the overlay before the WebView, looked up again by id, is destroyed.
		hideLoginDialog();
		WebView web = (WebView) this
				.findViewById(ResUtil.getId(this, "webview"));
		web.destroy();
	}

	@Override
	public void showLoginDialog() {
		// Lazily built full-screen overlay, shared with hideLoginDialog through the dialog field.
		if (null == dialog) {
			dialog = new Dialog(this, ResUtil.getStyleId(this,
					"loading_dialog"));
			View view = LayoutInflater.from(this).inflate(
					ResUtil.getLayoutId(this, "view_progress_dialog_main"),
					null);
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
			// Cancels and drops the dialog, so the next show builds a new one.
			dialog.cancel();
			dialog = null;
		}
	}

}
