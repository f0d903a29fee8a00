/*
 * Holds a money-flow snapshot split into four order-size groups and stamped with a numeric date.
 * The three copy overloads fill it the same way from StockFund, StockFundTick or
 * BigOrderStatistics. Each group gets a fresh GrpBean whose turnover in and out come from the
 * source's buy and sell amounts, with NaN turned into 0. The date comes from the source's
 * fundTime. Only turnover is set on the groups, and prod_code and min_time are left unchanged by
 * copying.
 */
package com.cyvivio.app.main.info.bean;

import com.cyvivio.app.main.market.feature.entity.BigOrderStatistics;
import com.cyvivio.app.main.market.feature.entity.StockFund;
import com.cyvivio.app.main.market.feature.entity.StockFundTick;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.NumberUtils;

import java.util.Date;

public class FundSnapShotBean {

    /**
     * prod_code : 00788
     * date : 20161013
     * min_time : 144530
     * super_grp : {"amount_in":1,"turnover_in":0,"count_in":2,"entrust_count_in":0,"amount_out":0,"turnover_out":0,"count_out":0,"entrust_count_out":0}
     * large_grp : {"amount_in":1,"turnover_in":0,"count_in":2,"entrust_count_in":0,"amount_out":0,"turnover_out":0,"count_out":0,"entrust_count_out":0}
     * medium_grp : {"amount_in":1,"turnover_in":0,"count_in":2,"entrust_count_in":0,"amount_out":0,"turnover_out":0,"count_out":0,"entrust_count_out":0}
     * little_grp : {"amount_in":1,"turnover_in":0,"count_in":2,"entrust_count_in":0,"amount_out":0,"turnover_out":0,"count_out":0,"entrust_count_out":0}
     */

    private String prod_code;
    /**
     * Filled by copy with the digits of the formatted fundTime, parsed as an int.
     */
    private int date;
    private int min_time;
    private GrpBean super_grp;
    private GrpBean large_grp;
    private GrpBean medium_grp;
    private GrpBean little_grp;

    public String getProd_code() {
        return prod_code;
    }

    public void setProd_code(String prod_code) {
        this.prod_code = prod_code;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getMin_time() {
        return min_time;
    }

    public void setMin_time(int min_time) {
        this.min_time = min_time;
    }

    public GrpBean getSuper_grp() {
        return super_grp;
    }

    public void setSuper_grp(GrpBean super_grp) {
        this.super_grp = super_grp;
    }

    public GrpBean getLarge_grp() {
        return large_grp;
    }

    public void setLarge_grp(GrpBean large_grp) {
        this.large_grp = large_grp;
    }

    public GrpBean getMedium_grp() {
        return medium_grp;
    }

    public void setMedium_grp(GrpBean medium_grp) {
        this.medium_grp = medium_grp;
    }

    public GrpBean getLittle_grp() {
        return little_grp;
    }

    public void setLittle_grp(GrpBean little_grp) {
        this.little_grp = little_grp;
    }

    /**
     * Mapping: exBig to super, big to large, mid to medium, small to little, with buy as inflow
     * and sell as outflow. Every call replaces all four groups with new objects, so GrpBean
     * references taken earlier are not updated.
     */
    public void copy(StockFund stockFund) {
        setSuper_grp(createGrpBean(checkValue(stockFund.exBigBuyAmount), checkValue(stockFund.exBigSellAmount)));
        setLarge_grp(createGrpBean(checkValue(stockFund.bigBuyAmount), checkValue(stockFund.bigSellAmount)));
        setMedium_grp(createGrpBean(checkValue(stockFund.midBuyAmount), checkValue(stockFund.midSellAmount)));
        setLittle_grp(createGrpBean(checkValue(stockFund.smallBuyAmount), checkValue(stockFund.smallSellAmount)));
        setDate(getNewTime(stockFund.fundTime));
    }

    /**
     * Same mapping as the StockFund overload, read from a tick record.
     */
    public void copy(StockFundTick stockFundTick) {
        setSuper_grp(createGrpBean(checkValue(stockFundTick.exBigBuyAmount), checkValue(stockFundTick.exBigSellAmount)));
        setLarge_grp(createGrpBean(checkValue(stockFundTick.bigBuyAmount), checkValue(stockFundTick.bigSellAmount)));
        setMedium_grp(createGrpBean(checkValue(stockFundTick.midBuyAmount), checkValue(stockFundTick.midSellAmount)));
        setLittle_grp(createGrpBean(checkValue(stockFundTick.smallBuyAmount), checkValue(stockFundTick.smallSellAmount)));
        setDate(getNewTime(stockFundTick.fundTime));
    }

    /**
     * Same mapping again, read from big-order statistics.
     */
    public void copy(BigOrderStatistics fundData) {
        setSuper_grp(createGrpBean(checkValue(fundData.exBigBuyAmount), checkValue(fundData.exBigSellAmount)));
        setLarge_grp(createGrpBean(checkValue(fundData.bigBuyAmount), checkValue(fundData.bigSellAmount)));
        setMedium_grp(createGrpBean(checkValue(fundData.midBuyAmount), checkValue(fundData.midSellAmount)));
        setLittle_grp(createGrpBean(checkValue(fundData.smallBuyAmount), checkValue(fundData.smallSellAmount)));
        setDate(getNewTime(fundData.fundTime));
    }

    /**
     * Only the two turnover fields are set; amounts and counts keep their default 0.
     */
    private GrpBean createGrpBean(float turnoverIn, float turnoverOut) {
        GrpBean grpBean = new GrpBean();
        grpBean.setTurnover_in(turnoverIn);
        grpBean.setTurnover_out(turnoverOut);
        return grpBean;
    }

    /**
     * fundTime is treated as seconds and scaled to milliseconds, and a zero stamp falls back to
     * the current time. The resulting Date is formatted with the shared formatSimpleFullDateTrade
     * formatter, and NumberUtils.toInt turns that string into the int stored in date.
     */
    private int getNewTime(long quoteTime) {
        long currentTime = quoteTime * 1000L;
        if (currentTime == 0L) {
            currentTime = System.currentTimeMillis();
        }
        Date date = new Date(currentTime);
        String simpleTime = DateTimeUtils.formatSimpleFullDateTrade.format(date);
        return NumberUtils.toInt(simpleTime);
    }

    /**
     * NaN becomes 0; any other value is narrowed to float and keeps about seven significant
     * digits, so 1234567890.0 is stored as 1.23456794E9.
     */
    private float checkValue(double v) {
        if(Double.isNaN(v)) {
            return 0;
        }
        return (float)v;
    }
}
