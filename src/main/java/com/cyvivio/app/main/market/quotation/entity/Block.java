/*
 * Block entry whose blockid, parentid and symcount JSON keys map onto camel-case fields through
 * Gson.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.google.gson.annotations.SerializedName;

public class Block {
    @SerializedName("blockid")
    public int blockId;
    public String name;
    @SerializedName("parentid")
    public int parentId;
    @SerializedName("symcount")
    public int symbolCount;
    public int type;
}
