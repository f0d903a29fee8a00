/*
 * Pairs the quotes of two legs with their AHADRData and an exchange rate. It derives the first
 * leg's premium over the second, the second leg's price converted through the data's rate and the
 * exchange rate, and that converted price's gap to the first leg. Premium also orders the rows
 * through compareTo. The legs and the rate are filled in from outside, so any result may be NaN or
 * 0 until they arrive.
 */
package com.cyvivio.app.main.market.hkstock.adrah.entity;

import com.cyvivio.app.main.market.quotation.entity.AHADRData;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.velvono.util.QuoteUtils;

public class AHADRStock implements Comparable<AHADRStock> {
    public Symbol mFirstStock, mSecondStock;
    public AHADRData mAHStock;
    public double exchangeRate;

    /**
     * @return 溢价率，小于零则是折价，负数表示折扣幅度
     */
    public double getPremium() {
        // A missing leg gives 0 here, not NaN, so unmatched rows sort as if they had no premium.
        if (mFirstStock == null || mSecondStock == null) return 0.0d;
        double p1 = mFirstStock.price,
                p2 = mSecondStock.price;
        // An illegal live price falls back to the previous close, and the same rule is applied to
        // each leg.
        if (QuoteUtils.illegal(p1))
            p1 = mFirstStock.lastClose;
        if (QuoteUtils.illegal(p2))
            p2 = mSecondStock.lastClose;
        if (Double.isNaN(p1) || Double.isNaN(p2))
            return Double.NaN;
        if (p2 == 0.0) return 0.0d;
        // Example: p1 = 10, exchangeRate = 0.9, p2 = 8 gives (9 - 8) / 8 = 0.125, a 12.5% premium.
        return (p1 * exchangeRate - p2) / p2;
    }

    /**
     * @return ADR表涨跌额
     */
    public double getADRChange() {
        if (mSecondStock != null)
            return QuoteUtils.getChang(mSecondStock.price, mSecondStock.lastClose);
        return Double.NaN;
    }

    /**
     * @return ADR表涨跌幅
     */
    public double getADRChangePct() {
        if (mSecondStock != null)
            return QuoteUtils.getChangPercent(mSecondStock.price, mSecondStock.lastClose);
        return Double.NaN;
    }

    /**
     * @return ADR经汇率换算的股价减掉H股价
     */
    public double getRelativePriceDiff() {
        if (mFirstStock != null) {
            return QuoteUtils.illegal(mFirstStock.price) ?
                    getADRPrice() - mFirstStock.lastClose :
                    getADRPrice() - mFirstStock.price;
        }
        return Double.NaN;
    }

    public double getRelativePriceDiffPct() {
        if (mFirstStock == null) return 0.0d;
        return QuoteUtils.getChangPercent(getADRPrice(),
                QuoteUtils.illegal(mFirstStock.price) ? mFirstStock.lastClose : mFirstStock.price);
    }

    /**
     * @return 经汇率转换后的ADR股价
     */
    public double getADRPrice() {
        if (mSecondStock != null) {
            return QuoteUtils.illegal(mSecondStock.price) ?
                    getADRPrice(mSecondStock.lastClose) : getADRPrice(mSecondStock.price);
        }
        return getADRPrice(Double.NaN);
    }

    /**
     * @param price ADR的单价
     * @return 经汇率转换后的ADR股价
     */
    private double getADRPrice(double price) {
        double r = price;
        // Without AHADRData the price comes back unconverted, NaN included.
        if (mAHStock != null) {
            if (Double.isNaN(price))
                return Double.NaN;
            // A rate of 0 is treated as 1; e.g. price 20, rate 2, exchangeRate 7.8 gives 20 / 2 *
            // 7.8 = 78.
            r = price / (mAHStock.rate == 0 ? 1 : mAHStock.rate) * exchangeRate;
        }
        return r;
    }

    @Override
    public int compareTo(AHADRStock stock) {
        double this_ = getPremium();
        double other = stock.getPremium();
        // A NaN premium is neither greater nor smaller, so it compares equal to every row.
        return this_ > other ? 1 :
                this_ < other ? -1 : 0;
    }
}
