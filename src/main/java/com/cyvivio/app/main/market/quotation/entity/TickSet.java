/*
 * Groups one security's tick list for one day with reference prices read from JSON: previous
 * close, last hold and previous settle. getKey identifies the set by market and code through
 * Stocks.getKey, so it matches other records keyed the same way.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.cyvivio.app.main.market.quotation.Stocks;
import com.velvono.common.KeyMark;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TickSet implements KeyMark {

    @SerializedName("code")
    public String code;
    @SerializedName("day")
    public String day;
    @SerializedName("prevclose")
    public double prevClose;
    @SerializedName("lasthold")
    public double lastHold;
    @SerializedName("prevsettle")
    public double prevSettle;

    @SerializedName("market")
    public int market;

    public String serverTime;

    public List<Tick> ticks;

    @Override
    public String getKey() {
        return Stocks.getKey(market, code);
    }
}
