/*
 * Reports the result of an asynchronous token request: the token, or an error message.
 */
package com.rennotix.sdk.abs;

public interface GetTokenCallback {
	public void onSuccess(String token);
	public void onFailed(String error);
}
