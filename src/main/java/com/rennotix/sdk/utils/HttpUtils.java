/*
 * Sends one HTTP request per call with Apache HttpClient and returns the body of a 200 reply as an
 * entity, a stream or a String. getEntity builds a new client with both timeouts set. It turns the
 * pair list into a query string for GET or a form body for POST, executes the request, and keeps
 * the entity only when the status is 200. getStream and getHttpString only unwrap that entity and
 * pass a null on unchanged, so null means nothing was sent or the status was not 200.
 */
package com.rennotix.sdk.utils;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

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
     * getEntity uses this one value for both the connect timeout and the socket read timeout.
     */
    public static final int Time_out = 6000;

    public static String entity2String(HttpEntity httpEntity)
            throws Exception {
        // Null comes back whenever getEntity found no 200 response.
        if (httpEntity != null) {
            // Reads the whole body into a String, using the charset named in the reply's content
            // type when it gives one.
            return EntityUtils.toString(httpEntity);
        }
        return null;
    }

    /**
     * The caller owns the returned stream and must close it.
     */
    private static InputStream toStream(HttpEntity httpEntity) throws Exception {
        if (httpEntity != null) {
            return httpEntity.getContent();
        }
        return null;
    }

    /**
     * @param url       请求地址
     * @param pairList  请求参数
     * @param method    请求方式
     */
    public static InputStream getStream(String url, ArrayList<BasicNameValuePair> pairList, String method) throws Exception {

        // The parameter here is an ArrayList, but getEntity accepts any List, so the same pairs
        // work with either entry point.
        HttpEntity httpEntity = getEntity(url, pairList, method);

        return toStream(httpEntity);
    }

    /**
     * @param url       请求地址
     * @param pairList  请求参数
     * @param method    请求方式
     */
    public static String getHttpString(String url, List<BasicNameValuePair> pairList, String method) throws Exception {
        // Returns the full body text, or null when no request was sent or the status was not 200;
        // network errors and timeouts throw instead.
        HttpEntity httpEntity = getEntity(url, pairList, method);
        return entity2String(httpEntity);
    }


    public static HttpEntity getEntity(String url, List<BasicNameValuePair> pairList, String method) throws Exception {
        // A new client for every call means no cookies or pooled connections carry over between
        // requests.
        HttpClient httpClient = new DefaultHttpClient();

        // The value is in milliseconds, so connect and read each wait at most 6 seconds.
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, Time_out);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, Time_out);


        HttpUriRequest request = null;
        HttpEntity entity = null; // 返回实体

        // An empty method returns null without sending any request.
        if (TextUtils.isEmpty(method)) {
            return entity;
        }

        // Upper-casing lets "get" or "Post" match the same branches.
        method = method.toUpperCase();

        if (TextUtils.equals("GET", method)) {
            /**
             * GET 方式使用URL传递参数的信息
             */
            StringBuffer buffer = new StringBuffer(url);
            // With no pairs the URL is used as given, without a trailing '?'.
            if (pairList != null && pairList.size() > 0) {
                buffer.append("?");
                for (BasicNameValuePair pair : pairList) {
                    String key = pair.getName();
                    String value = pair.getValue();
                    // A password such as "pa&ss=1" is sent as "pa%26ss%3D1", so it cannot break
                    // into extra pairs; a space becomes "+".
                    buffer.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&");
                }
                // Drops the trailing '&' left by the loop, e.g. url "a" with x=1, y=2 gives
                // "a?x=1&y=2".
                buffer.deleteCharAt(buffer.length() - 1);
            }
            System.out.println("get-url:" + buffer.toString());
            request = new HttpGet(buffer.toString());
        } else if (TextUtils.equals("POST", method)) {
            /**
             * POST 方式使用表单传递参数信息
             */
            request = new HttpPost(url);
            if (pairList != null && pairList.size() > 0) {
                // Parameters are sent as a UTF-8 form body; an empty list sends no body.
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(pairList, "UTF-8");
                ((HttpPost) request).setEntity(formEntity);
            }
        }

        // Timeouts and network errors throw from here rather than returning null.
        HttpResponse response = httpClient.execute(request);
        // Any status other than 200 leaves the entity null, so callers get null instead of an
        // error body.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            // The client stays open on 200, because the returned entity still reads from its
            // connection.
            entity = response.getEntity();
        } else {
            httpClient.getConnectionManager().shutdown();
        }

        return entity;
    }

}
