/*
 * Logs method, URL and status code only after the response arrives, so calls that fail with an
 * IOException from proceed are not logged; that exception propagates unchanged.
 */
package com.velvono.http;

import com.velvono.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 打开LogUtils.CAN_PRINT_HTTP_REQ_RESP时打印请求地址与回包状态，请求与回包原样传递
 */
class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (LogUtils.CAN_PRINT_HTTP_REQ_RESP) {
            LogUtils.DEBUG.d("HttpUtils", request.method() + " " + request.url() + " >> " + response.code());
        }
        return response;
    }
}
