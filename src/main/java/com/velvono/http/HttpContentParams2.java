/*
 * Builds a form body from fields kept in a LinkedHashMap: put stores each value as text, and
 * build, get and toString all encode the current fields again on each call.
 */
package com.velvono.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单格式（application/x-www-form-urlencoded）的请求参数，按放入的顺序编码为“k1=v1&k2=v2”
 */
public class HttpContentParams2 {

    private final Map<String, String> params = new LinkedHashMap<>();

    public HttpContentParams2 put(String key, Object value) {
        // Null becomes an empty value, giving 'key='; putting a key a second time replaces its
        // value but keeps its first position.
        params.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    public String build() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Example: a=1 and b='x y' give 'a=1&b=x+y', since URLEncoder writes a space as '+'.
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    public String get() {
        return build();
    }

    @Override
    public String toString() {
        return build();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
