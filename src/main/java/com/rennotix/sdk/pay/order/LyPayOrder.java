/*
 * Requests a payment order from the server and reports the result through a callback. The
 * constructor keeps the order fields. getOrder builds form parameters, with a method chosen by the
 * order type, and posts them asynchronously through LyHttpClient. parseJson turns the reply into
 * either onPayOrderSuccess with the trade number or onFailed. The callback is held in a field that
 * both response paths read when the reply arrives, so a second getOrder call on the same instance
 * redirects replies still in flight to the newer callback.
 */
package com.rennotix.sdk.pay.order;

import com.rennotix.sdk.IlongCode;
import com.rennotix.sdk.IlongSDK;
import com.rennotix.sdk.pay.order.cb.LyPayOrderCallBack;
import com.rennotix.sdk.pay.utils.LyHttpCallBack;
import com.rennotix.sdk.pay.utils.LyHttpClient;
import com.rennotix.sdk.pay.utils.LyUrlConstant;
import com.util.Logd;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LyPayOrder {
	/**
	 * The order types map to the method parameter: 0 sends alipay, 1 sends upmp and 2 sends ten;
	 * any other value sends no method parameter at all.
	 */
	public static final int ORDER_ALIY = 0;
	public static final int ORDER_UPBANK = 1;
	public static final int ORDER_CF = 2;

	/**
	 * Set by each getOrder call and read only when a response arrives, not when the request is
	 * made.
	 */
	private LyPayOrderCallBack lyPayOrderCallBack;
	private String uid;
	private String amount;
	private String app_order_id;
	private String app_uid;
	private String notify_uri;
	private String product_name;
	private String product_id;
	private String app_username;
	private String access_token;

	/**
	 * The values are stored as given, with no checks or changes; they are read again on every
	 * getOrder call.
	 */
	public LyPayOrder(String uid, String amount, String app_order_id,
			String app_uid, String notify_uri, String product_name,
			String product_id, String app_username, String access_token) {
		this.uid = uid;
		this.amount = amount;
		this.app_order_id = app_order_id;
		this.app_uid = app_uid;
		this.notify_uri = notify_uri;
		this.product_name = product_name;
		this.product_id = product_id;
		this.app_username = app_username;
		this.access_token = access_token;
	}

	/**
	 * Builds the form list in a fixed order: method first when the type is known, then the nine
	 * order fields, then pack_key taken from IlongSDK.getSid() at call time. For example, type 1
	 * yields method=upmp, then uid, amount and so on, ending with pack_key.
	 */
	private ArrayList<BasicNameValuePair> getParams(String uid, String amount,
			String app_order_id, String app_uid, String notify_uri,
			String product_name, String product_id, String app_username,
			String access_token, int order_type) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair p_uid = new BasicNameValuePair("uid", uid);
		BasicNameValuePair p_amount = new BasicNameValuePair("amount", amount);
		BasicNameValuePair p_app_order_id = new BasicNameValuePair(
				"app_order_id", app_order_id);
		BasicNameValuePair p_app_uid = new BasicNameValuePair("app_uid",
				app_uid);
		BasicNameValuePair p_notify_uri = new BasicNameValuePair("notify_uri",
				notify_uri);
		BasicNameValuePair p_product_name = new BasicNameValuePair(
				"product_name", product_name);
		BasicNameValuePair p_product_id = new BasicNameValuePair("product_id",
				product_id);
		BasicNameValuePair p_app_username = new BasicNameValuePair(
				"app_username", app_username);
		BasicNameValuePair p_access_token = new BasicNameValuePair(
				"access_token", access_token);

		if (order_type == ORDER_ALIY) {
			params.add(new BasicNameValuePair("method", "alipay"));
		} else if (order_type == ORDER_UPBANK) {
			params.add(new BasicNameValuePair("method", "upmp"));
		} else if (order_type == ORDER_CF) {
			params.add(new BasicNameValuePair("method", "ten"));
		}

		params.add(p_uid);
		params.add(p_amount);
		params.add(p_app_order_id);
		params.add(p_app_uid);
		params.add(p_notify_uri);
		params.add(p_product_name);
		params.add(p_product_id);
		params.add(p_app_username);
		params.add(p_access_token);
		params.add(new BasicNameValuePair("pack_key", IlongSDK.getSid()));
		return params;
	}

	/**
	 * Returns at once; the outcome reaches the callback later through the anonymous
	 * LyHttpCallBack's onSuccess or onFailed.
	 */
	public void getOrder(int order_type,
			LyPayOrderCallBack lyPayOrderCallBack) {
		this.lyPayOrderCallBack = lyPayOrderCallBack;

		ArrayList<BasicNameValuePair> params = getParams(uid, amount, app_order_id,
				app_uid, notify_uri, product_name, product_id, app_username,
				access_token, order_type);

		LyHttpClient lyHttpClient = new LyHttpClient();
		System.out.println("请求订单的url：" + getUrl());
		Logd.d("order info", uid+", "+amount+", "+app_order_id+", app_uid:"+app_uid+", "+notify_uri+", "+product_name+", "+product_id+", "+app_username+", "+"***"+", "+order_type);
		// the access token is masked in the log
		StringBuilder paramsLog = new StringBuilder();
		for (BasicNameValuePair pair : params) {
			paramsLog.append(pair.getName()).append("=")
					.append("access_token".equals(pair.getName()) ? "***" : pair.getValue())
					.append(", ");
		}
		Logd.d("params", paramsLog.toString());
		// super.onSuccess runs the shared errno check and logging before parseJson parses the same
		// reply a second time.
		lyHttpClient.post(getUrl(), params, new LyHttpCallBack() {

			@Override
			protected void onSuccess(String data) {
				super.onSuccess(data);
				System.out.println("订单信息：" + data);
				// When no callback was given, the reply is only logged and never parsed.
				if (LyPayOrder.this.lyPayOrderCallBack != null) {
					LyPayOrder.this.parseJson(data);
				}
			}

			@Override
			protected void onFailed(int errno, String errInfo) {
				super.onFailed(errno, errInfo);
				if (LyPayOrder.this.lyPayOrderCallBack != null) {
					LyPayOrder.this.lyPayOrderCallBack.onFailed(errno, errInfo);
				}
			}

		});
	}

	/**
	 * Joins the base URL, Oauth/ and Pay/order into the order endpoint.
	 */
	private String getUrl() {
		return LyUrlConstant.BASE_URL + LyUrlConstant.BASE_OAUTH + LyUrlConstant.PAY_ORDER;
	}

	/**
	 * Expects an object with errno; on S2C_SUCCESS_CODE it reads data as a string, parses it again
	 * and takes out_trade_no from it; otherwise it passes errno and errinfo on.
	 */
	private void parseJson(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			int errno = jsonObject.getInt("errno");
			if (IlongCode.S2C_SUCCESS_CODE != errno) {
				String errInfo = jsonObject.getString("errinfo");
				lyPayOrderCallBack.onFailed(errno, errInfo);
			} else {
				String dataJson = jsonObject.getString("data");
				JSONObject json2 = new JSONObject(dataJson);
				String out_trade_no = json2.getString("out_trade_no");
				lyPayOrderCallBack.onPayOrderSuccess(out_trade_no);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			lyPayOrderCallBack.onFailed(LyHttpClient.ELSE_ERROR, "获取订单失败");
		}
	}
}
