/*
 * Reports VolleyResponseListener failures to a CallbackAdapter as an empty list plus a code and
 * message. Subclasses supply onSuccessCode and call empty when there is no data.
 */
package com.velvono.http;

import com.velvono.common.CallbackAdapter;

import java.lang.reflect.ParameterizedType;

/**
 * 将volley请求的结果转交给CallbackAdapter
 * 
 * */
public abstract class VolleyResponseAdapter<T> extends VolleyResponseListener{
	
	protected final CallbackAdapter<T> mCallback;
	
	protected VolleyResponseAdapter(CallbackAdapter<T> callback){
		this(callback,false);
	}
	
	protected VolleyResponseAdapter(CallbackAdapter<T> callback,boolean isSyncParse){
		super(isSyncParse);
		this.mCallback = callback;
	}

	@Override
	public void onErrorCode(int errCode, String message) {
		if(mCallback!=null){
			mCallback.callback(mCallback.createList(0), errCode, message);
		}
	}
	
	/**
	 * Reads the type argument of the concrete class's direct superclass. So it works only for a
	 * class written as extending VolleyResponseAdapter<Foo>, such as an anonymous subclass, where
	 * it returns Foo.class. Any other shape fails with a ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public Class<T> getTClass(){
		ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
		return (Class<T>) type.getActualTypeArguments()[0];
	}

	protected void empty(String message){
		if(mCallback!=null){
			mCallback.callback(mCallback.createList(0), ResponseListener.EMPTY, message);
		}
	}
}
