/*
 * Default WebSocketCallback in which every event is only logged, so subclasses override just the
 * events they need. onBinaryMessage decodes the bytes with the platform charset for the log and
 * catches any failure, while onRawTextMessage logs without its payload.
 */
package com.velvono.http.websocket.push;

import com.velvono.util.LogUtils;

public abstract class WebSocketAdapter implements WebSocketCallback {

	private static final String TAG = "WebSocketAdapter";

	@Override
	public void onOpen() {
		LogUtils.DEBUG.i(TAG, "onOpen() >>");
	}

	@Override
	public void onMessage(String message) {
		LogUtils.DEBUG.i(TAG, "onMessage() >>" + message);
	}

	@Override
	public void onBinaryMessage(byte[] payload) {
		try {
			LogUtils.DEBUG.i(TAG, "onBinaryMessage() >>" + new String(payload));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onRawTextMessage(byte[] payload) {
		LogUtils.DEBUG.i(TAG, "onRawTextMessage() >>");
	}

	@Override
	public void onClose(int code, String reason, boolean manualClose) {
		LogUtils.DEBUG.e(TAG, "onClose >>" + code + ", " + reason + ", " + manualClose);
	}

	@Override
	public void onError(Exception ex) {
		LogUtils.DEBUG.e(TAG, "onError()", ex);
	}
}
