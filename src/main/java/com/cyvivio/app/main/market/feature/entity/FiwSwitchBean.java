package com.cyvivio.app.main.market.feature.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 可用开关.
 */
public final class FiwSwitchBean {

    /**
     * 报警方式
     */
    @SerializedName("waringMethod")
    public int warningMethod;
    /**
     * 预警声音
     */
    @SerializedName("warningTone")
    public int warningTone;
    /**
     * 手机报警声音
     */
    @SerializedName("enableMobileTone")
    public int enableMobileTone;

}
