/*
 * Always passes isSyncParse as true, so every response and error is handled on the background
 * path.
 */
package com.velvono.http;

/**
 * 在后台线程中处理回包与错误
 * 
 * */
public abstract class VolleySyncResponseListener extends VolleyResponseListener{
	
	public VolleySyncResponseListener(){
		super(true);
	}
}
