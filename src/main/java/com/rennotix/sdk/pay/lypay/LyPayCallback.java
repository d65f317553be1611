/*
 * Declares the two result hooks of a platform payment, each given the result text.
 */
package com.rennotix.sdk.pay.lypay;

public interface LyPayCallback {
	public void lyPaySuccess(String result);

	public void lyPayFailed(String result);
}
