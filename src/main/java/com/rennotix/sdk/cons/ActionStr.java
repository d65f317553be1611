/*
 * Holds string constants naming the two login actions, normal and automatic.
 */
package com.rennotix.sdk.cons;

public class ActionStr {
	
	public static final String LOGIN_NORMAL = "login_normal";
	public static final String LOGIN_AUTO = "login_auto";

}
