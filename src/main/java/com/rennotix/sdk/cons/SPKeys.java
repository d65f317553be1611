package com.rennotix.sdk.cons;

/**
 * SharedPreferences的key常量
 */
public class SPKeys {
	/** 用户名 */
	public static final String USERNAME = "ilong_username";

	/** 密码 */
	public static final String PASSWORD = "ilong_password";

}
