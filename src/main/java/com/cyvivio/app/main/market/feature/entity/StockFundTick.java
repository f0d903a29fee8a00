/*
 * Holds one fund-flow tick for a stock as Gson maps it from capitalised JSON keys. It carries a
 * price, time, trade count, total buy and sell amounts, per-trade averages, and per-size buy/sell
 * amounts and volumes with change percentages. Stock identity comes from BaseStock. There is no
 * logic here; every value is a plain field.
 */
package com.cyvivio.app.main.market.feature.entity;

import com.cyvivio.app.entity.BaseStock;
import com.google.gson.annotations.SerializedName;

public class StockFundTick extends BaseStock {

    @SerializedName("PriceNew")
    public double priceNew;

    @SerializedName("Time")
    public long fundTime;

    @SerializedName("TradeTimes")
    public double tradeTimes;

    /**
     * These totals over all sizes come straight from JSON; nothing here checks them against the
     * per-size amounts.
     */
    @SerializedName("AllBuyAmount")
    public double allBuyAmount;
    @SerializedName("AllSellAmount")
    public double allSellAmount;


    /**
     * 每笔平均金额
     */
    @SerializedName("AmountPerTrans")
    public double amountPerTrans;
    /**
     * 每笔平均股数
     */
    @SerializedName("StocksPerTrans")
    public double stocksPerTrans;
    /**
     * 大单买入
     */
    @SerializedName("BigBuyAmount")
    public double bigBuyAmount;
    /**
     * 大单卖出
     */
    @SerializedName("BigSellAmount")
    public double bigSellAmount;


    /**
     * Each Vol field sits beside the Amount field of the same size and side, and both are read
     * directly from JSON.
     */
    @SerializedName("BigSellVol")
    public double bigSellVol;
    /**
     * 大单百分比
     */
    @SerializedName("BigChange")
    public double bigChange;
    @SerializedName("BigBuyVol")
    public double bigBuyVol;
    /**
     * BigBuyChange sits beside BigChange; nothing here derives one from the other.
     */
    @SerializedName("BigBuyChange")
    public double bigBuyChange;
    /**
     * 买入比例
     */
    @SerializedName("BuyRate")
    public double buyRate;

    /**
     * 超大单买入
     */
    @SerializedName("ExBigBuyAmount")
    public double exBigBuyAmount;
    /**
     * 超大单卖出
     */
    @SerializedName("ExBigSellAmount")
    public double exBigSellAmount;
    /**
     * 超大单百分比
     */
    @SerializedName("ExBigChange")
    public double exBigChange;

    /**
     * The ExBig volumes mirror the Big buy/sell volume pair above.
     */
    @SerializedName("ExBigBuyVol")
    public double exBigBuyVol;
    @SerializedName("ExBigSellVol")
    public double exBigSellVol;
    /**
     * 中单买入
     */
    @SerializedName("MidBuyAmount")
    public double midBuyAmount;
    @SerializedName("MidBuyVol")
    public double midBuyVol;
    /**
     * 中单卖出
     */
    @SerializedName("MidSellAmount")
    public double midSellAmount;

    @SerializedName("MidSellVol")
    public double midSellVol;

    /**
     * 小单买入
     */
    @SerializedName("SmallBuyAmount")
    public double smallBuyAmount;

    @SerializedName("SmallBuyVol")
    public double smallBuyVol;

    /**
     * 小单卖出
     */
    @SerializedName("SmallSellAmount")
    public double smallSellAmount;

    @SerializedName("SmallSellVol")
    public double smallSellVol;

    /**
     * 中小单买入量
     */
    @SerializedName("MnSBuyVol")
    public double mnSBuyVol;
    /**
     * 中小单卖出量
     */
    @SerializedName("MnSSellVol")
    public double mnSSellVol;
}
