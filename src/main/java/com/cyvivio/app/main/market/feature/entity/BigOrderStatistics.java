/*
 * Holds fund flow for a symbol by order size (super, big, middle and small), and can be filled
 * from three sources. The StockFund copy takes net amounts and per-tier buys and sells. The
 * StockFundTick copy works out the nets itself as buy minus sell, and also sets totals and
 * turnover. The StockFundBlock copy takes nets, net volume and turnover as given. Any field a
 * source does not carry keeps its value from an earlier copy.
 */
package com.cyvivio.app.main.market.feature.entity;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

public class BigOrderStatistics extends Symbol {
    public double superVolume; //超大单净量
    public double superAmount; //超大单净额
    public double bigAmount;   //大单净额
    public double middleAmount;
    public double smallAmount;
    public double superHsl; //超大单换手
    public double bigHsl; //大单换手
    public double bigBuyAmount; //大单买入
    public double exBigBuyAmount;//超大单买入
    public double midBuyAmount;
    public double smallBuyAmount;
    public double bigSellAmount;//大单卖出
    public double exBigSellAmount;
    public double midSellAmount;
    public double smallSellAmount;
    public double buyTotalAmount;
    public double sellTotalAmount;
    public long fundTime;

    public BigOrderStatistics() {
        super();
    }

    /**
     * The nets are taken as given. superVolume, the turnover fields and the buy and sell totals
     * are not touched.
     */
    public void copy(StockFund stockFund) {
        if (stockFund == null) return;
        superAmount = stockFund.exBigNetAmount;
        bigAmount = stockFund.bigNetAmount;
        middleAmount = stockFund.midNetAmount;
        smallAmount = stockFund.smallNetAmount;

        exBigBuyAmount = stockFund.exBigBuyAmount;
        bigBuyAmount = stockFund.bigBuyAmount;
        midBuyAmount = stockFund.midBuyAmount;
        smallBuyAmount = stockFund.smallBuyAmount;

        exBigSellAmount = stockFund.exBigSellAmount;
        bigSellAmount = stockFund.bigSellAmount;
        midSellAmount = stockFund.midSellAmount;
        smallSellAmount = stockFund.smallSellAmount;
        fundTime = stockFund.fundTime;
    }

    public void copy(StockFundTick stockFund) {
        if (stockFund == null) return;

        buyTotalAmount = stockFund.allBuyAmount;
        sellTotalAmount = stockFund.allSellAmount;


        exBigBuyAmount = stockFund.exBigBuyAmount;
        bigBuyAmount = stockFund.bigBuyAmount;
        midBuyAmount = stockFund.midBuyAmount;
        smallBuyAmount = stockFund.smallBuyAmount;

        exBigSellAmount = stockFund.exBigSellAmount;
        bigSellAmount = stockFund.bigSellAmount;
        midSellAmount = stockFund.midSellAmount;
        smallSellAmount = stockFund.smallSellAmount;

        // NaN on either side counts as 0, so a buy volume of NaN against a sell of 300 gives -300.
        // The raw buy and sell fields assigned above are copied as they are, NaN included.
        superVolume = checkValue(stockFund.exBigBuyVol) - checkValue(stockFund.exBigSellVol);//超大单净量
        superAmount = checkValue(stockFund.exBigBuyAmount) - checkValue(stockFund.exBigSellAmount); //超大单净额
        bigAmount = checkValue(stockFund.bigBuyAmount) - checkValue(stockFund.bigSellAmount);   //大单净额
        middleAmount = checkValue(stockFund.midBuyAmount) - checkValue(stockFund.midSellAmount);
        smallAmount = checkValue(stockFund.smallBuyAmount) - checkValue(stockFund.smallSellAmount);
        // Turnover is copied without a NaN check.
        superHsl = stockFund.exBigChange; //超大单换手
        bigHsl = stockFund.bigChange ;//大单换手
        fundTime = stockFund.fundTime;
    }

    public void copy(StockFundBlock stockFund) {
        if (stockFund == null) return;
        buyTotalAmount = stockFund.totalBuyAmount;
        sellTotalAmount = stockFund.totalSellAmount;
        exBigBuyAmount = stockFund.exBigBuyAmount;
        bigBuyAmount = stockFund.bigBuyAmount;
        midBuyAmount = stockFund.midBuyAmount;
        smallBuyAmount = stockFund.smallBuyAmount;

        exBigSellAmount = stockFund.exBigSellAmount;
        bigSellAmount = stockFund.bigSellAmount;
        midSellAmount = stockFund.midSellAmount;
        smallSellAmount = stockFund.smallSellAmount;

        // The block already carries net values, so no subtraction is done here.
        superVolume = stockFund.exBigNetVol; //超大单净量
        superAmount = stockFund.exBigNetAmount; //超大单净额
        bigAmount = stockFund.bigNetAmount;
        middleAmount = stockFund.midNetAmount;
        smallAmount = stockFund.smallNetAmount;

        superHsl = stockFund.exBigChange; //超大单换手
        bigHsl = stockFund.bigChange; //大单换手
        fundTime = stockFund.fundTime;
    }

    /**
     * Maps NaN to 0 so that one missing side does not make the whole difference NaN.
     */
    private double checkValue(double value){
        return  Double.isNaN(value) ? 0 : value;
    }
}
