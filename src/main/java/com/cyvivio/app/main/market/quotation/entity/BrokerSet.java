/*
 * Buy and sell broker queues for one quote, each side a list of levelled broker groups with a
 * count and a validity flag mapped from JSON; getKey joins market and code through Stocks.getKey.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.cyvivio.app.main.market.quotation.Stocks;
import com.velvono.common.KeyMark;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class BrokerSet implements KeyMark{

    public String time;
    public int market;
    public String code;
    // 有效买卖经纪档位
    public int size;

    // 买有效档位
    @SerializedName("buycount")
    public int buyCount;
    @SerializedName("buyvalid")
    public boolean buyValid;
    @SerializedName("buy")
    public List<BrokerList> buyList;

    // 卖有效档位
    @SerializedName("sellcount")
    public int sellCount;
    @SerializedName("sellvalid")
    public boolean sellValid;
    @SerializedName("sell")
    public List<BrokerList> sellList;

    @Override
    public String getKey() {
        return Stocks.getKey(market, code);
    }
}
