/*
 * Base response handler whose default methods only inspect and log; subclasses override them and
 * call super. onSuccess passes errno to Constant.paseError and logs the body when errno is neither
 * S2C_SUCCESS_CODE nor 0; a body that cannot be parsed is logged, not thrown.
 */
package com.rennotix.sdk.pay.utils;

import com.global.Constant;
import com.rennotix.sdk.IlongCode;
import com.util.Logd;

import org.json.JSONObject;

public abstract class LyHttpCallBack {
	
	protected void onSuccess(String data){
		try {
			JSONObject json = new JSONObject(data);
			int errno = json.getInt("errno");
			Constant.paseError(errno);
			if (errno != IlongCode.S2C_SUCCESS_CODE && errno != 0) {
				Logd.d("data", data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logd.i("onsuccess", data);
		}
		
	}
	
	protected void onFailed(int errno, String errInfo){
		Logd.d("errInfo", "errno:"+errno+", errInfo:"+errInfo);
	}
}
