/*
 * Holds one stock's fund-flow snapshot as Gson maps it from capitalised JSON keys. It carries buy,
 * sell and net amounts and net volumes per order size, trade counts, per-trade averages, name and
 * price. getKey builds its lookup key from market and code through Stocks.getKey.
 * toBigOrderStatistics copies selected fields into a new BigOrderStatistics. toBigOrderRanking
 * creates a BigOrderRanking for a rank type and passes this block to its copy.
 */
package com.cyvivio.app.main.market.feature.entity;

import com.cyvivio.app.main.market.quotation.Stocks;
import com.velvono.common.KeyMark;
import com.google.gson.annotations.SerializedName;

public class StockFundBlock implements KeyMark {

    /**
     * Read from JSON key Market; getKey and both converters use maket as the market id.
     */
    @SerializedName("Market")
    public int maket;
    @SerializedName("Code")
    public String code;

    /**
     * These totals across all sizes become buyTotalAmount and sellTotalAmount in
     * toBigOrderStatistics.
     */
    @SerializedName("TotalBuyAmount")
    public double totalBuyAmount;
    @SerializedName("TotalSellAmount")
    public double totalSellAmount;
    @SerializedName("TradeCounts")
    public double tradeCounts;


    @SerializedName("Time")
    public long fundTime;
    /**
     * 超单流入
     */
    @SerializedName("ExBigBuyAmount")
    public double exBigBuyAmount;
    /**
     * 大单流入
     */
    @SerializedName("BigBuyAmount")
    public double bigBuyAmount;
    /**
     * 中单流入
     */
    @SerializedName("MidBuyAmount")
    public double midBuyAmount;
    /**
     * 小单流入
     */
    @SerializedName("SmallBuyAmount")
    public double smallBuyAmount;

    /**
     * 超大单流出
     */
    @SerializedName("ExBigSellAmount")
    public double exBigSellAmount;
    /**
     * 大单流出
     */
    @SerializedName("BigSellAmount")
    public double bigSellAmount;
    /**
     * 中单流出
     */
    @SerializedName("MidSellAmount")
    public double midSellAmount;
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
     * 大单净流入
     */
    @SerializedName("BigNetAmount")
    public double bigNetAmount;
    /**
     * 中单净流入
     */
    @SerializedName("MidNetAmount")
    public double midNetAmount;
    /**
     * 小单净流入
     */
    @SerializedName("SmallNetAmount")
    public double smallNetAmount;

    /**
     * 超大单净量
     */
    @SerializedName("ExBigNetVol")
    public double exBigNetVol;
    /**
     * 大单净量
     */
    @SerializedName("BigNetVol")
    public double bigNetVol;
    /**
     * 中单净量
     */
    @SerializedName("MidNetVol")
    public double midNetVol;
    /**
     * 小单净量
     */
    @SerializedName("SmallNetVol")
    public double smallNetVol;

    /**
     * 超大单占比
     */
    @SerializedName("ExBigChange")
    public double exBigChange;
    /**
     * 大单占比
     */
    @SerializedName("BigChange")
    public double bigChange;

    @SerializedName("BuyRate")
    public double buyRate;
    /**
     * 每笔金额
     */
    @SerializedName("AmountPerTrade")
    public double amountPerTrade;
    /**
     * 每笔股数
     */
    @SerializedName("StockPerTrade")
    public double stockPerTrade;
    /**
     * 名称
     */
    @SerializedName("Name")
    public String name;
    /**
     * 现价
     */
    @SerializedName("Now")
    public double price;

    /**
     * The key depends only on market and code, so two blocks for the same stock at different times
     * share a key.
     */
    @Override
    public String getKey() {
        return Stocks.getKey(maket, code);
    }

    /**
     * Names differ between the two classes. The ExBig net volume becomes superVolume, the
     * ExBig/Big/Mid/Small net amounts become super/big/middle/smallAmount, and
     * ExBigChange/BigChange become superHsl/bigHsl. Per-size buy and sell amounts keep their
     * names. Only the ExBig net volume is copied; the Big, Mid and Small net volumes, trade counts
     * and per-trade figures are not. Change this mapping together with BigOrderStatistics.
     */
    public BigOrderStatistics toBigOrderStatistics() {
        BigOrderStatistics statistics = new BigOrderStatistics();
        statistics.buyTotalAmount = this.totalBuyAmount;
        statistics.sellTotalAmount = this.totalSellAmount;
        statistics.exBigBuyAmount = this.exBigBuyAmount;
        statistics.bigBuyAmount = this.bigBuyAmount;
        statistics.midBuyAmount = this.midBuyAmount;
        statistics.smallBuyAmount = this.smallBuyAmount;
        statistics.exBigSellAmount = this.exBigSellAmount;
        statistics.bigSellAmount = this.bigSellAmount;
        statistics.midSellAmount = this.midSellAmount;
        statistics.smallSellAmount = this.smallSellAmount;
        statistics.superVolume = this.exBigNetVol;
        statistics.superAmount = this.exBigNetAmount;
        statistics.bigAmount = this.bigNetAmount;
        statistics.middleAmount = this.midNetAmount;
        statistics.smallAmount = this.smallNetAmount;
        statistics.superHsl = this.exBigChange;
        statistics.bigHsl = this.bigChange;
        this.fundTime = this.fundTime;
        statistics.market = this.maket;
        statistics.code = this.code;
        statistics.name = this.name;
        statistics.price = this.price;
        return statistics;
    }

    /**
     * Sets name, code and marketId first, then hands this block and rankType to the ranking's copy
     * to fill the rest.
     */
    public BigOrderRanking toBigOrderRanking(int rankType) {
        BigOrderRanking ranking = new BigOrderRanking(rankType);
        ranking.name = this.name;
        ranking.code = this.code;
        ranking.marketId = this.maket;
        ranking.copy(this, rankType);
        return ranking;
    }
}
