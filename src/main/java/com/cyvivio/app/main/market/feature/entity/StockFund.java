/*
 * Holds a stock's fund-flow figures as Gson maps them from capitalised JSON keys. They cover buy,
 * sell and net amounts by order size (Small, Mid, Big, ExBig), net proportions, net totals, and a
 * time. Stock identity comes from BaseStock. There is no logic here; every value is a plain field
 * filled straight from JSON.
 */
package com.cyvivio.app.main.market.feature.entity;

import com.cyvivio.app.entity.BaseStock;
import com.google.gson.annotations.SerializedName;

public class StockFund extends BaseStock {

    /**
     * The overall net amount; nothing here computes it from the per-size net fields.
     */
    @SerializedName("AllNetAmount")
    public double allNetAmount;
    /**
     * 小单流入资金
     */
    @SerializedName("SmallBuyAmount")
    public double smallBuyAmount;
    /**
     * 小单净流入占比
     */
    @SerializedName("SmallNetAmountProportion")
    public double smallNetAmountProportion;
    /**
     * 小单净流入
     */
    @SerializedName("SmallNetAmount")
    public double smallNetAmount;
    /**
     * Big and ExBig have both a NetTotalAmountProportion and a NetAmountProportion. Both come from
     * JSON, and nothing here relates them.
     */
    @SerializedName("BigNetTotalAmountProportion")
    public double bigNetTotalAmountProportion;
    @SerializedName("ExBigNetTotalAmountProportion")
    public double exBigNetTotalAmountProportion;

    /**
     * 小单流出
     */
    @SerializedName("SmallSellAmount")
    public double smallSellAmount;
    /**
     * 超大单净流入
     */
    @SerializedName("ExBigNetAmount")
    public double exBigNetAmount;
    /**
     * 超大单流入资金
     */
    @SerializedName("ExBigBuyAmount")
    public double exBigBuyAmount;
    /**
     * 时间
     */
    @SerializedName("Time")
    public long fundTime;
    /**
     * 大单净流入
     */
    @SerializedName("BigNetAmount")
    public double bigNetAmount;
    /**
     * 中单净流入占比
     */
    @SerializedName("MidNetAmountProportion")
    public double midNetAmountProportion;
    /**
     * 超大单流出
     */
    @SerializedName("ExBigSellAmount")
    public double exBigSellAmount;
    /**
     * iShort and mid are ints, unlike the double amounts around them, so Gson needs whole-number
     * JSON values for these two keys.
     */
    @SerializedName("Short")
    public int iShort;
    @SerializedName("Mid")
    public int mid;
    @SerializedName("BigSellAmount")
    public double bigSellAmount;

    @SerializedName("MidBuyAmount")
    public double midBuyAmount;

    @SerializedName("MidSellAmount")
    public double midSellAmount;

    // 中单净流入
    @SerializedName("MidNetAmount")
    public double midNetAmount;

    // 大单流入
    @SerializedName("BigBuyAmount")
    public double bigBuyAmount;

    // 资金流入净额
    @SerializedName("CapticalFlow")
    public double capticalFlow;

    /**
     * These four NetTotalAmount fields mirror the NetAmount fields size by size. Both sets are
     * read independently from JSON.
     */
    @SerializedName("BigNetTotalAmount")
    public double bigNetTotalAmount;
    @SerializedName("MidNetTotalAmount")
    public double midNetTotalAmount;
    @SerializedName("SmallNetTotalAmount")
    public double smallNetTotalAmount;
    @SerializedName("ExBigNetTotalAmount")
    public double exBigNetTotalAmount;
    // 大单净流入占比
    @SerializedName("BigNetAmountProportion")
    public double bigNetAmountProportion;
    /**
     * Proportion fields follow the same order-size split as the amounts, each read independently
     * from JSON.
     */
    @SerializedName("ExBigNetAmountProportion")
    public double exBigNetAmountProportion;
    @SerializedName("MidNetTotalAmountProportion")
    public double midNetTotalAmountProportion;
    @SerializedName("SmallNetTotalAmountProportion")
    public double smallNetTotalAmountProportion;
}
