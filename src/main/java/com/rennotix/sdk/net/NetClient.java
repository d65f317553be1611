/*
 * Wraps ILongAsyncTask so callers can send GET or POST requests with name-value parameters and get
 * the answer through a NetCallBack. Each call creates a new task and keeps only the newest in the
 * field, so interruptTask can cancel only the last request started.
 */
package com.rennotix.sdk.net;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.rennotix.sdk.common.ILongAsyncTask;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 异步处理网络请求
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NetClient {

	private ILongAsyncTask task;

	public void excute(String url, List<BasicNameValuePair> params,
			String method, NetCallBack netCallBack) {

		task = new ILongAsyncTask(params, method, netCallBack);

		// Above Honeycomb the shared thread pool is used, so requests run in parallel instead of
		// one after another.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {

			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

		} else {

			task.execute(url);

		}

	}

	public void post(String url, List<BasicNameValuePair> params,
			NetCallBack netCallBack) {

		excute(url, params, "POST", netCallBack);

	}

	public void get(String url, List<BasicNameValuePair> params,
			NetCallBack netCallBack) {

		excute(url, params, "GET", netCallBack);

	}

	/**
	 * 中断任务
	 */
	public void interruptTask() {

		if (task != null && (!task.isCancelled())) {

			task.cancel(true);

			task = null;

		}

	}

}
