/*
 * Reads the 'data' array of a success result and maps it to a list of T through JsonUtil. An
 * absent or empty array is reported through empty, and a mapping failure through onErrorCode with
 * ERR_PARSE_EXCEPTION.
 */
package com.velvono.http;

import com.velvono.common.CallbackAdapter;
import com.velvono.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把回包中的result数组（VolleyResponseListener将其放在"data"下）解析为T的列表，交给CallbackAdapter。
 * 未给出T的类型时，由匿名子类的泛型参数得到（见getTClass）。
 */
public class JSONArrayVolleyResponseAdapter<T> extends VolleyResponseAdapter<T> {

	private final Class<T> mClass;

	public JSONArrayVolleyResponseAdapter(CallbackAdapter<T> callback) {
		this(callback, null);
	}

	public JSONArrayVolleyResponseAdapter(CallbackAdapter<T> callback, Class<T> clazz) {
		this(callback, clazz, false);
	}

	/**
	 * @param isSyncParse 为true时在后台线程中解析回包
	 */
	public JSONArrayVolleyResponseAdapter(CallbackAdapter<T> callback, boolean isSyncParse) {
		// Background parsing can be asked for only when the type is left to getTClass; the
		// constructor that takes a class always passes false.
		this(callback, null, isSyncParse);
	}

	private JSONArrayVolleyResponseAdapter(CallbackAdapter<T> callback, Class<T> clazz, boolean isSyncParse) {
		super(callback, isSyncParse);
		this.mClass = clazz;
	}

	@Override
	public void onSuccessCode(JSONObject result) {
		// With no callback the reply is ignored.
		if (mCallback == null) {
			return;
		}
		JSONArray data = result == null ? null : result.optJSONArray("data");
		if (data == null || data.length() == 0) {
			empty(getMessage());
			return;
		}
		try {
			List<T> list = JsonUtil.jsonToBeanList(data, mClass != null ? mClass : getTClass());
			mCallback.callback(list, SUCCESS, getMessage());
		} catch (Exception e) {
			// The reply message is kept, followed by '>>' and the exception's toString.
			onErrorCode(ERR_PARSE_EXCEPTION, getMessage() + ">>" + e);
		}
	}
}
