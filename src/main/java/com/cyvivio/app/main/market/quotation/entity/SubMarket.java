/*
 * A BigMarket that also carries the parent market code read from the parentMarketCode key.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.google.gson.annotations.SerializedName;

public 	class SubMarket extends BigMarket {

    @SerializedName("parentMarketCode")
    public String parentCode;
}
