/*
 * Declares a new-account hook whose body returns at once, so calling it has no effect.
 */
package com.rennotix.sdk;

public class AccountControl {

	public void onNewAccount() {
		return;
	}

}
