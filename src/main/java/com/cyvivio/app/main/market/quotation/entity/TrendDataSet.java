/*
 * Holds the time-share points of one security for one trade day, together with previous close and
 * previous settle from JSON, a request id and a server time. getKey identifies the set by market
 * and code through Stocks.getKey.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.cyvivio.app.main.market.quotation.Stocks;
import com.velvono.common.KeyMark;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrendDataSet implements KeyMark {

    @SerializedName("code")
    public String code;
    @SerializedName("day")
    public String day;
    @SerializedName("market")
    public int market;
    @SerializedName("prevclose")
    public double prevClose;
    @SerializedName("prevsettle")
    public double prevSettle;

    public int reqId;
    public String serverTime;

    public List<TrendData> trends;

    @Override
    public String getKey() {
        return Stocks.getKey(market, code);
    }
}
