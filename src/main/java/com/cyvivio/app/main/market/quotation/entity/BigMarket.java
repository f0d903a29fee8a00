/*
 * Market entry read from JSON, with marketCode, marketName, twMarketName and orderNo renamed onto
 * shorter fields via SerializedName.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.google.gson.annotations.SerializedName;

public class BigMarket {
    @SerializedName("type")
    public int type;
    @SerializedName("marketCode")
    public String code;
    @SerializedName("marketName")
    public String name;
    @SerializedName("twMarketName")
    public String twname;
    @SerializedName("orderNo")
    public int order;
}
