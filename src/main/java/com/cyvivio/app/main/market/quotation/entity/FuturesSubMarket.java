/*
 * Futures sub-market entry read from JSON; getKey combines the sub-market id, not parentMarketId,
 * with the trade code through Stocks.getKey.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.cyvivio.app.main.market.quotation.Stocks;
import com.velvono.common.KeyMark;
import com.google.gson.annotations.SerializedName;

public class FuturesSubMarket implements KeyMark{

    /**子市场代码**/
    @SerializedName("submarketid")
    public int marketId;
    /**所属市场**/
    @SerializedName("market")
    public int parentMarketId;
    /**交易代码**/
    @SerializedName("tradecode")
    public String code;
    /**子市场名称**/
    @SerializedName("submarketname")
    public String name;
    /**子市场名称繁体**/
    @SerializedName("submarkettname")
    public String tName;
    /**名称拼音**/
    @SerializedName("py")
    public String py;

    /**
     * Because parentMarketId is not passed, two entries under different parents with equal ids and
     * codes produce the same key.
     */
    @Override
    public String getKey() {
        return Stocks.getKey(marketId, code);
    }
}
