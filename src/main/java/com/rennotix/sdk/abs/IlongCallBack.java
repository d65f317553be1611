/*
 * Single callback that receives an integer result code and a result string.
 */
package com.rennotix.sdk.abs;

/**
 * 登陆 支付回调函数
 */
public interface IlongCallBack {
	public void callBack(int code, String result);
}
