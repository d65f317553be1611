/*
 * Callback for a network result: a string on success or on failure.
 */
package com.rennotix.sdk.net;

public interface NetCallBack {
	public void onSuccess(String result);
	
	public void onFailed(String result);
	
	public static final int NETWORK_ERROR = 999;
}
