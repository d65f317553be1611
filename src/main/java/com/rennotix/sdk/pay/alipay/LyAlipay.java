/*
 * Builds a quoted key=value order string and runs PayTask on a worker thread. It reduces the reply
 * to its resultStatus and reports only LyPay's success or failure code to the handler.
 */
package com.rennotix.sdk.pay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.rennotix.sdk.pay.lypay.LyPay;

/**
 * 支付宝支付：结果以 2101（成功）或 2102（失败）发给 handler
 */
public class LyAlipay {

	/**
	 * Only this status counts as paid; any other status, or a reply with none, is sent as a
	 * failure.
	 */
	private static final String RESULT_PAID = "9000";

	private Activity mActivity;
	private Handler mHandler;

	public LyAlipay(Activity activity, Handler handler) {
		this.mActivity = activity;
		this.mHandler = handler;
	}

	public void pay(String out_trade_no, String subject, String body, String total_fee) {
		final String orderInfo = "out_trade_no=\"" + out_trade_no + "\"&subject=\"" + subject
				+ "\"&body=\"" + body + "\"&total_fee=\"" + total_fee + "\"";
		// The payment call runs on its own thread, and its outcome reaches the caller only as a
		// handler message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(mActivity).pay(orderInfo, true);
				mHandler.sendEmptyMessage(RESULT_PAID.equals(getResultStatus(result))
						? LyPay.PAY_SUCCESS : LyPay.PAY_FAILED);
			}
		}).start();
	}

	/**
	 * 从 resultStatus={9000};memo={...};result={...} 中取出 resultStatus
	 */
	private static String getResultStatus(String result) {
		// For "resultStatus={123};memo={}" the split gives "resultStatus={123}" and this returns
		// "123". A null reply or no matching item gives the empty string, which counts as a
		// failure.
		if (result != null) {
			for (String item : result.split(";")) {
				if (item.startsWith("resultStatus={") && item.endsWith("}")) {
					return item.substring("resultStatus={".length(), item.length() - 1);
				}
			}
		}
		return "";
	}
}
