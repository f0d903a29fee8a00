/*
 * Hands a JSONObjectWebSocketManager to any caller that holds an implementation.
 */
package com.cyvivio.app.main.market.feature.interfaces;

import com.velvono.http.JSONObjectWebSocketManager;

public interface IGetWebSocketManager {
    JSONObjectWebSocketManager getWebSocketManager();
}
