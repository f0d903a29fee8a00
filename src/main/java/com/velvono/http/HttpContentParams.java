/*
 * Collects request fields in one JSONObject; put returns this for chaining, and get hands out that
 * same live object.
 */
package com.velvono.http;

import com.velvono.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON格式的请求参数
 */
public class HttpContentParams {

    private final JSONObject params = new JSONObject();

    public HttpContentParams put(String key, Object value) {
        try {
            // org.json rejects a null key or a NaN or infinite number; that field is logged and
            // skipped, and the chain goes on.
            params.put(key, value);
        } catch (JSONException e) {
            LogUtils.ERROR.e("HttpContentParams", "参数" + key + "无效：" + value, e);
        }
        return this;
    }

    public JSONObject get() {
        return params;
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
