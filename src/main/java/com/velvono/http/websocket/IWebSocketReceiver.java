/*
 * Implementers get open and close without details, and each payload as JSON.
 */
package com.velvono.http.websocket;

import org.json.JSONObject;

/**
 * SimpleJSONObjectWebSocketManager的回调：连接打开、连接关闭、收到JSON回包
 */
public interface IWebSocketReceiver {

    void onOpen();

    void onClose();

    void onDataReceiver(JSONObject data);
}
