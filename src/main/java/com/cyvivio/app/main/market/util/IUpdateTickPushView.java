/*
 * Single-method listener contract, where each call hands over a batch of TickPush entries as a
 * list.
 */
package com.cyvivio.app.main.market.util;

import com.cyvivio.app.main.market.quotation.entity.TickPush;

import java.util.List;

/**
 * Receives the ticks (deals) pushed over the quote web socket.
 */
public interface IUpdateTickPushView {
    void updateTickPushList(List<TickPush> list);
}
