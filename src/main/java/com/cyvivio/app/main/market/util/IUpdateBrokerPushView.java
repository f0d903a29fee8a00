/*
 * Single-method listener contract that the web socket side calls with each pushed BrokerSet.
 */
package com.cyvivio.app.main.market.util;

import com.cyvivio.app.main.market.quotation.entity.BrokerSet;

/**
 * Receives the broker queue pushed over the quote web socket (Hong Kong stocks).
 */
public interface IUpdateBrokerPushView {
    void updateBrokerPush(BrokerSet push);
}
