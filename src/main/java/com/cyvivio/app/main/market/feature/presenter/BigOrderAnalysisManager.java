/*
 * A JSONObjectWebSocketManager bound to the big-order WebSocket path from APIConfig, using a
 * version the caller supplies.
 */
package com.cyvivio.app.main.market.feature.presenter;

import com.cyvivio.app.base.APIConfig;
import com.velvono.http.JSONObjectWebSocketManager;

public class BigOrderAnalysisManager extends JSONObjectWebSocketManager {
    public BigOrderAnalysisManager(String version) {
        super(version, APIConfig.getBigOrderServerWebSocketPath());
    }

    @Override
    protected String[] getStatusMessageKeys() {
        return new String[]{"Status","Msg"};
    }


}
