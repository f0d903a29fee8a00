/*
 * Contract for one connection: connect with a URI, a handler and options, send text, ask
 * isConnected, and disconnect; the two constants are the codes onClose receives for failures and
 * for oversized messages.
 */
package com.velvono.http.websocket;

/**
 * WebSocket连接。ConnectionHandler的回调都在主线程执行。
 */
public interface WebSocket {

    /**
     * 连接失败或异常断开时onClose的code（RFC 6455的1006）
     */
    int CLOSE_ABNORMAL = 1006;

    /**
     * 收到的消息超过WebSocketOptions的上限时关闭连接的code（RFC 6455的1009）
     */
    int CLOSE_TOO_BIG = 1009;

    interface ConnectionHandler {

        void onOpen();

        void onClose(int code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }

    void connect(String wsUri, ConnectionHandler handler, WebSocketOptions options);

    void disconnect();

    boolean isConnected();

    boolean sendTextMessage(String payload);
}
