/*
 * Shows the bind-phone page in a WebView, authorised by the access token appended to
 * USER_BIND_HTML, and reuses the password screen's layout. When the page calls onBindSuccess
 * through the bridge named bind, the cached user info is marked as phone-bound, a Toast is shown
 * and the screen closes. getCode posts the token to the user-detail API and reads errno and
 * errinfo from the JSON reply.
 */
package com.rennotix.sdk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.global.Constant;
import com.rennotix.sdk.pay.utils.LyHttpCallBack;
import com.rennotix.sdk.pay.utils.LyHttpClient;
import com.util.ResUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActivityPhone extends BaseActivity {

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(ResUtil.getLayoutId(this,
				"activity_set_new_password_webview"));
		WebView web = (WebView) this.findViewById(ResUtil.getId(this,
				"webview"));

		WebSettings set = web.getSettings();
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		set.setJavaScriptEnabled(true);

		String url = Constant.host_com + Constant.USER_BIND_HTML+"&access_token="+ IlongSDK.getInstance().getToken();

		 web.addJavascriptInterface(new Object(){
		
		 @JavascriptInterface
		 public void onBindSuccess(){
			 // The local flag changes only when user info is cached; without it, the screen still
			 // shows the Toast and closes.
			 if(IlongSDK.mUserInfo != null){
				 IlongSDK.mUserInfo.setIsPhoneBind("1");//绑定成功之后更新本地用户信息幅值
			 }
		    Toast.makeText(ActivityPhone.this, "绑定成功！", Toast.LENGTH_LONG).show();
		    finish();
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

	/**
	 * Sends access_token as a form parameter to host plus USER_DETAIL; the reply is handled in the
	 * callback below.
	 */
	public void getCode() {
		ArrayList<BasicNameValuePair> loginParams = new ArrayList<BasicNameValuePair>();
		loginParams.add(new BasicNameValuePair("access_token", IlongSDK
				.getInstance().getToken()));
		String serverUrl = Constant.host + Constant.USER_DETAIL;// 查询用户详情
		LyHttpClient lyHttpClient = new LyHttpClient();
		lyHttpClient.post(serverUrl, loginParams, new LyHttpCallBack() {

			@Override
			protected void onSuccess(String data) {
				super.onSuccess(data);
				try {
					// Parsing throws if the reply is not JSON or lacks errno or errinfo; the
					// exception is caught and printed.
					JSONObject json = new JSONObject(data);
					int errno = json.getInt("errno");
					String errinfo = json.getString("errinfo");
					// Success is judged against IlongCode.S2C_SUCCESS_CODE, not against the codes
					// in Constant.
					if (errno != IlongCode.S2C_SUCCESS_CODE) {
						if ((errinfo != null) && errinfo.length() > 0) {

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFailed(int errno, String errInfo) {
				super.onFailed(errno, errInfo);
			}

		});

	}

}
