/*
 * Volley's DefaultRetryPolicy unchanged: (5000, 2, 1f) lets the attempts time out after 5000,
 * 10000, then 20000 ms.
 */
package com.velvono.http;

import com.android.volley.DefaultRetryPolicy;

/**
 * 请求的超时与重试：超时毫秒数、最多重试次数、每次重试超时的增长倍数
 */
public class HttpRetryPolicy extends DefaultRetryPolicy {

    public HttpRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        super(timeoutMs, maxRetries, backoffMultiplier);
    }
}
