/*
 * Carries two byte limits for a WebSocket connection, each 131072 bytes (128 × 1024) by default;
 * only the per-message limit can be read back, through its getter.
 */
package com.velvono.http.websocket;

/**
 * WebSocket连接的设置：单帧与单条消息的最大字节数。
 * okhttp只交出完整的消息，所以由WebSocketConnection检查的是单条消息的上限。
 */
public class WebSocketOptions {

    private int maxFramePayloadSize = 128 * 1024;

    private int maxMessagePayloadSize = 128 * 1024;

    public void setMaxFramePayloadSize(int size) {
        this.maxFramePayloadSize = size;
    }

    public int getMaxMessagePayloadSize() {
        return maxMessagePayloadSize;
    }

    public void setMaxMessagePayloadSize(int size) {
        this.maxMessagePayloadSize = size;
    }
}
