/*
 * Builds a trend series with one point per trading minute up to the server time, and answers
 * trading-calendar questions. parseTrendDataList takes the session list from a cached SymbolOCTime
 * or, failing that, from the MarketInfo. It expands the sessions into a minute timeline and
 * matches each minute against the received TrendData. Missing minutes carry the last real price
 * forward. Minutes before the first real point get the previous settlement or close. Minutes are
 * counted from the trade day's midnight, and negative values are night minutes on the previous
 * trade day. MarketUtils.getTradeDay relies on getTradeDay here.
 */
package com.cyvivio.app.main.market.quotation;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivio.app.main.market.quotation.entity.IOCTime;
import com.cyvivio.app.main.market.quotation.entity.ITradeTime;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;
import com.cyvivio.app.main.market.quotation.entity.TrendData;
import com.cyvivio.app.main.market.quotation.entity.TrendDataSet;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.QuoteUtils;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 补点
 */

public class PointSupplement {

    /**
     * The shared instance is created on the first getInstance call and holds no state.
     */
    private static PointSupplement OBJECT;

    private PointSupplement() {
    }

    public static PointSupplement getInstance() {
        if (OBJECT == null) {
            OBJECT = new PointSupplement();
        }
        return OBJECT;
    }

    /**
     * 补点
     *
     * @param set
     * @param context
     * @param marketId
     */
    public AbstractSet<TrendData> parseTrendDataList(Context context, TrendDataSet set, int marketId, boolean isNightPlate) {
        // marketId is passed on as the trade-time id for the SymbolOCTime lookup. isNightPlate is
        // not read.
        return parseNightPlateTrendDataList(context, set, marketId);
    }

    private AbstractSet<TrendData> parseNightPlateTrendDataList(Context context, TrendDataSet set, int ocTimeType) {
        List<TrendData> list = set.trends;
        LinkedHashSet<TrendData> trendDataSet = new LinkedHashSet<>();
        // Market info comes from set.market and sessions from the given id. A cached SymbolOCTime
        // takes precedence over the market's own session list.
        MarketInfo info = MarketUtils.get(context, set.market);
        SymbolOCTime ocTime = MarketUtils.getTradeTime(context, ocTimeType);
        ITradeTime timeInfo = ocTime == null ? info : ocTime;
        int n = Stocks.getDecByMarket(set.market);
        // Chinese futures are filled with the previous settlement price, other markets with the
        // previous close.
        double settlePrice = MarketUtils.isCNFutures(context, set.market) ? set.prevSettle : set.prevClose;

        // Without both market info and session times, the received points are returned as they are
        // and nothing is filled.
        if (timeInfo == null || info == null) {
            trendDataSet.addAll(list);
            return trendDataSet;
        }

        int timeSize = ocTime == null ? info.ocTimeList.size() : ocTime.times.size();
        List<String> timeLogList = new ArrayList<>();
        String tradeDay = set.day;
        int index = -1;
        // Finds the position of set.day in the market's trade-day list; it stays -1 when the day
        // is absent.
        for (int i = 0; i < info.tradeTimeList.size(); i++) {
            if (tradeDay.equals(info.tradeTimeList.get(i))) {
                index = i;
                break;
            }
        }
        String thisTradeDay = set.day;
        long todayMidnightTime = DateTimeUtils.getTime(thisTradeDay);
        String beforeTradeDay;//上个交易日

        // When the day is absent or first in the list, the previous trade day is taken as the
        // calendar day 24 hours earlier.
        if (index < 1) {
            beforeTradeDay = DateTimeUtils.getTime(todayMidnightTime - 24 * 60 * 60 * 1000);
        } else {
            beforeTradeDay = info.tradeTimeList.get(index - 1);
        }

        long beforeMidnightTime = DateTimeUtils.getTime(beforeTradeDay);//上个交易日凌晨
        // The timeline stops at this instant, so future minutes of the session get no points.
        long currentRealServerTime = DateTimeUtils.getTime(set.serverTime);

        //第一步 以symbolOCTime为准，获取时间区间所有的时间轴
        for (int i = 0; i < timeSize; i++) {
            int open = ocTime == null ? info.ocTimeList.get(i).open : ocTime.times.get(i).open;
            int close = ocTime == null ? info.ocTimeList.get(i).close : ocTime.times.get(i).close;
            // Close is inclusive: a session from 570 to 690 yields 121 minutes.
            while (open <= close) {
                long timeMillis;
                if (open < 0) {//夜盘
                    // A negative minute counts from the previous trade day's midnight. An open of
                    // -180 gives beforeMidnightTime plus 1260 minutes, which is 21:00 that day.
                    timeMillis = beforeMidnightTime + (open + 24 * 60) * 60 * 1000;
                } else {//下午盘（包括全天）
                    timeMillis = todayMidnightTime + 60 * 1000 * open;
                }
                if (timeMillis <= currentRealServerTime) {
                    timeLogList.add(DateTimeUtils.getTime(timeMillis));
                }
                open++;
            }
        }

        //第二步 匹配数据做补点
        int firstPointIndex = -1;
        int timeLogSize = timeLogList.size();
        List<TrendData> trendDataList = new ArrayList<>(timeLogSize);
        TrendData drawData = null;
        for (int i = 0; i < timeLogSize; i++) {
            String pointTimeStr = timeLogList.get(i);
            long pointTimeMillis = DateTimeUtils.getTime(pointTimeStr);
            boolean match = false;
            // Linear scan for each timeline minute. The first trend with an equal time wins, so a
            // repeated minute in set.trends is used only once.
            for (TrendData data : set.trends) {
                // Trend minutes are offsets from today's midnight, and negative night minutes are
                // counted on the previous trade day, as the timeline does, to match.
                long matchTimeMillis = data.getTimeMills() < 0
                        ? beforeMidnightTime + (data.getTimeMills() + 24 * 60) * 60 * 1000
                        : todayMidnightTime + data.getTimeMills() * 60 * 1000;
                if (pointTimeMillis == matchTimeMillis) {
                    match = true;
                    trendDataList.add(data);
                    if (firstPointIndex == -1) {
                        firstPointIndex = i;
                    }
                    drawData = data;
                    break;
                }
            }
            if (!match) {
                String newPrice = "";
                String newAverage = "";
                // Filler points copy the last real price and average. Before any real point they
                // hold empty strings, which step three replaces.
                if (drawData != null) {
                    newPrice = drawData.getNowPrice();
                    newAverage = drawData.getAveragePrice();
                }
                long timeStamp;
                String day;
                // A filler minute is stored as minutes since the midnight of whichever day its
                // date matches. For example, 21:30 on the previous trade day becomes 1290 with day
                // beforeTradeDay.
                if (DateTimeUtils.getDayByServerTime(timeLogList.get(i)).equals(thisTradeDay)) {
                    timeStamp = (DateTimeUtils.getTime(timeLogList.get(i)) - DateTimeUtils.getTime(thisTradeDay)) / 60000;
                    day = thisTradeDay;
                } else {
                    timeStamp = (DateTimeUtils.getTime(timeLogList.get(i)) - DateTimeUtils.getTime(beforeTradeDay)) / 60000;
                    day = beforeTradeDay;
                }
                TrendData td = new TrendData(timeStamp, newPrice, day);
                td.setAveragePrice(newAverage);
                trendDataList.add(td);
            }
        }

        //第三步 数据前补(昨收)
        if (firstPointIndex != 0) {
            String settle = QuoteUtils.getPrice(settlePrice, n);
            String average = QuoteUtils.getPrice(settlePrice, n);
            // Only filler points lie before firstPointIndex, so real points are never overwritten.
            // A first match at index 5 sets indices 0 to 4. With no match at all, every point gets
            // the settlement price.
            int fillEnd = firstPointIndex == -1 ? trendDataList.size() : firstPointIndex;
            for (int i = 0; i < fillEnd; i++) {
                trendDataList.get(i).setNowPrice(settle);
                trendDataList.get(i).setAveragePrice(average);
            }
        }
        trendDataSet.addAll(trendDataList);

        return trendDataSet;
    }

    /**
     * Pads from startPadTimeMillis up to one past info's last close minute, adding the tail point
     * before the padding.
     */
    private void append2End(ITradeTime info, TrendData tailData, long startPadTimeMillis, List<TrendData> list){
        long oc = info.getLastClose() + 1;

        int length = (int) (oc - startPadTimeMillis);
        list.add(tailData);//尾巴数据
        appendLostData(info, tailData, length, startPadTimeMillis, list);
    }

    //补尾巴：从data的下一分钟起，逐分钟复制有效交易时间内的点
    private void appendLostData(ITradeTime info, TrendData data, long timeLength, long startTime, List<TrendData> list) {
        // The offsets count from startTime. Padding runs while the offset is below timeLength, and
        // minutes outside any session are skipped without a point. Each new point is cloned from
        // the previous clone.
        long time = data.getTimeMills() + 1;
        long endTimeMillis = timeLength + startTime;
        while (time + startTime < endTimeMillis) {
            if (validTrendData(info, time + startTime)) {
                TrendData clone = new TrendData(data);
                clone.setTimeMills(time);
                list.add(clone);
                data = clone;
            }
            time += 1;
        }
    }

    public String getDayByServerTime(String serverTime) {
        return DateTimeUtils.getDayByServerTime(serverTime);
    }

    /**
     * Returns true only when the minute falls inside one of info's sessions; a null info gives
     * false.
     */
    public boolean validTrendData(ITradeTime info, long boundTime) {
        return findOCTimeBy(info, boundTime) != null;
    }

    /**
     * Returns -1 when info is null or the minute falls outside every session.
     */
    private int getOCTimePointOpen(MarketInfo info, long boundTime) {
        if (info != null) {
            IOCTime time = findOCTimeBy(info, boundTime);
            return time != null ? time.getOpen() : -1;
        }
        return -1;
    }

    private int getOCTimePointClose(MarketInfo info, long boundTime) {
        if (info != null) {
            IOCTime time = findOCTimeBy(info, boundTime);
            return time != null ? time.getClose() : -1;

        }
        return -1;
    }

    private IOCTime findOCTimeBy(ITradeTime info, long boundTime) {
        if (info != null) {
            return info.findOCTimeBy(boundTime);
        }
        return null;

    }

    public boolean isTradeTime(MarketInfo info, String serverTime) {
        if (info == null || TextUtils.isEmpty(serverTime)) {
            return false;
        }
        String tradeDay = info.getCurrentTradeDay(serverTime);
        // Counts minutes from the trade day's midnight: 10:15 on the trade day gives 615, and
        // 21:30 the evening before gives -150, which lines up with negative night-session minutes.
        return validTrendData(info, (DateTimeUtils.getTime(serverTime) - DateTimeUtils.getTime(tradeDay)) / 60 / 1000);
    }


    public boolean isInClearTime(String day, String serverTime, long second, int duration) {
        if (TextUtils.isEmpty(day) || TextUtils.isEmpty(serverTime)) {
            return false;
        }
        String serverDay = getDayByServerTime(serverTime);

        long dayMil = DateTimeUtils.getTime(day);
        long serverDayMil = DateTimeUtils.getTime(serverDay);
        long serverMil = DateTimeUtils.getTime(serverTime);


        //与服务器当前日期对比
        long moment = ( serverMil - serverDayMil ) / 60000;
        // second becomes minutes by integer division and duration is compared as minutes. With
        // second 30600 and duration 540, the result is true from 08:30 up to, but not including,
        // 09:00 on day.
        second = second / 60;
        return dayMil == serverDayMil && moment >= second && moment < duration;
    }

    public String getTradeDay(String serverTime, MarketInfo info, SymbolOCTime symbolOCTime) {
        String tradeDay;
        long serverTimeMill = DateTimeUtils.getTime(serverTime);

        long minute = Stocks.getMinute(serverTime);
        // The night-session test uses symbolOCTime when it is given, otherwise info.
        boolean inSession = symbolOCTime != null ? symbolOCTime.inNightPlateTime(minute) : info.inNightPlateTime(minute);
        ITradeTime time = symbolOCTime == null ? info : symbolOCTime;
        // Returns the next trade day after the server date when the time is in the night session,
        // or when there is a night plate and the time falls between two trade days. Otherwise it
        // returns the current trade day. info is dereferenced on both paths, so it must be
        // non-null even when symbolOCTime is given.
        if (inSession || (time.hasNightPlate() && info.isBetweenTwoTradeDay(serverTime))) {
            tradeDay = info.getNextTradeDay(DateTimeUtils.getTime(serverTimeMill));
        } else {
            tradeDay = info.getCurrentTradeDay(serverTime);
        }
        return tradeDay;
    }
}
