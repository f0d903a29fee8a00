/*
 * A tick record that also carries its security code and market id from JSON.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.google.gson.annotations.SerializedName;

public class TickPush extends Tick {

    @SerializedName("code")
    public String code;

    @SerializedName("market")
    public int marketId;

}
