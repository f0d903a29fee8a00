/*
 * Describes one field type: an id, names and units in two variants, and a precision. Gson maps the
 * short JSON keys onto these fields.
 */
package com.cyvivio.app.main.market.feature.entity;

import com.google.gson.annotations.SerializedName;

public class FpsType {

    public int id;
    @SerializedName("sname") public String name;
    @SerializedName("tname") public String nameTw;
    // 精度
    public int dec;
    @SerializedName("unit") public String unit;
    @SerializedName("tUnit") public String unitTw;
}
