/*
 * Shows the signed-in user's name, money and phone-binding state, and links to the password
 * screen. onCreate starts the static getUserInfo request, which posts the saved token and pack
 * key, parses the JSON reply and passes a UserInfo or an error text to a getUserCallback. On
 * success the user is stored and updateUI redraws. IlongSDK.getUserInfo reuses the same request.
 */
package com.rennotix.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.global.Constant;
import com.rennotix.sdk.pay.utils.LyHttpCallBack;
import com.rennotix.sdk.pay.utils.LyHttpClient;
import com.model.UserInfo;
import com.util.ResUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActivityUser extends BaseActivity {

	private UserInfo userInfo;

	private Handler handler = new Handler();
	private String labelMoney = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutId(this, "activity_user_info"));
		// Read once here and prepended to the money value in updateUI.
		labelMoney = this.getString(ResUtil.getStringId(this,"account_label_4"));

		getUserInfo(new getUserCallback() {
			
			@Override
			public void onSuccess(UserInfo user) {
				userInfo = user;
				updateUI();
			}
			
			@Override
			public void onFailed(String errInfo) {
				Toast.makeText(ActivityUser.this, errInfo, Toast.LENGTH_SHORT).show();
			}
		});
		
		initView();
	}
	
	private void initView() {
		findViewById(ResUtil.getId(this, "back")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(ResUtil.getId(this, "reset_password")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityUser.this, ActivityPassword.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Does nothing until userInfo is set. Posting through a handler created with this activity on
	 * the main thread lets the HTTP callback call it from any thread.
	 */
	public void updateUI() {
		if (userInfo != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					TextView tuser = (TextView) findViewById(ResUtil.getId(ActivityUser.this, "text_account_name"));
					TextView tphone = (TextView) findViewById(ResUtil.getId(ActivityUser.this, "text_phone_state"));
					TextView tmoney = (TextView) findViewById(ResUtil.getId(ActivityUser.this, "text_money"));
					tuser.setText(userInfo.getName());
					tmoney.setText(labelMoney + userInfo.getMoney());
					// Only a bind flag of exactly "1" shows the bound label; any other value shows
					// unbound.
					tphone.setText(userInfo.getIsPhoneBind().equals("1") ? "已绑定" : "未绑定");
				}
			});
		}
	}
	
	public interface getUserCallback{
		public void onSuccess(UserInfo user);
		public void onFailed(String errInfo);
	}
	
	/**
	 * Sends the current token and IlongSDK.getSid(), which is empty if the key was never read from
	 * the APK.
	 */
	public static void getUserInfo(final getUserCallback users){
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("access_token", IlongSDK
				.getInstance().getToken()));
		params.add(new BasicNameValuePair("pack_key", IlongSDK.getSid()));
		String url = "https://account.vendor.example/Oauth/User/detail";
		LyHttpClient lyHttpClient = new LyHttpClient();
		lyHttpClient.post(url, params, new LyHttpCallBack() {
			
			@Override
			protected void onSuccess(String data) {
				super.onSuccess(data);
				try {
					JSONObject json = new JSONObject(data);
					int errno = json.getInt("errno");
					String errinfo = json.getString("errinfo");
					// Errno 200 means success. Any other errno fails with the server's errinfo, or
					// with Constant.getErrorInfo(errno) when errinfo is empty.
					if (errno == IlongCode.S2C_SUCCESS_CODE) {
						JSONObject jUser = json.getJSONObject("data");
						UserInfo user = new UserInfo(jUser.getString("name"),
								jUser.getString("phone"), jUser.getString("isPhoneBind"),
								jUser.getString("money"), jUser.getString("score"), 
								jUser.getString("id"));
						// The caller's onSuccess runs before the shared IlongSDK.mUserInfo is
						// replaced, so inside onSuccess that field still holds the previous user.
						users.onSuccess(user);
						IlongSDK.mUserInfo = user;
					} else {
						if (errinfo != null && errinfo.length() > 0) {
							users.onFailed(errinfo);
						} else {
							users.onFailed(Constant.getErrorInfo(errno));
						}
					}
					
				} catch (Exception e) {
					// A missing key or malformed JSON ends here with a generic error text; an
					// exception thrown by the caller's onSuccess also ends here, so onFailed
					// follows it.
					e.printStackTrace();
					users.onFailed("未知错误");
				}
			}
			
			@Override
			protected void onFailed(int errno, String errInfo) {
				super.onFailed(errno, errInfo);
				users.onFailed(errInfo);
			}
		
		});
		
	}
}
