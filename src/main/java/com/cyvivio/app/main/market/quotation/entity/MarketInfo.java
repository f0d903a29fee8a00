/*
 * Holds one market's trade calendar and trading sessions, read from JSON through the Gson field
 * names, and answers time questions from them. Sessions in ocTimeList are open/close minute pairs.
 * The first, last and other open/close getters look one up by index, clamped to the last entry,
 * and fall back to fixed values when the list is empty. getNextTradeDay, getLastTradeDay,
 * getTradeDayInterval and isBetweenTwoTradeDay start from getCurrentTradeDay, which places the
 * server time between two neighbouring entries of tradeTimeList, and then step by position from
 * that match. toJsonString writes the fields back under the same keys Gson reads.
 */
package com.cyvivio.app.main.market.quotation.entity;

import android.text.TextUtils;

import com.cyvivio.app.main.market.quotation.Stocks;
import com.velvono.http.HttpContentParams;
import com.velvono.util.DateTimeUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 市场数据
 */

public class MarketInfo implements ITradeTime {
    //	<type>1</type>
    //	<bigmarket>0</bigmarket>
    //	<market>1</market>
    //	<symboltype>1</symboltype>
    //	<timezone>8</timezone>
    //	<marketname>香港市场</marketname>
    //	<calctype>1440</calctype>
    //	<servertime>2016-08-19 03:18:05.0</servertime>
    //	<tradeday>2016-08-19</tradeday>
    //  <opentime>20</opentime>
    //  <showvolumeunit>1</showvolumeunit>
    //	<callauction>
    //	 <begin>2200</begin>
    //	 <end>2359</end>
    //	</callauction>
    //	<tradetime>2016-08-19</tradetime>
    //	<openclosetime>
    //		<open>540</open>
    //		<close>690</close>
    //	</openclosetime>
    //	<openclosetime>
    //		<open>780</open>
    //		<close>960</close>
    //	</openclosetime>

    @SerializedName("type")
    public int type;
    @SerializedName("bigmarket")
    public int bigMarket; // 是否大类。0=false, 1=true
    @SerializedName("market")
    public int market;
    @SerializedName("symboltype")
    public int symbolType;
    @SerializedName("timezone")
    public int timeZone;
    @SerializedName("opentime")
    public long openTime;
    @SerializedName("showvolumeunit")
    public int showVolumeUnit;
    @SerializedName("marketname")
    public String marketName;
    @SerializedName("calctype")
    public int calcType;
    @SerializedName("servertime")
    public String serverTime;
    @SerializedName("tradeday")
    public String day;
    @SerializedName("callauction")
    public CallAuction callAuction;

    /**
     * Trade day strings; getCurrentTradeDay only finds a match when neighbouring entries rise in
     * time, and the neighbour lookups below work purely by list position.
     */
    @SerializedName("tradetime")
    public List<String> tradeTimeList = new ArrayList<>();

    /**
     * Session windows as open/close minutes; findOCTimeBy(long) and getLineCount treat both ends
     * as inclusive.
     */
    @SerializedName("openclosetime")
    public List<OCTime> ocTimeList = new ArrayList<>();

    @Override
    public int getFirstOpen() {
        // Index 0 is the earliest session in list order; with an empty list this yields the 90
        // fallback of getOtherOpen.
        return getOtherOpen(0);
    }

    @Override
    public int getFirstClose() {
        return getOtherClose(0);
    }

    /**
     * 获取某天的开始时间
     */
    @Override
    public int getOtherOpen(int listIndex) {
        if (ocTimeList != null && ocTimeList.size() > 0) {
            int size = ocTimeList.size();
            // An index past the end is clamped to the last session, so any large index reads the
            // final window instead of throwing.
            if (listIndex >= size) {
                listIndex = size - 1;
            }
            OCTime time = ocTimeList.get(listIndex);
            return time.open;
        }
        // Fallback open minute when there are no sessions; the matching close fallback is 420.
        return 90;
    }

    /**
     * 获取某天的收盘时间
     */
    @Override
    public int getOtherClose(int listIndex) {
        if (ocTimeList != null && ocTimeList.size() > 0) {
            int size = ocTimeList.size();
            if (listIndex >= size) {
                listIndex = size - 1;
            }
            OCTime time = ocTimeList.get(listIndex);
            return time.close;
        }
        return 420;
    }

    @Override
    public int getLastOpen() {
        // Index 10 is clamped to the last session whenever the list has 11 or fewer entries, so
        // this returns the final session's open.
        return getOtherOpen(10);
    }

    @Override
    public int getLastClose() {
        return getOtherClose(10);
    }

    /**
     * 获取当前交易日
     */
    public String getCurrentTradeDay() {
        return getCurrentTradeDay(serverTime);
    }

    /**
     * 获取当前交易天
     */
    public String getCurrentTradeDay(String serverTime) {
        if (tradeTimeList != null) {
            int size = tradeTimeList.size();
            // A single entry is returned as is, without looking at the server time.
            if (size == 1) {
                return tradeTimeList.get(0);
            } else if (TextUtils.isEmpty(serverTime) && size >= 2) {
                // With no server time and two or more entries, the second entry is chosen.
                return tradeTimeList.get(1);
            }
            // serverDay is the full timestamp of the server time, while serverMinute is its minute
            // of the day from Stocks.getMinute.
            long serverDay = DateTimeUtils.getTime(serverTime);
            long serverMinute = Stocks.getMinute(serverTime);

            // 开盘时间换算成分钟
            long lastOpen = openTime / 60;

            String day = null;
            // Scans neighbouring pairs (i, i+1); stopping at size - 1 keeps eIndex in range.
            // Example: list [08-18, 08-19, 08-22] and server time 08-20 10:00 falls in [08-19,
            // 08-22), so the result is 08-19.
            for (int i = 0; i < size - 1; i++) {
                int bIndex = i;
                int eIndex = bIndex + 1;
                String t1 = tradeTimeList.get(bIndex);
                String t2 = tradeTimeList.get(eIndex);
                long t1Time = DateTimeUtils.getTime(DateTimeUtils.getDayByServerTime(t1));
                long t2Time = DateTimeUtils.getTime(DateTimeUtils.getDayByServerTime(t2));
                if (serverDay >= t1Time && serverDay < t2Time) {
                    day =  tradeTimeList.get(bIndex);

                    // 没有夜盘且未到开盘时间，取前一个交易日
                    if (!hasNightPlate() && lastOpen > serverMinute) {
                        // At bIndex 0 this asks for index -1; getTradeDayBy returns null, and the
                        // result then comes from the fallback below.
                        day = getTradeDayBy(bIndex - 1);
                    }
                    break;
                }
            }
            if (!TextUtils.isEmpty(day))
                return day;

            // When no interval matched, four or more entries give the third from the end (size 5
            // gives index 2); fewer entries give an empty string.
            if (size >= 4) {
                return tradeTimeList.get(tradeTimeList.size() - 3);
            }
        }
        return "";
    }

    /**
     * Turns an out-of-range index into null instead of an exception.
     */
    private String getTradeDayBy(int index) {
        try {
            return tradeTimeList.get(index);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取下一个交易日
     */
    public String getNextTradeDay(String serverTime) {
        // Finds the current trade day's position and returns the entry after it; if the current
        // day is the last entry, is not in the list, or is empty, the current day itself is
        // returned.
        String currentTradeDay = getCurrentTradeDay(serverTime);
        if (!TextUtils.isEmpty(currentTradeDay) && tradeTimeList != null) {
            int size = tradeTimeList.size();
            for (int i = 0; i < size; i++) {
                String day = tradeTimeList.get(i);
                if (currentTradeDay.equals(day)) {
                    i = i + 1;
                    if (i < size) {
                        return tradeTimeList.get(i);
                    }
                    break;
                }
            }
        }
        return currentTradeDay;
    }

    public String getLastTradeDay(String serverTime) {
        // Mirror of getNextTradeDay that steps one entry back; the first entry, or a day not
        // found, returns the current day.
        String currentTradeDay = getCurrentTradeDay(serverTime);
        if (!TextUtils.isEmpty(currentTradeDay) && tradeTimeList != null) {
            int size = tradeTimeList.size();
            for (int i = 0; i < size; i++) {
                String day = tradeTimeList.get(i);
                if (currentTradeDay.equals(day)) {
                    i = i - 1;
                    if (i >= 0) {
                        return tradeTimeList.get(i);
                    }
                    break;
                }
            }
        }
        return currentTradeDay;
    }

    /**
     * 获取时间戳间隔之前或之后的交易日
     */
    public String getTradeDayInterval(String serverTime, int dayRange){
        // Shifts the current day's position by dayRange in either direction; for example, index 3
        // with dayRange -2 gives index 1, and a target outside the list returns the current day.
        String currentTradeDay = getCurrentTradeDay(serverTime);
        if (!TextUtils.isEmpty(currentTradeDay) && tradeTimeList != null) {
            int size = tradeTimeList.size();
            for (int i = 0; i < size; i++) {
                String day = tradeTimeList.get(i);
                if (currentTradeDay.equals(day)) {
                    int position = i + dayRange;
                    if (position >= 0 && position < size) {
                        return tradeTimeList.get(position);
                    }
                    break;
                }
            }
        }
        return currentTradeDay;
    }

    /**
     * 判断时间是否在两个交易日之间
     */
    public boolean isBetweenTwoTradeDay(String serverTime) {
        // True only when the server time falls on a calendar day strictly between two trade days.
        // Example: current 08-19, next 08-22, server 08-20 12:00 lies in [08-20 00:00, 08-22), so
        // the result is true.
        String day1 = getCurrentTradeDay(serverTime);
        String day2 = getNextTradeDay(serverTime);
        long day1Time = DateTimeUtils.getTime(day1);
        long day2Time = DateTimeUtils.getTime(day2);
        long serverTimeTimestamp = DateTimeUtils.getTime(serverTime);
        // 86400000 ms is one day; when the next trade day is exactly the following day there is no
        // gap, so the result is false.
        long day1Time2 = day1Time + 86400000;
        if (day1Time2 == day2Time) {
            return false;
        }
        // If there is no next trade day, day2 equals day1, so this range is empty and the result
        // is false.
        if (serverTimeTimestamp >= day1Time + 86400000 && serverTimeTimestamp < day2Time) {
            return true;
        }
        return false;
    }

    @Override
    public String toJsonString() {
        HttpContentParams root = new HttpContentParams();
        root.put("type", this.type);
        root.put("bigmarket", this.bigMarket);
        root.put("market", this.market);
        root.put("symboltype", this.symbolType);
        root.put("timezone", this.timeZone);
        root.put("opentime", this.openTime);
        root.put("showvolumeunit", this.showVolumeUnit);
        root.put("marketname", this.marketName);
        root.put("calctype", this.calcType);
        root.put("servertime", this.serverTime);
        root.put("tradeday", this.day);
        // callauction is only written when present, so a missing auction block stays absent in the
        // output.
        if (callAuction != null) {
            HttpContentParams callAuction = new HttpContentParams();
            callAuction.put("begin", this.callAuction.begin);
            callAuction.put("end", this.callAuction.end);
            root.put("callauction", callAuction.get());
        }

        JSONArray tradeArray = new JSONArray();
        JSONArray timeListArray = new JSONArray();

        root.put("tradetime", tradeArray);
        root.put("openclosetime", timeListArray);

        for (String day : tradeTimeList) {
            tradeArray.put(day);
        }

        for (OCTime time : ocTimeList) {
            HttpContentParams item = new HttpContentParams();
            item.put("open", time.open);
            item.put("close", time.close);
            timeListArray.put(item.get());
        }

        return root.get().toString();
    }

    /**
     * 根据开收盘时间段计算分时图交易时间数据长度
     */
    @Override
    public final int getLineCount() {
        // Each session adds close - open plus one point, since both ends are counted. Example:
        // 540-690 and 780-960 give 150 + 180 + 2 = 332.
        int lineCount = 0;
        if (ocTimeList != null && ocTimeList.size() > 0) {
            for (OCTime time : ocTimeList) {
                lineCount += time.close - time.open;
            }
            lineCount += ocTimeList.size();
        }
        return lineCount;
    }

    @Override
    public int getOCTimeCount() {
        return ocTimeList != null ? ocTimeList.size() : 0;
    }

    @Override
    public IOCTime findOCTimeBy(long minute) {
        // Returns the first session in list order whose closed range [open, close] holds the
        // minute, or null.
        if (ocTimeList != null && ocTimeList.size() > 0) {
            for (OCTime time : ocTimeList) {
                if (minute >= time.open && minute <= time.close) {
                    return time;
                }
            }
        }
        return null;
    }

    @Override
    public IOCTime findOCTimeBy(long minute, long offset) {
        if (ocTimeList != null && ocTimeList.size() > 0) {
            for (OCTime time : ocTimeList) {
                // The offset shifts both bounds of every session before the same inclusive test.
                if (minute >= time.open + offset && minute <= time.close + offset) {
                    return time;
                }
            }
        }
        return null;
    }

    @Override
    public IOCTime findOCTimeBy(int listIndex) {
        int size;
        if (ocTimeList != null && ocTimeList.size() > 0) {
            size = ocTimeList.size();
            // A negative or too-large index gives null here, unlike the clamping getters.
            if (listIndex >= size || listIndex < 0) {
                return null;
            }
            for (int i = 0; i < size; i++) {
                if (i == listIndex) {
                    return ocTimeList.get(i);
                }
            }
        }
        return null;
    }

    public boolean inNightPlateTime(long minute) {
        // openTime is divided by 60 as in getCurrentTradeDay. If that gives -180, the range is
        // 1260..1440 inclusive; a non-negative result leaves at most the single minute 1440.
        long lastOpen = openTime / 60;
        return minute >= lastOpen + 1440 && minute <= 1440;
    }

    @Override
    public int findNightPlateFirstOpen() {
        return getOtherOpen(0);
    }

    @Override
    public int findNightPlateLastOpen() {
        // Keeps the last session in list order that opens below zero, and returns its close only
        // if that close is at or below zero, otherwise 0. Example: (-180,-60),(540,690) gives -60,
        // while (-180,60) gives 0; a session closing exactly at 0 is not picked.
        int time = 0;
        if (ocTimeList != null && ocTimeList.size() > 0) {
            OCTime t = null;
            for (OCTime item : ocTimeList) {
                if (item.open < 0 && item.close < 0) {
                    t = item;
                } else if (item.open < 0 && item.close > 0) {
                    t = item;
                }
            }
            if (t != null && t.close <= 0) {
                time = t.close;
            }
        }
        return time;
    }

    @Override
    public boolean hasNightPlate() {
        // A first open at or before -480 counts as a night session; an empty list falls back to
        // 90, so the result is false.
        return findNightPlateFirstOpen() <= -480;
    }

    /**
     * Set only through setFromCacheFile; toJsonString does not write it.
     */
    private boolean isFromCacheFile = false;

    public boolean isFromCacheFile() {
        return isFromCacheFile;
    }

    public void setFromCacheFile(boolean fromCacheFile) {
        isFromCacheFile = fromCacheFile;
    }

    @Override
    public String toString() {
        return "market:" + market + ", tradeDay:" + day;
    }
}
