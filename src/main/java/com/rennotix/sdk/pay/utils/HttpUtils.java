/*
 * Sends one blocking HTTP request with Apache HttpClient: a GET with its parameters in the query
 * string, or a POST with a UTF-8 form body. getEntity does all the work. getStream and
 * getHttpString only unwrap the entity it returns and pass a null entity on as null, so callers
 * must treat null as a failed request.
 */
package com.rennotix.sdk.pay.utils;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	/**
	 * Milliseconds, used for both the connect and the socket read timeout.
	 */
	public final static int Time_out = 6000;

	/**
	 * EntityUtils.toString reads the whole body at once, so the entity's content cannot be read
	 * again after this.
	 */
	public static String entity2String(HttpEntity entity) throws Exception {
		if (entity != null) {
			return EntityUtils.toString(entity);
		}
		// A missing entity gives null, which LyAsyncTask reports as a network failure.
		return null;
	}

	/**
	 * The caller gets the live content stream and has to read and close it.
	 */
	private static InputStream toStream(HttpEntity entity) throws Exception {
		if (entity != null) {
			return entity.getContent();
		}
		return null;
	}

	public static InputStream getStream(String url,
			ArrayList<BasicNameValuePair> params, String method)
			throws Exception {
		HttpEntity entity = getEntity(url, params, method);
		return toStream(entity);
	}

	public static String getHttpString(String url,
			ArrayList<BasicNameValuePair> params, String method) throws Exception {
		HttpEntity entity = getEntity(url, params, method);
		return entity2String(entity);
	}

	/**
	 * Returns null when the method is empty or the status is not 200.
	 */
	public static HttpEntity getEntity(String url,
			ArrayList<BasicNameValuePair> params, String method) throws Exception {
		HttpEntity res = null;
		// A new client is built for every call, so no cookies or connections are shared between
		// requests.
		HttpClient httpClient = new DefaultHttpClient();
		// 设置超时时间
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				Time_out);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, Time_out);
		HttpUriRequest httpRequest = null;
		// Checked after the client is built, so an empty method returns null without sending
		// anything.
		if (TextUtils.isEmpty(method)) {
			return res;
		}
		// Matching ignores case: "post" becomes "POST" here and takes the POST branch.
		method = method.toUpperCase();
		if (TextUtils.equals("GET", method)) {
			StringBuffer sbUrl = new StringBuffer(url);
			if (params != null && params.size() > 0) {
				
				sbUrl.append("?");
				
				for (BasicNameValuePair pair : params) {
					String key = pair.getName();
					String value = pair.getValue();
					// Keys and values are encoded separately, so "a&b" becomes "a%26b" and a space
					// becomes "+", and each pair stays intact.
					sbUrl.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&");
				}
				// Drops the trailing '&': pairs a=1 and b=2 give url?a=1&b=2.
				sbUrl.deleteCharAt(sbUrl.length() - 1);
			}
			System.out.println("get-url:"+ sbUrl.toString());
			httpRequest = new HttpGet(sbUrl.toString());
		} else if (TextUtils.equals("POST", method)) {

			httpRequest = new HttpPost(url);
			// With no params the POST goes out with no body.
			if (params != null && params.size() > 0) {
				// UrlEncodedFormEntity encodes the pairs as UTF-8 and sets the form content type
				// on the request.
				HttpEntity httpentity = new UrlEncodedFormEntity(params,
						"UTF-8");
				((HttpPost) httpRequest).setEntity(httpentity);
			}
		}
		// Timeouts and network errors throw from here to the caller, as the method's throws clause
		// allows; they do not produce null.
		HttpResponse httpResp = httpClient.execute(httpRequest);
		// Any status other than 200 yields null, so the body of an error reply is discarded.
		if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			// On a 200 reply the client is left open, because the caller still reads the body
			// through the returned entity.
			res = httpResp.getEntity();
		} else {
			httpClient.getConnectionManager().shutdown();
		}
		return res;
	}
}
