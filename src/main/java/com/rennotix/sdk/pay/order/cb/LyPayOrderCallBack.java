/*
 * Receives an order result: the trade number on success, while failures use the inherited
 * onFailed.
 */
package com.rennotix.sdk.pay.order.cb;

import com.rennotix.sdk.pay.LyCallBack;

public interface LyPayOrderCallBack extends LyCallBack {
	
	/**
	 * 成功
	 * @param out_trade_no 商户订单号
	 */
	void onPayOrderSuccess(String out_trade_no);
}
