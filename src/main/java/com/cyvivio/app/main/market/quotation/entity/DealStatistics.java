/*
 * Holds active buy and sell volume, total volume and average price for one quote, keyed by market
 * and code; the rate getters all divide through getRate.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.cyvivio.app.main.market.quotation.Stocks;
import com.velvono.common.KeyMark;
import com.google.gson.annotations.SerializedName;

public class DealStatistics implements KeyMark{

    /**市场**/
    public int market;
    /**代码**/
    public String code;
    /**主动买**/
    @SerializedName("bvolumn")
    public double buyVolume;
    /**主动卖**/
    @SerializedName("svolumn")
    public double sellVolume;
    /**当前总成交量**/
    @SerializedName("avolumn")
    public double curTotalVolume;
    /**成交均价**/
    @SerializedName("price")
    public double price;

    public double getVolume() {
        return curTotalVolume;
    }

    /**
     * Buy share of buy plus sell volume: buy 30 and sell 70 give 0.3; getSellRate mirrors it.
     */
    public double getBuyRate() {
        return getRate(buyVolume, buyVolume + sellVolume);
    }

    public double getSellRate() {
        return getRate(sellVolume, buyVolume + sellVolume);
    }

    public double getVolumeRate(double t) {
        double r = getRate(curTotalVolume, t);
        // getRate still returns NaN when an input is NaN and the total isn't zero, so this turns
        // that into 0.0.
        if(Double.isNaN(r)) {
            r = 0.0;
        }
        return r;
    }

    /**
     * A zero total returns 0.0 rather than dividing.
     */
    private double getRate(double a, double total) {
        if(total != 0) {
            return a/total;
        }
        return 0.0;
    }

    @Override
    public String getKey() {
        return Stocks.getKey(market, code);
    }
}
