/*
 * Events that BasicWebSocketManager forwards from its connection; that class always passes
 * manualClose as false.
 */
package com.velvono.http.websocket.push;

/**
 * websocket异步处理
 */
public interface WebSocketCallback {


	void onOpen();

	void onMessage(String message);

	void onBinaryMessage(byte[] payload);

	void onRawTextMessage(byte[] payload);

	void onClose(int code, String reason, boolean manualClose);

	void onError(Exception ex);

}
