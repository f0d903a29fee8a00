/*
 * Owns at most one WebSocketConnection for an address and forwards its events to a single
 * WebSocketCallback. connect builds a fresh connection and handler only when there is none or the
 * current one is not connected, using the given length as both the frame and the message payload
 * limit. disconnectWebSocket closes the connection and then clears both references, so the next
 * connect starts over. Binary frames are passed on raw and are also decoded and delivered as text.
 */
package com.velvono.http.websocket.push;

import android.text.TextUtils;
import android.util.Log;

import com.velvono.http.websocket.WebSocket;
import com.velvono.http.websocket.WebSocketConnection;
import com.velvono.http.websocket.WebSocketOptions;

/**
 * websocket基本处理类
 */
public class BasicWebSocketManager {

    private WebSocketConnection webSocketConn;
    private String mAddress;
    private WebSocket.ConnectionHandler connectionHandler;
    private final WebSocketCallback mCallback;

    BasicWebSocketManager(String address, WebSocketCallback callback) {
        this.mAddress = address;
        this.mCallback = callback;
        // A null or empty address throws NullPointerException, which AbsBusinessManager.init
        // catches.
        if (TextUtils.isEmpty(this.mAddress)) {
            throw new NullPointerException("address is null");
        }
    }

    public void connect() {
        // Defaults to 128 * 1024 = 131072 bytes.
        connect(128 * 1024);
    }

    public void connect(int length) {
        // Does nothing while connected; a connection that was built but is no longer connected is
        // replaced by a new instance.
        if (webSocketConn == null || !webSocketConn.isConnected()) {
            try {
                webSocketConn = new WebSocketConnection();
                connectionHandler = new WebSocket.ConnectionHandler() {

                    @Override
                    public void onOpen() {
                        if (mCallback != null) {
                            mCallback.onOpen();
                        }
                    }

                    @Override
                    public void onClose(int code, String reason) {
                        if (mCallback != null) {
                            // Closes from the connection always report manualClose as false.
                            mCallback.onClose(code, reason, false);
                        }
                    }

                    @Override
                    public void onTextMessage(String payload) {
                        if (mCallback != null) {
                            mCallback.onMessage(payload);
                        }
                    }

                    @Override
                    public void onRawTextMessage(byte[] payload) {
                        if (mCallback != null) {
                            mCallback.onRawTextMessage(payload);
                        }
                    }

                    @Override
                    public void onBinaryMessage(byte[] payload) {
                        if (mCallback != null) {
                            mCallback.onBinaryMessage(payload);
                            try {
                                // Decoded with the platform default charset, so onMessage receives
                                // binary payloads as well as text frames.
                                String msg = new String(payload);
                                mCallback.onMessage(msg);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                };

                WebSocketOptions options = new WebSocketOptions();
                options.setMaxFramePayloadSize(length);
                options.setMaxMessagePayloadSize(length);

                webSocketConn.connect(mAddress, connectionHandler, options);
            } catch (Exception ex) {
                Log.e("BasicWebSocketManager", "", ex);
            }
        }
    }

    public final boolean sendTextMessage(String text) {
        if (webSocketConn != null && webSocketConn.isConnected()) {
            // Returns false without sending when there is no live connection.
            return webSocketConn.sendTextMessage(text);
        }
        return false;
    }

    void disconnectWebSocket() {
        try {
            if (webSocketConn != null) {
                webSocketConn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The references are cleared even if disconnect throws, so isConnected reports false
            // afterwards.
            webSocketConn = null;
            connectionHandler = null;
        }
    }

    boolean isConnected() {
        return webSocketConn != null && webSocketConn.isConnected();
    }

    WebSocketConnection getWebSocketConnection() {
        return webSocketConn;
    }

    public final void setAddress(String url) {
        // Empty values are ignored; the address is read only at the next connect.
        if (!TextUtils.isEmpty(url)) {
            this.mAddress = url;
        }
    }

}
