/*
 * Candle series for one quote parsed from JSON, holding kline type, weight, last old time and a
 * CandleLine.CandleLineBean list; getKey joins market and code through Stocks.getKey.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.velvono.common.KeyMark;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * kline数据集合
 **/

public class KlineDataSet implements Serializable, KeyMark{
    @SerializedName("code")
    public String code;
    @SerializedName("market")
    public int market;
    @SerializedName("klinetype")
    public int klineType;

    @SerializedName("weight")
    public int weight;
    @SerializedName("lastoldtime")
    public String lastOldTime;

    /**
     * klines and serverTime carry no annotation, so Gson binds them to JSON keys spelled exactly
     * like the field names.
     */
    public List<CandleLine.CandleLineBean> klines;

    public String serverTime;

    @Override
    public String getKey() {
        return Stocks.getKey(market, code);
    }
}
