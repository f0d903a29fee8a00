/*
 * Unwraps a server reply of the form {code, message, result}. It reads the code through
 * analyzeCode, stores the message, normalizes result into a JSONObject, and then calls
 * onSuccessCode when the code is 0 and onErrorCode otherwise. Volley errors are mapped by
 * VolleyUtils.getCodeBy. When isSyncParse is true, both paths run inside
 * ThreadUtils.doSyncInBackground, so the hooks are not called directly from onResponse or
 * onErrorResponse.
 */
package com.velvono.http;

import android.text.TextUtils;
import android.util.Log;

import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;

import hk.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VolleyResponseListener implements ResponseListener {

	protected Object tag;

	private final boolean isSyncParse;

	public VolleyResponseListener() {
		this(false);
	}

	/**
	 * @param isSyncParse 为true时在后台线程中处理回包与错误
	 * */
	public VolleyResponseListener(boolean isSyncParse) {
		this.isSyncParse = isSyncParse;
	}

	@Override
	public void onErrorResponse(final VolleyError error) {
		Log.e("VolleyResponseListener", "", error);
		Log.e("VolleyResponseListener", "request take time: " + error.getNetworkTimeMs());
		if (isSyncParse) {
			// The mapping and the callback both run inside the background task.
			ThreadUtils.doSyncInBackground(() -> doError(VolleyUtils.getCodeBy(error), error.toString()));
			return;
		}
		doError(VolleyUtils.getCodeBy(error), error.toString());
	}

	@Override
	public void onResponse(final JSONObject response) {
		if (isSyncParse) {
			ThreadUtils.doSyncInBackground(() -> doResponse(response));
			return;
		}
		doResponse(response);
	}

	public VolleyResponseListener setTag(Object tag) {
		this.tag = tag;
		return this;
	}

	private String message = "";

	private int code = SUCCESS;

	public final String getMessage() {
		return message;
	}

	private void doResponse(JSONObject response) {
		// A null reply triggers no callback at all.
		if (response != null) {
			int code = analyzeCode(response);
			// The message is stored even when the reply succeeds. Here a missing field becomes "",
			// while the error call below uses "load failed." instead.
			message = response.optString("message");//通讯错误对应的提示信息
			this.code = code;
			// The result is normalized before branching, so it is built even for error replies,
			// where it is not passed on.
			JSONObject result = analyzeResponseForResult(response);
			if (code == SUCCESS) {
				onSuccessCode(result);
			} else {
				onErrorCode(code, response.optString("message", "load failed."));
			}
		}
	}

	private void doError(int errorCode, String errorMsg) {
		onErrorCode(errorCode, errorMsg);
	}

	/**
	 * Subclasses can override this to read another key. A missing or non-numeric "code" gives -1,
	 * which sends the reply to onErrorCode.
	 */
	protected int analyzeCode(JSONObject response) {
		return response.optInt("code", -1);// -1表示出现异常
	}

	/**
	 * 处理result中的内容
	 */
	protected JSONObject analyzeResponseForResult(JSONObject response) {
		JSONObject result = response.optJSONObject("result");
		if (result == null) {
			result = analyzeResponse(response);
		}
		return result;
	}

	/**
	 * An array is wrapped as {"data": array}; for example "result":[1,2] becomes {"data":[1,2]}.
	 * If building it throws, the error is logged and an empty object is returned.
	 */
	private JSONObject analyzeResponse(JSONObject response) {
		try {
			JSONObject result = new JSONObject();
			JSONArray data = response.optJSONArray("result");
			if (data == null) {
				//如果是其他类型的，则重新封包
				result = handleOtherObjectType(response);
			} else {
				result.put("data", data);
			}
			return result;
		} catch (Exception e) {
			LogUtils.ERROR.e(getClass().getSimpleName(), "解析response异常>>" + e.toString());
		}
		return new JSONObject();
	}

	/**
	 * 重新封包
	 * */
	private JSONObject handleOtherObjectType(JSONObject response) {
		String resultValue = response.optString("result");
		if (!TextUtils.isEmpty(resultValue)) {
			JSONObject result = new JSONObject();
			JSONArray array = new JSONArray();
			array.put(resultValue);
			try {
				result.put("data", array);
			} catch (Exception e) {
				LogUtils.ERROR.e(getClass().getSimpleName(), "重新封包异常>>" + e.toString());
			}
			return result;
		}
		return new JSONObject();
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
