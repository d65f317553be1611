/*
 * Holds the pieces of server addresses that callers join into endpoints. Most entries are relative
 * paths, so the order endpoint is BASE_URL + BASE_OAUTH + PAY_ORDER.
 */
package com.rennotix.sdk.pay.utils;

public class LyUrlConstant {
	public static final String BASE_URL = "https://account.paysdk.example/";
	public static final String BASE_OAUTH = "Oauth/";
	
	
	public static final String ACCESS_TOKEN = "Game/access_token";
	public static final String OAUTH_CODE = "Game/auth_code";
	public static final String DO_REGIST = "Game/doRegister";
	
	public static final String PAY_ORDER = "Pay/order";
	public static final String PAY_LYPAY = "Pay/lypay";
	/**
	 * Only CFT_URL is a full address; PAY_RECORD already includes Oauth/ but not BASE_URL.
	 */
	public static final String CFT_URL = BASE_URL + BASE_OAUTH + "Pay/confirm";
	public static final String PAY_RECORD = BASE_OAUTH + "User/orders";

	public static final String USER_ME = "User/me";

}
