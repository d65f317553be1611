/*
 * Performs one HTTP request in the background with the URL given to execute and the constructor's
 * parameters and method, then delivers the response text to the callback.
 */
package com.rennotix.sdk.common;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.rennotix.sdk.net.NetCallBack;
import com.rennotix.sdk.utils.HttpUtils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ILongAsyncTask extends AsyncTask<String, Void, String> {
	private List<BasicNameValuePair> params;
	private String method;
	private NetCallBack netCallBack;


	public ILongAsyncTask(List<BasicNameValuePair> params, String method, NetCallBack netCallBack) {
		this.params = params;
		this.method = method;
		this.netCallBack = netCallBack;
	}

	@Override
	protected String doInBackground(String... arg0) {
		// Only the first execute argument is used; an empty URL leaves result null.
		String strUrl = arg0[0];
		String result = null;
		if (!TextUtils.isEmpty(strUrl)) {
			try {
				result = HttpUtils.getHttpString(strUrl, params, method);

			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
		}
		return result;

	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (netCallBack != null) {
			if (result != null) {
				netCallBack.onSuccess(result);
			}else{
				// A null result, from an empty URL or an exception, becomes a fixed JSON body with
				// errno 999 and is still sent through onSuccess.
				String error = "{\"data\": {\"code\": \"\"},\"errno\": 999,\"errinfo\":\"网络异常\"}";
				netCallBack.onSuccess(error);
			}
		}
	}
}
