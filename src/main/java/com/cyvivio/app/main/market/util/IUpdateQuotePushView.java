/*
 * Single-method listener contract, where one call hands over a whole batch of pushed Symbol quotes
 * as a list.
 */
package com.cyvivio.app.main.market.util;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.List;

/**
 * Receives the quotes pushed over the quote web socket.
 */
public interface IUpdateQuotePushView {
    void updatePushList(List<Symbol> pushList);
}
