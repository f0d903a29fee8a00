/*
 * Wraps one HttpRetryPolicy; HttpUtils applies it only when both this object and the policy are
 * non-null.
 */
package com.velvono.http;

/**
 * 请求的其他设置，目前为超时与重试
 */
public class HttpOtherParams {

    private final HttpRetryPolicy retryPolicy;

    public HttpOtherParams(HttpRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public HttpRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }
}
