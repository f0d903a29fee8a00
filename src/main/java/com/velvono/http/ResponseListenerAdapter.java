/*
 * Passes a request's reply or Volley error unchanged to the wrapped ResponseListener and does
 * nothing when that listener is null. Only code in this package can create or call it.
 */
package com.velvono.http;

import hk.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 将请求的回包与错误转交给ResponseListener
 * 
 * */
public class ResponseListenerAdapter{
	
	private static final String DEBUG_TAG = "HttpUtils>>ResponseListenerAdapter";
	private final ResponseListener mListener;
	
	ResponseListenerAdapter(ResponseListener listener){
		this.mListener = listener;
	}
	
	void response(String url,String tag,JSONObject response){
		if(null!=mListener){
			mListener.onResponse(response);
		}
	}
	
	void error(String url,VolleyError error,String additionalInfo){
		if(null!=mListener){
			mListener.onErrorResponse(error);
		}
	}

}
