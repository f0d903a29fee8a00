/*
 * One chart point: a time key and its value, which holds either a close price or a computed net
 * flow.
 */
package com.cyvivio.app.main.market.hkstock.hkhs.presenter;

public final class FundFlowData {
    public double price;
    public String time;
}
