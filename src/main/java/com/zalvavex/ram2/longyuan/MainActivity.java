/*
 * A demo game screen that drives the SDK in order. onCreate builds login and charge buttons and a
 * log view, then calls init. A successful login answer carries a code that getAccessToken trades
 * for an access token; it stores the token in the SDK, fetches the user and resumes the SDK.
 * charge sends a fixed test order built from that token and user. Back asks the SDK's exit prompt
 * whether to finish. Every answer is appended to the screen through show.
 */
package com.zalvavex.ram2.longyuan;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.UserInfo;
import com.rennotix.sdk.ActivityUser;
import com.rennotix.sdk.IlongCode;
import com.rennotix.sdk.IlongSDK;
import com.rennotix.sdk.abs.IlongCallBack;
import com.rennotix.sdk.activity.ExitSDKActivity;
import com.rennotix.sdk.pay.utils.LyHttpCallBack;
import com.rennotix.sdk.pay.utils.LyHttpClient;
import com.rennotix.sdk.pay.utils.LyUrlConstant;
import com.util.ResUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 演示游戏：初始化、登录、充值、退出
 */
public class MainActivity extends Activity {

	/**
	 * Created in onCreate before init runs, so every callback that calls show has a view to write
	 * to.
	 */
	private TextView resultView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button loginButton = new Button(this);
		loginButton.setText(ResUtil.getStringId(this, "login_button_name"));
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IlongSDK.getInstance().login(new IlongCallBack() {
					@Override
					public void callBack(int code, String result) {
						show("login", code, result);
						// Only a success code means result holds the login code; any other code is
						// just shown.
						if (code == IlongCode.S2C_SUCCESS_CODE) {
							getAccessToken(result);
						}
					}
				});
			}
		});
		Button chargeButton = new Button(this);
		chargeButton.setText(ResUtil.getStringId(this, "charge_button_namee"));
		chargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				charge();
			}
		});
		resultView = new TextView(this);
		layout.addView(loginButton);
		layout.addView(chargeButton);
		layout.addView(resultView);
		setContentView(layout);

		// init is called after the layout is built, because its callback writes to resultView.
		IlongSDK.getInstance().init(this, new IlongCallBack() {
			@Override
			public void callBack(int code, String result) {
				show("init", code, result);
			}
		});
	}

	/**
	 * 游戏服务器用 code 换取 access_token，再取用户信息
	 */
	private void getAccessToken(String code) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// appId is set by init, so this exchange works only after init has succeeded.
		params.add(new BasicNameValuePair("client_id", IlongSDK.appId));
		params.add(new BasicNameValuePair("code", code));
		String url = LyUrlConstant.BASE_URL + LyUrlConstant.BASE_OAUTH + LyUrlConstant.ACCESS_TOKEN;
		new LyHttpClient().post(url, params, new LyHttpCallBack() {
			@Override
			protected void onSuccess(String data) {
				super.onSuccess(data);
				try {
					JSONObject json = new JSONObject(data);
					// The token is stored in the SDK before getUserInfo runs, because that fetch
					// uses it.
					if (json.getInt("errno") == IlongCode.S2C_SUCCESS_CODE) {
						IlongSDK.getInstance().setToken(json.getJSONObject("data").getString("access_token"));
						IlongSDK.getUserInfo(new ActivityUser.getUserCallback() {
							@Override
							public void onSuccess(UserInfo user) {
								show("user", IlongCode.S2C_SUCCESS_CODE, user.getName());
								// Hands the stored token and the fetched user to setUserToken,
								// then calls onResum again now that a user is set.
								IlongSDK.setUserToken(IlongSDK.getInstance().getToken(), user);
								IlongSDK.onResum(MainActivity.this);
							}

							@Override
							public void onFailed(String errInfo) {
								show("user", -1, errInfo);
							}
						});
					} else {
						// Any other errno shows the server's errinfo; a reply that is not JSON is
						// only printed.
						show("access_token", json.getInt("errno"), json.getString("errinfo"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void charge() {
		Bundle bundle = new Bundle();
		// A fixed test order with amount "6" and one product. The current time in milliseconds
		// becomes app_order_id, so each tap sends a new order id.
		bundle.putString("amount", "6");
		bundle.putString("product_name", "60元宝");
		bundle.putString("product_id", "1");
		bundle.putString("app_order_id", String.valueOf(System.currentTimeMillis()));
		bundle.putString("app_uid", "1");
		// Before a user has been fetched, mUserInfo is null and the name is sent as an empty
		// string.
		bundle.putString("app_username", IlongSDK.mUserInfo == null ? "" : IlongSDK.mUserInfo.getName());
		bundle.putString("access_token", IlongSDK.getInstance().getToken());
		bundle.putString("notify_uri", "http://game.example/pay/notify");
		IlongSDK.getInstance().pay(this, bundle, new IlongCallBack() {
			@Override
			public void callBack(int code, String result) {
				show("pay", code, result);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back does not finish directly. The activity finishes only when the exit callback answers
		// EXIT_GAME, so choosing continue keeps the game open.
		IlongSDK.getInstance().exitSDK(this, new IlongCallBack() {
			@Override
			public void callBack(int code, String result) {
				show("exit", code, result);
				if (code == ExitSDKActivity.EXIT_GAME) {
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the resume to the SDK; getAccessToken also calls onResum once a user has been
		// fetched.
		IlongSDK.onResum(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		IlongSDK.onPause(this);
	}

	/**
	 * Each answer becomes one line such as "login: 200 abc", written to the log and appended to
	 * the screen.
	 */
	private void show(String step, int code, String result) {
		String line = step + ": " + code + " " + result;
		Log.i("Demo", line);
		resultView.append(line + "\n");
	}
}
