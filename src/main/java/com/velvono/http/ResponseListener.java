/*
 * Callback contract for a Volley JSON request. It combines Volley's success and error listeners
 * with the two outcome hooks that implementations route to, and defines the shared result codes.
 */
package com.velvono.http;

import hk.android.volley.Response;

import org.json.JSONObject;

/**
 * @Description: http请求每个接口对应的响应监听类
 * 
 */
public interface ResponseListener extends Response.Listener<JSONObject>, Response.ErrorListener {

	/**
	 * 接口返回的结果成功，此处是将该结果的JSONObject对象给予使用方
	 * 
	 * @param obj
	 *            后台返回结果中的"result"字段
	 * */
	public abstract void onSuccessCode(JSONObject obj);

	/**
	 * 接口返回的结果失败，此处是将请求结果的错误码给予使用方
	 * 
	 * @param errCode
	 *            错误码
	 * @param message
	 *            对应错误的说明
	 * */
	public abstract void onErrorCode(int errCode, String message);

	/**
	 * VolleyResponseListener compares the reply's "code" field against this value.
	 */
	public static final int SUCCESS = 0;

	public static final String SUCCESS_MSG = "Success";

	/**
	 * VolleyUtils.getCodeBy produces the -102021 to -102026 codes from the Volley error subclass.
	 */
	public static final int ERR_PARSE_EXCEPTION = -102027;

	public static final int ERR_SERVER = -102026;

	public static final int ERR_AUTH_FAILURE = -102025;

	public static final int ERR_PARSE = -102024;

	public static final int ERR_TIMEOUT = -102023;

	public static final int ERR_NO_CONNECTION = -102022;

	public static final int ERR_BAD_URL = -102021;

	/**
	 * Used when a Volley error has no network response, and for a null body in
	 * VolleyCompleteListener.
	 */
	public static final int ERR_RESPONSE = -1;

	public static final int ERROR = -2018;

	public static final String ERROR_MSG = "error parse";

	/**
	 * VolleyResponseAdapter.empty passes this code along with an empty list.
	 */
	public static final int EMPTY = 2018;

	public static final String EMPTY_MSG = "empty data";
}
