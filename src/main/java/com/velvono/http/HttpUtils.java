/*
 * Every post overload and postJson2 lead into send, which wraps the body, content type and headers
 * in a JSONRequest, applies an optional retry policy and adds the request to the shared queue. The
 * same ResponseListener goes to the Request constructor and is also kept for deliverResponse.
 * JSONObject arguments become text first, and null becomes an empty body. Only postResult returns
 * the queued request, and uploadFile alone takes another route, through EncryptHttpUtils.
 */
package com.velvono.http;

import android.text.TextUtils;
import android.util.Pair;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import hk.android.volley.ParseError;
import hk.android.volley.Request;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经由VolleyUtils的RequestQueue发POST请求：String参数按表单提交，JSONObject参数按JSON提交。
 * 回包须为JSON对象，在主线程交给ResponseListener；网络或解析失败时交给onErrorResponse。
 */
public class HttpUtils {

    private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=utf-8";

    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    /**
     * Returns a new mutable map on each call, holding only an Accept header, so callers can add
     * their own entries.
     */
    public static Map<String, String> createDefaultHeaderMap() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", CONTENT_TYPE_JSON);
        return headers;
    }

    public static void post(String url, String params, ResponseListener listener) {
        // No headers and no retry policy; the string is sent as a form body exactly as given.
        post(url, params, null, null, listener);
    }

    public static void post(String url, String params, Map<String, String> headers, ResponseListener listener) {
        post(url, params, headers, null, listener);
    }

    public static void post(String url, String params, Map<String, String> headers, HttpOtherParams otherParams,
                            ResponseListener listener) {
        send(url, CONTENT_TYPE_FORM, params, headers, otherParams, listener);
    }

    public static void post(String url, JSONObject params, ResponseListener listener) {
        // Goes through postResult and drops the request it returns.
        postResult(url, params, listener);
    }

    public static void post(String url, JSONObject params, Map<String, String> headers, ResponseListener listener) {
        // JSON body with the caller's headers; this overload takes no retry policy.
        send(url, CONTENT_TYPE_JSON, toString(params), headers, null, listener);
    }

    /**
     * @return 已加入队列的请求，可用于cancel()
     */
    public static Request<JSONObject> postResult(String url, JSONObject params, ResponseListener listener) {
        return send(url, CONTENT_TYPE_JSON, toString(params), null, null, listener);
    }

    /**
     * The json text is sent as given, with no check that it is valid JSON.
     */
    public static void postJson2(String url, Map<String, String> headers, String json, ResponseListener listener) {
        send(url, CONTENT_TYPE_JSON, json, headers, null, listener);
    }

    /**
     * 以multipart表单上传文件，header为请求头，params为表单字段
     */
    public static void uploadFile(String url, File file, Map<String, String> header,
                                  List<Pair<String, String>> params, ResponseListener listener) {
        EncryptHttpUtils.uploadFile(url, file, header, params, listener);
    }

    private static Request<JSONObject> send(String url, String contentType, String body, Map<String, String> headers,
                                            HttpOtherParams otherParams, ResponseListener listener) {
        JSONRequest request = new JSONRequest(url, contentType, body, headers, listener);
        // Only a non-null policy replaces the request's own.
        if (otherParams != null && otherParams.getRetryPolicy() != null) {
            request.setRetryPolicy(otherParams.getRetryPolicy());
        }
        VolleyUtils.getRequestQueue().add(request);
        return request;
    }

    private static String toString(JSONObject params) {
        return params == null ? "" : params.toString();
    }

    private static final class JSONRequest extends Request<JSONObject> {

        private final ResponseListener mListener;
        private final String mContentType;
        private final String mBody;
        private final Map<String, String> mHeaders;

        JSONRequest(String url, String contentType, String body, Map<String, String> headers, ResponseListener listener) {
            super(Method.POST, url, listener);
            this.mListener = listener;
            this.mContentType = contentType;
            // A null body or header map becomes empty, so getBody and getHeaders never return
            // null.
            this.mBody = body == null ? "" : body;
            this.mHeaders = headers == null ? Collections.<String, String>emptyMap() : headers;
            // Caching is off, which matches the null cache entry given to Response.success below.
            setShouldCache(false);
        }

        @Override
        public String getBodyContentType() {
            return mContentType;
        }

        @Override
        public byte[] getBody() {
            // The body is always encoded as UTF-8, as both content types declare.
            return mBody.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public Map<String, String> getHeaders() {
            return mHeaders;
        }

        @Override
        protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header and defaults to utf-8.
                String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                // A blank reply parses to an empty JSONObject instead of failing; a JSON array or
                // other non-object text raises JSONException and becomes a ParseError.
                JSONObject json = TextUtils.isEmpty(text.trim()) ? new JSONObject() : new JSONObject(text);
                return com.android.volley.Response.success(json, null);
            } catch (UnsupportedEncodingException | JSONException e) {
                return com.android.volley.Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            // With no listener the parsed reply is dropped.
            if (mListener != null) {
                mListener.onResponse(response);
            }
        }
    }
}
