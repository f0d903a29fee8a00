/*
 * Supplies axis labels for the one-day intraday chart. Left labels are read bottom-up from the
 * left list on even and middle ticks. The right axis shows percentages only on the first and last
 * ticks. The bottom axis shows the session's opening and closing times, worked out from the
 * market's trade schedule. Other bottom ticks come from getOtherIndexTime, which subclasses can
 * override and which is empty here. stockType is derived from marketId when the adapter is built.
 */
package com.cyvivio.app.main.market.chart.adapter;

import com.cyvivio.app.main.market.chart.widget.chartview.Coordinates;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;
import com.cyvivio.common.BUtils;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.NumberUtils;

import java.util.List;

/**
 * 一天分时图表的坐标转换
 */

public class BigChartOneDayScaleAdapter extends Coordinates.CoordinateScaleAdapter {
    private List<String> left = null;
    private int dec;
    private List<String> right = null;
    private int stockType;
    private int marketId;
    private int tradeTimeId;

    public BigChartOneDayScaleAdapter(int marketId,int tradeTimeId,int dec) {
        this.marketId = marketId;
        this.tradeTimeId = tradeTimeId;
        this.dec = dec;
        stockType = Stocks.getStockType(marketId);
    }

    @Override
    protected int getYLeftScaleColor(List list, int min, int size, int index, int count) {
        return Integer.MAX_VALUE;
    }

    @Override
    public String getYLeftScaleString(List list, int min, int size, int index, int count) {
        // Only even ticks and the middle tick are labelled, as in the K-line adapter.
        if (index % 2 == 0 || index == count / 2) {
            if (left != null && left.size() > index) {
                // This reads bottom-up, so index 0 shows the last element of the list.
                String num = NumberUtils.format(left.get(left.size() - 1 - index), dec, true);
                return num;
            }
        }
        return "";
    }

    @Override
    public String getYRightScaleString(List list, int min, int size, int index, int count) {
        // The size check uses the tick index, so the bottom tick (count - 1) is labelled only when
        // the list has at least count entries.
        if (right != null && right.size() > index) {
            if (index == 0) {
                // The top tick shows the last right value and the bottom tick shows the first one.
                String  num= NumberUtils.format(right.get(right.size() - 1),dec,true)+"%";
                return num;
            } else if (index == count - 1) {
                String  num= NumberUtils.format(right.get(0),dec,true)+"%";
                return num;
            }
        }
        return "";
    }

    @Override
    public String getXBottomScaleString(List list, int min, int size, int index, int count) {
        if (index == 0) {
            return getTime(true);
        } else if (index == count - 1) {
            return getTime(false);
        } else {
            return getOtherIndexTime(index);
        }
    }
    protected  String getTime(boolean isFirst){
        MarketInfo marketInfo;
        marketInfo = MarketUtils.get(BUtils.getApp(), marketId);
        SymbolOCTime symbolOCTime = MarketUtils.getTradeTime(BUtils.getApp(), tradeTimeId);
        // This value is shown when the market info can't be found.
        String time = "9:30";

        if (marketInfo != null) {
            int openTime;
            int closeTime;
            // A trade-time schedule found for tradeTimeId takes precedence over the market's own
            // open and close times.
            if (symbolOCTime != null) {
                openTime = symbolOCTime.getFirstOpen();
                closeTime = symbolOCTime.getLastClose();
            }else {
                openTime = marketInfo.getFirstOpen();
                closeTime = marketInfo.getLastClose();
            }
            if (isFirst){
                // 1. 返回起始的时间
                time = getTime(openTime,marketInfo.getCurrentTradeDay(),marketInfo.timeZone);
            }else {
                // 2. 返回结束的时间
                time = getTime(closeTime,marketInfo.getCurrentTradeDay(),marketInfo.timeZone);
            }
        }
        return time;
    }

    private String getTime(int openTime, String CurrentTradeDay, int timeZone) {
        // openTime is treated as minutes and timeZone as hours, both converted to milliseconds and
        // added to the trade day's date value. For example, an openTime of 570 adds 34,200,000 ms.
        return DateTimeUtils.convertToDate(
                DateTimeUtils.getDate(CurrentTradeDay)+
                        (openTime * 60 * 1000 + timeZone * 60 * 60 * 1000),
                "HH:mm");
    }

    /**
     * This is the hook for intermediate bottom ticks; the base class leaves them blank.
     */
    protected String getOtherIndexTime(int index) {
        return "";
    }

    public List<String> getLeft() {
        return left;
    }

    public void setLeft(List<String> left) {
        this.left = left;
    }

    public List<String> getRight() {
        return right;
    }

    public void setRight(List<String> right) {
        this.right = right;
    }

    public int getStockType() {
        return stockType;
    }

    public void setStockType(int stockType) {
        this.stockType = stockType;
    }


}
