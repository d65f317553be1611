package com.rennotix.sdk.abs;

import android.app.Activity;
import android.os.Bundle;

/**
 * 被游戏继承供使用平台接入
 * 
 */
public abstract class IlongGame {
	/**
	 * 初始化
	 * 
	 * @param activity
	 */
	public void init(Activity activity, IlongCallBack callBack) {
		
	}

	/**
	 * 登陆指令
	 */
	public void login(IlongCallBack callBack) {

	}

	/**
	 * 登出指令
	 */
	public void logout() {

	}

	/**
	 * 显示悬浮窗
	 * 
	 * @param activity
	 */
	public void showFloatView(Activity activity) {

	}

	/**
	 * 隐藏悬浮窗
	 * 
	 * @param activity
	 */
	public void hideFloatView(Activity activity) {

	}

	/**
	 * 退出指令
	 */
	public void exitSDK(Activity activity, IlongCallBack callBack) {
	}

	/**
	 * 支付指令
	 */
	public void pay(Activity activity, Bundle bundle, IlongCallBack callBack) {
	}

}
