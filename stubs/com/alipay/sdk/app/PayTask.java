/*
 * Stand-in for the Alipay client (billing is not rebuilt, and no Alipay app is here).
 * Every payment answers unpaid (resultStatus 6001) unless a test's own call to
 * answerPaid(true) makes it answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paid = false;

	public static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Answers at once with no payment screen, unlike Alipay's PayTask.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={" + (paid ? "9000" : "6001") + "};memo={};result={" + orderInfo + "}";
	}
}
