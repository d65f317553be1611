/*
 * Holds the server base addresses, the request paths and the table of numeric error codes that the
 * SDK receives from its account service, and turns an error code into a Chinese message.
 * paseError(String) parses a JSON reply, reads its errno and passes it to paseError(int).
 * paseError(int) shows the message as a short Toast over the application of IlongSDK's current
 * activity. getErrorInfo returns the same text without showing anything. All members are static,
 * so the only shared state is the constants.
 */
package com.global;

import android.widget.Toast;

import com.rennotix.sdk.IlongSDK;
import com.util.Logd;

import org.json.JSONObject;

public class Constant {

	/**
	 * Base for the JSON API: ActivityPhone posts to host plus USER_DETAIL.
	 */
	public static final String host = "https://account.gamevendor.example";
	/**
	 * Base for the pages shown in WebViews; the gift, bind-phone and password screens put it in
	 * front of their paths.
	 */
	public static final String host_com = "https://account.gamevendor-portal.example";

	
	public static final String URL_PWD_FORGET = "/home/user/retakepwd.html?noTitle=1";
	public static final String URL_GIFT = "/Sdk/Index/index";
	public static final String USER_PACK_INFO = "/Oauth/Pack/info";
	public static final String USER_ORDERS = "/Oauth/User/orders";
	/** 绑定手机号 */
	public static final String USER_PHONE = "/Oauth/User/phone";

	public static final String USER_DETAIL = "/Oauth/User/detail";
	
	
	/**
	 * Both page paths already carry a query string, so callers append the token with '&'; URL_GIFT
	 * has none, so ActivityGift starts its query with '?'.
	 */
	public static final String USER_BIND_HTML = "/index.php?s=/Home/User/bindPhone.html&t=sdk";
	public static final String USER_PASS_HTML = "/index.php?s=/Home/User/password.html&t=sdk";
	
	

	
	/**
	 * Both 200 and 0 count as success; paseError returns on either without logging or showing
	 * anything.
	 */
	private static final int ERRNO_SUCCESS = 200;
	private static final int ERRNO_SUCCESS_0 = 0;
	private static final int ERRNO_PARAM = 100;
	private static final int ERRNO_SIGN = 101;
	private static final int ERRNO_UNKOWN = 102;
	private static final int ERRNO_KEY_ERROR = 103;
	private static final int ERRNO_API_ERROR = 104;
	private static final int ERRNO_NO_USER = 300;
	private static final int ERRNO_PASSWORD_ERROR = 301;
	private static final int ERRNO_NO_ACTIVATE = 302;
	private static final int ERRNO_SESSION_ERROR = 303;
	private static final int ERRNO_SESSION_EXPIRED = 304;
	private static final int ERRNO_USER_EXIST = 305;
	private static final int ERRNO_USER_INVALID = 306;
	private static final int ERRNO_CODE_ERROR = 307;
	private static final int ERRNO_CODE_EXPIRED = 308;
	private static final int ERRNO_TOKEN_ERROR = 309;
	private static final int ERRNO_TOKEN_EXPIRED = 310;
	private static final int ERRNO_MOBILE_EXISTS = 311;
	/**
	 * Shares its message with ERRNO_USER_EXIST; the values need not be in order because only the
	 * switch cases use them.
	 */
	private static final int ERRNO_ACCOUNT_AREADY_EXIST = 320;
	private static final int ERRNO_SMSCODE_ERROR = 312;
	private static final int ERRNO_ORDER_ERROR = 401;
	private static final int ERRNO_PAY_PWD = 410;
    private static final int ERRNO_NO_MONEY = 411;
    private static final int ERRNO_ORDER_NO = 420;
    private static final int ERRNO_ORDER_INFO_MATCH = 421;
    private static final int ERRNO_ORDER_UNPAYED = 422;
    

    /**
     * Maps errno to a message with the switch, logs every non-success code, and shows a Toast only
     * when a message was found. Example: 301 gives the password-error text and a Toast; 999 falls
     * to default and leaves info empty, so it is logged but nothing is shown.
     */
    public static void paseError(int errno) {
        String info = "";
        switch (errno) {
        case ERRNO_SUCCESS_0:
        case ERRNO_SUCCESS:
            return;
        case ERRNO_PARAM:
            info = "参数错误";
            break;
        case ERRNO_SIGN:
            info = "签名不匹配";
            break;
        case ERRNO_UNKOWN:
            info = "未知错误";
            break;
        case ERRNO_KEY_ERROR:
            info = "app_key错误";
            break;
        case ERRNO_API_ERROR:
            info = "接口错误";
            break;
        case ERRNO_NO_USER:
            info = "用户不存在";
            break;
        case ERRNO_PASSWORD_ERROR:
            info = "密码错误";
            break;
        case ERRNO_NO_ACTIVATE:
            info = "用户未激活";
            break;
        case ERRNO_SESSION_ERROR:
            info = "SESSION错误";
            break;
        case ERRNO_SESSION_EXPIRED:
            info = "SESSION失效";
            break;
        case ERRNO_USER_EXIST:
            info = "账号已存在";
            break;
        case ERRNO_USER_INVALID:
            info = "用户名不合法";
            break;
        case ERRNO_CODE_ERROR:
            info = "auth_code错误或者不存在 不匹配";
            break;
        case ERRNO_CODE_EXPIRED:
            info = "auth_code过期失效";
            break;
        case ERRNO_TOKEN_ERROR:
            info = "access_token错误或者不存在不匹配";
            break;
        case ERRNO_TOKEN_EXPIRED:
            info = "access_token过期失效";
            break;
        case ERRNO_MOBILE_EXISTS:
            info = "用户已经绑定了手机号";
            break;
        case ERRNO_SMSCODE_ERROR:
            info = "手机验证码错误";
            break;
        case ERRNO_ACCOUNT_AREADY_EXIST:
            info = "账号已存在";
            break;
        case ERRNO_ORDER_ERROR:
            info = "订单生成错误";
            break;
        case ERRNO_PAY_PWD:
            info = "支付密码错误";
            break;
        case ERRNO_NO_MONEY:
            info = "余额不足";
            break;
        case ERRNO_ORDER_NO:
            info = "订单不存在";
            break;
        case ERRNO_ORDER_INFO_MATCH:
            info = "订单数据不匹配";
            break;
        case ERRNO_ORDER_UNPAYED:
            info = "订单未支付";
            break;
        // The 2000-series codes have no named constants and are known only here; getErrorInfo
        // returns an empty string for them.
        case 2000:
            info = "参数错误";
            break;
        case 2001:
            info = "签名错误";
            break;
        case 2002:
            info = "登录失败";
            break;
        case 2003:
            info = "内部登录失败";
            break;
        case 2005:
            info = "SESSION错误";
            break;
        case 2006:
            info = "订单获取错误";
            break;
        case 2007:
            info = "订单查询未支付";
            break;
        case 2008:
            info = "同步失败";
            break;
        default:
        	break;
        }
        // The Toast needs IlongSDK's activity; if getActivity returns null, the resulting
        // exception is caught and printed, so a failed Toast never reaches the caller.
        try {
            Logd.e("paseError", errno + "");
            if (null != info && info.length() > 0) {
                Toast.makeText(IlongSDK.getInstance().getActivity().getApplication(), info, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Reads errno from a JSON reply such as {"errno":304} and passes it on, which shows the
	 * session-expired text. Malformed JSON or a missing errno throws inside the try; the exception
	 * is printed and nothing is shown.
	 */
	public static void paseError(String json){
		try {
			JSONObject jsn = new JSONObject(json);
			int errno = jsn.getInt("errno");
			paseError(errno);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the message for a code without logging or showing it. Success codes, the 2000-series
	 * codes and unknown codes all give an empty string, so callers can test its length to decide
	 * whether there is anything to display.
	 */
	public static String getErrorInfo(int errno){
		String info = "";
		switch(errno){			
			case ERRNO_PARAM:
				info = "参数错误";
				break;
			case ERRNO_SIGN:
				info = "签名不匹配";
				break;
				
			case ERRNO_UNKOWN:
				info = "未知错误";
				break;	
			case ERRNO_KEY_ERROR:
				info = "app_key错误";
				break;	
			case ERRNO_API_ERROR:
				info = "接口错误";
				break;
				
			case ERRNO_NO_USER:
				info = "用户不存在";
				break;
			case ERRNO_PASSWORD_ERROR:
				info = "密码错误";
				break;
			case ERRNO_NO_ACTIVATE:
				info = "用户未激活";
				break;
			case ERRNO_SESSION_ERROR:
				info = "SESSION错误";
				break;
			case ERRNO_SESSION_EXPIRED:
				info = "SESSION失效";
				break;
			case ERRNO_USER_EXIST:
				info = "账号已存在";
				break;
			case ERRNO_USER_INVALID:
				info = "用户名不合法";
				break;
			case ERRNO_CODE_ERROR:
				info = "auth_code错误或者不存在 不匹配";
				break;
			case ERRNO_CODE_EXPIRED:
				info = "auth_code过期失效";
				break;
			case ERRNO_TOKEN_ERROR:
				info = "access_token错误或者不存在不匹配";
				break;
			case ERRNO_TOKEN_EXPIRED:
				info = "access_token过期失效";
				break;
			case ERRNO_MOBILE_EXISTS:
				info = "用户已经绑定了手机号";
				break;
			case ERRNO_SMSCODE_ERROR:
				info = "手机验证码错误";
				break;
			case ERRNO_ACCOUNT_AREADY_EXIST:
				info = "账号已存在";
				break;
			case ERRNO_ORDER_ERROR:
				info = "订单生成错误";
				break;
				
			case ERRNO_PAY_PWD:
				info = "支付密码错误";
				break;
			case ERRNO_NO_MONEY:
				info = "余额不足";
				break;
			case ERRNO_ORDER_NO:
				info = "订单不存在";
				break;
			case ERRNO_ORDER_INFO_MATCH:
				info = "订单数据不匹配";
				break;
			case ERRNO_ORDER_UNPAYED:
				info = "订单未支付";
				break;
			
			default:
				break;
		}
		return info;
	}
}
