/*
 * Reports a failure as an integer error number plus message text.
 */
package com.rennotix.sdk.pay;

public interface LyCallBack {
	
	public void onFailed(int errno,String errInfo);
}
