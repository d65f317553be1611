/*
 * Runs HTTP requests off the main thread. post and get wrap the URL, parameters and method in an
 * LyAsyncTask. Its doInBackground fetches the body through HttpUtils, and its onPostExecute, back
 * on the main thread, hands the body to the LyHttpCallBack.
 */
package com.rennotix.sdk.pay.utils;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LyHttpClient {

	/**
	 * Code for local failures: an empty response here, and JSON parse errors in LyPayOrder.
	 */
	public static final int ELSE_ERROR = 999;

	public LyHttpClient() {

	}

	public void post(String url, ArrayList<BasicNameValuePair> params,
			LyHttpCallBack callBack) {
		LyAsyncTask asyncTask = new LyAsyncTask(params, callBack, "POST");
		// Above Honeycomb the thread pool lets requests run in parallel, while plain execute would
		// queue them one at a time.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		} else {
			asyncTask.execute(url);
		}
	}

	public void get(String url, ArrayList<BasicNameValuePair> params,
			LyHttpCallBack callBack) {
		LyAsyncTask asyncTask = new LyAsyncTask(params, callBack, "GET");
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		} else {
			asyncTask.execute(url);
		}
	}

	protected class LyAsyncTask extends AsyncTask<String, Void, String> {

		private ArrayList<BasicNameValuePair> params;
		private LyHttpCallBack callBack;

		private String error = null;
		private String unknow_error = "unknow_error";

		private String method = "GET";

		public LyAsyncTask(ArrayList<BasicNameValuePair> params,
				LyHttpCallBack callBack, String method) {
			this.params = params;
			this.callBack = callBack;
			this.method = method;
		}

		@Override
		protected String doInBackground(String... arg0) {
			String url = arg0[0];
			String httpString = null;

			try {
				// Exceptions are caught so that the task returns null, which onPostExecute turns
				// into onFailed.
				httpString = HttpUtils.getHttpString(url, params, method);
			} catch (Exception e1) {
				e1.printStackTrace();
				error = e1.toString();
			}
			return httpString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (callBack != null) {
				// A null or empty body counts as a network failure; any other text, even a server
				// error reply, goes to onSuccess.
				if (TextUtils.isEmpty(result)) {
					callBack.onFailed(ELSE_ERROR, "网络异常，请稍后再试");
				} else {
					callBack.onSuccess(result);
				}
				error = null;
			}
		}

	}
}
