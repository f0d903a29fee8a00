/*
 * Maps the whole result object, not a field inside it, to one T and delivers it as a one-element
 * list built by the callback's createList.
 */
package com.velvono.http;

import com.velvono.common.CallbackAdapter;
import com.velvono.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 把回包中的result对象解析为一个T，交给CallbackAdapter。
 * 未给出T的类型时，由匿名子类的泛型参数得到（见getTClass）。
 */
public class JSONObjectVolleyResponseAdapter<T> extends VolleyResponseAdapter<T> {

	private final Class<T> mClass;

	public JSONObjectVolleyResponseAdapter(CallbackAdapter<T> callback) {
		this(callback, null);
	}

	/**
	 * Unlike the array adapter, this class offers no background-parse option.
	 */
	public JSONObjectVolleyResponseAdapter(CallbackAdapter<T> callback, Class<T> clazz) {
		super(callback);
		this.mClass = clazz;
	}

	@Override
	public void onSuccessCode(JSONObject result) {
		if (mCallback == null) {
			return;
		}
		// A null or key-less result counts as empty rather than as a bean with default fields.
		if (result == null || result.length() == 0) {
			empty(getMessage());
			return;
		}
		try {
			T bean = JsonUtil.jsonToBean(result.toString(), mClass != null ? mClass : getTClass());
			List<T> list = mCallback.createList(1);
			list.add(bean);
			mCallback.callback(list, SUCCESS, getMessage());
		} catch (Exception e) {
			onErrorCode(ERR_PARSE_EXCEPTION, getMessage() + ">>" + e);
		}
	}
}
