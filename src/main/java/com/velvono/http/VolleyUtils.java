/*
 * Holds one process-wide RequestQueue built on HurlStack with a TLS SSLContext, and maps Volley
 * error types onto ResponseListener codes. initRequestQueue must run before getRequestQueue, which
 * throws IllegalStateException until a queue exists. The queue is a static field, so calling
 * initRequestQueue again replaces it for all callers.
 */
package com.velvono.http;

import android.content.Context;

import hk.android.volley.AuthFailureError;
import hk.android.volley.BadURLError;
import hk.android.volley.NoConnectionError;
import hk.android.volley.ParseError;
import hk.android.volley.RequestQueue;
import hk.android.volley.ServerError;
import hk.android.volley.TimeoutError;
import hk.android.volley.VolleyError;
import hk.android.volley.toolbox.HurlStack;
import hk.android.volley.toolbox.Volley;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

/**
 * 
 * 在使用volley时初始化以及获取request queue，其中使用系统默认的证书校验。
 * 
 * */
public class VolleyUtils {
	
	private static RequestQueue mRequestQueue;

	public static void initRequestQueue(Context context) {
        try{
	    		SSLContext mSSLContext = SSLContext.getInstance("TLS");
	    		// Passing null key and trust managers tells SSLContext to use the platform's
	    		// default key and trust managers.
	    		mSSLContext.init(null, null, new SecureRandom());
	    		HurlStack stack = new HurlStack(null,mSSLContext.getSocketFactory());
	    		mRequestQueue = Volley.newRequestQueue(context,stack);
        }catch(Exception e){
        		e.printStackTrace();
        }
	}
	
	public static RequestQueue getRequestQueue(){
		if(mRequestQueue == null)throw new IllegalStateException("RequestQueue not initialized");
		return mRequestQueue;
	}
	
	/**
	 * The first matching error type decides the code; for example, a NoConnectionError gives
	 * -102022. Any other error uses the HTTP status, such as 404, when there is a network
	 * response, and ERR_RESPONSE (-1) when there is not.
	 */
	public static int getCodeBy(VolleyError error){
		int errorCode = ResponseListener.ERR_RESPONSE;
		if (error instanceof ServerError) {
	        errorCode = ResponseListener.ERR_SERVER;
	    } else if (error instanceof NoConnectionError) {
	        errorCode = ResponseListener.ERR_NO_CONNECTION;
	    } else if (error instanceof TimeoutError) {
	        errorCode = ResponseListener.ERR_TIMEOUT;
	    } else if (error instanceof BadURLError) {
	        errorCode = ResponseListener.ERR_BAD_URL;
	    } else if (error instanceof ParseError) {
	        errorCode = ResponseListener.ERR_PARSE;
	    } else if (error instanceof AuthFailureError) {
	        errorCode = ResponseListener.ERR_AUTH_FAILURE;
	    } else {
	        if(error.networkResponse!=null){
	        		errorCode = error.networkResponse.statusCode;
	        }
	    }
		return errorCode;
	}
}
