/*
 * Models one point of an intraday time-share line. Price, average price, volume and amount are
 * kept as strings, and the time is a millisecond value tied to a trade day. Equality and ordering
 * both go through DateTimeUtils.getTime on the trade day and that millisecond value, so sorting
 * and comparing points follow the combined time rather than the raw field.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.velvono.util.DateTimeUtils;

public class TrendData implements Comparable<TrendData> {

    private Long timeMills = 0L;
    private String nowPrice = "";//现价
    private String averagePrice = "";//当前价格下的均价
    private String turnover = "";//分时手 (vol)
    private String isAddFive = "Y";//Y:时间需加5分钟,N时间无需加
    private String tradeDay;
    private String amount = "";//当前价格下的总金额

    public TrendData() {
    }

    private TrendData(long timeMills, String nowPrice, String averagePrice, String amount, String turnover, String tradeDay) {
        this.timeMills = timeMills;
        this.nowPrice = nowPrice;
        this.averagePrice = averagePrice;
        this.amount = amount;
        this.turnover = turnover;
        this.tradeDay = tradeDay;
    }

    /**
     * Copies a point but resets turnover and amount to "0", keeping time, prices, trade day and
     * the add-five flag. A null argument leaves the field defaults, with timeMills 0, isAddFive
     * "Y" and tradeDay null.
     */
    public TrendData(TrendData trend) {
        if (trend != null) {
            timeMills = trend.timeMills;
            nowPrice = trend.nowPrice;
            averagePrice = trend.averagePrice;
            turnover = "0";
            isAddFive = trend.isAddFive;
            amount = "0";
            tradeDay = trend.tradeDay;
        }
    }

    /**
     * 模拟分时
     * @param dateTime 时间
     * @param nowPrice 现价
     * @param tradeDay 交易日
     */
    public TrendData(long dateTime, String nowPrice, String tradeDay) {
        // Average price starts equal to the current price, amount and turnover are "0", and
        // isAddFive keeps its default "Y".
        this(dateTime, nowPrice, nowPrice, "0", "0", tradeDay);
    }


    public Long getTimeMills() {
        return timeMills;
    }

    public void setTimeMills(Long timeMills) {
        this.timeMills = timeMills;
    }

    public String getNowPrice() {
        return nowPrice;
    }

    public void setNowPrice(String nowPrice) {
        this.nowPrice = nowPrice;
    }

    public String getAveragePrice() {
        return averagePrice;
    }

    public void setAveragePrice(String averagePrice) {
        this.averagePrice = averagePrice;
    }

    public String getTurnover() {
        return turnover;
    }

    public void setTurnover(String turnover) {
        this.turnover = turnover;
    }

    public String getIsAddFive() {
        return isAddFive;
    }

    public void setIsAddFive(String isAddFive) {
        this.isAddFive = isAddFive;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTradeDay() {
        return tradeDay;
    }

    public void setTradeDay(String tradeDay) {
        this.tradeDay = tradeDay;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrendData trendData = (TrendData) o;
        // Points are equal when DateTimeUtils.getTime gives the same value for their trade day and
        // millisecond value, whatever their prices.
        return DateTimeUtils.getTime(tradeDay, timeMills) == DateTimeUtils.getTime(trendData.getTradeDay(), trendData.getTimeMills());
    }

    @Override
    public int hashCode() {
        // Hashes only timeMills, giving 0 when it is null.
        return timeMills != null ? timeMills.hashCode() : 0;
    }

    @Override
    public int compareTo(TrendData o) {
        // Returns the difference of the two combined times narrowed to int. Combined times of 1000
        // and 400 give 600, so the earlier point sorts first.
        long val = DateTimeUtils.getTime(tradeDay, timeMills) - DateTimeUtils.getTime(o.getTradeDay(), o.getTimeMills());
        return (int) val;
    }

    @Override
    public String toString() {
        return "毫秒:" + timeMills + " 现价:" + nowPrice;
    }
}
