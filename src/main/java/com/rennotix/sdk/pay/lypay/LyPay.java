/*
 * Posts the order number, payment password, current access token and pack key to the platform pay
 * endpoint. The reply becomes one of two handler messages: PAY_SUCCESS when its errno equals the
 * success code, and PAY_FAILED otherwise or when the request fails.
 */
package com.rennotix.sdk.pay.lypay;

import android.app.Activity;
import android.os.Handler;

import com.rennotix.sdk.IlongCode;
import com.rennotix.sdk.IlongSDK;
import com.rennotix.sdk.pay.utils.LyHttpCallBack;
import com.rennotix.sdk.pay.utils.LyHttpClient;
import com.rennotix.sdk.pay.utils.LyUrlConstant;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 平台支付：用平台余额支付订单，结果以 2101（成功）或 2102（失败）发给 handler
 */
public class LyPay {

	/**
	 * LyAlipay sends these same two codes, so one handler can serve both ways of paying.
	 */
	public static final int PAY_SUCCESS = 2101;
	public static final int PAY_FAILED = 2102;

	public static void pay(Activity activity, final Handler handler, String out_trade_no, String password) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("out_trade_no", out_trade_no));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("access_token", IlongSDK.getInstance().getToken()));
		params.add(new BasicNameValuePair("pack_key", IlongSDK.getSid()));
		String url = LyUrlConstant.BASE_URL + LyUrlConstant.BASE_OAUTH + LyUrlConstant.PAY_LYPAY;
		new LyHttpClient().post(url, params, new LyHttpCallBack() {
			@Override
			protected void onSuccess(String data) {
				super.onSuccess(data);
				// If the body is not JSON or has no errno, the exception is printed and errno
				// keeps its starting value of 0 for the comparison below.
				int errno = 0;
				try {
					errno = new JSONObject(data).getInt("errno");
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(errno == IlongCode.S2C_SUCCESS_CODE ? PAY_SUCCESS : PAY_FAILED);
			}

			@Override
			protected void onFailed(int errno, String errInfo) {
				super.onFailed(errno, errInfo);
				// errno and errInfo are dropped here, because the message carries only a what
				// code.
				handler.sendEmptyMessage(PAY_FAILED);
			}
		});
	}
}
