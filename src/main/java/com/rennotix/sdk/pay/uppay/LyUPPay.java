/*
 * Starts the UnionPay payment plugin for a transaction number from the given Activity, and starts
 * plugin installation when the plugin is missing.
 */
package com.rennotix.sdk.pay.uppay;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;

public class LyUPPay {
	// "00"为正式环境，"01"为测试环境
	public static final String UP_PRODUCT_MODE = "00";
	public static final String UP_TEST_MODE = "01";

	/**
	 * Fixed to production; nothing in this class switches it to UP_TEST_MODE.
	 */
	private String mMode = UP_PRODUCT_MODE;
	private Activity mContext;

	public LyUPPay(Activity mContext) {
		this.mContext = mContext;
	}

	public void pay(String tn) {
		/*************************************************
		 * 通过银联工具类启动支付插件
		 ************************************************/
		int ret = UPPayAssistEx.startPay(mContext, null, null, tn, mMode);

		// -1: 支付插件未安装，先安装插件
		if (ret == -1) {
			UPPayAssistEx.installUPPayPlugin(mContext);
		}
	}
}
