/*
 * Passes Volley results to the ResponseListener hooks without looking inside the body. Any
 * non-null JSON goes whole to onSuccessCode, a null body goes to onErrorCode with ERR_RESPONSE,
 * and Volley errors are mapped to codes by VolleyUtils.getCodeBy.
 */
package com.velvono.http;

import android.util.Log;

import hk.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 不对Volley请求的回包做任何手脚，将网络请求返回的数据毫无保留的给予上层处理
 * 
 * */
public abstract class VolleyCompleteListener implements ResponseListener{
	
	protected Object tag;
	
	public VolleyCompleteListener(){}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("VolleyResponseListener", "", error);
		Log.e("VolleyResponseListener", "request take time: " + error.getNetworkTimeMs());
		int errorCode = VolleyUtils.getCodeBy(error);
		String errorMessage = error.toString();
		onErrorCode(errorCode, errorMessage);
	}

	@Override
	public void onResponse(JSONObject response) {
		if(response!=null){
			onSuccessCode(response);
		}else{
			onErrorCode(ResponseListener.ERR_RESPONSE, "response is null");
		}
	}

	public VolleyCompleteListener setTag(Object tag) {
		this.tag = tag;
		return this;
	}
	
	/**
	 * This class changes message and code only through their setters; the response paths leave
	 * them alone.
	 */
	private String message = "";
	
	private int code = SUCCESS;

	public final String getMessage() {
		return message;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	public final int getCode() {
		return code;
	}

	public final void setCode(int code) {
		this.code = code;
	}
}
