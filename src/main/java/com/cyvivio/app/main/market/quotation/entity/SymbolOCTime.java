/*
 * Trading sessions of one symbol for one weekday, read through Gson, answering the same ITradeTime
 * questions as MarketInfo over the times list. Unlike MarketInfo, the minute lookup also tries
 * every session shifted by 1440. The offset lookup takes the first session's start from the
 * top-level open field. The index getters clamp to the last session and fall back to 90 and 420 on
 * an empty list, and toJsonString writes the sessions under opentime/closetime keys.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.velvono.http.HttpContentParams;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;

/**
 * 标的开收盘时间
 */

public class SymbolOCTime implements ITradeTime {
//<symbolsopencloseinfo>
//	<openclosetime>
//		<tradetimeid>18</tradetimeid>
//		<week>2</week>
//		<open>540</open>
//		<close>690</close>
//		<openclosetime>
//			<opentime>540</opentime>
//			<closetime>600</closetime>
//		</openclosetime>
//	</openclosetime>
//	<openclosetime>
//		<tradetimeid>18</tradetimeid>
//		<week>3</week>
//		<open>540</open>
//		<close>690</close>
//		<openclosetime>
//			<opentime>540</opentime>
//			<closetime>600</closetime>
//		</openclosetime>
//	</openclosetime>
//</symbolsopencloseinfo>

    @SerializedName("tradetimeid")
    public int tradeTimeId;
    @SerializedName("week")
    public int week;
    @SerializedName("open")
    public int open;
    @SerializedName("close")
    public int close;
    @SerializedName("time")
    public List<OCTime> times;// 交易时间段，可能为2个以上（比如港股11点半到13点之间）如果有夜盘 开市是负的

    /**
     * 根据开收盘时间段计算分时图交易时间数据长度
     */
    @Override
    public final int getLineCount() {
        // Each session adds close - open plus one for its inclusive end. Example: 540-690 alone
        // gives 151.
        int lineCount = 0;
        if (times != null && times.size() > 0) {
            for (OCTime time : times) {
                lineCount += time.close - time.open;
            }
            lineCount += times.size();
        }
        return lineCount;
    }

    @Override
    public int getOCTimeCount() {
        return times == null ? 0 : times.size();
    }

    @Override
    public IOCTime findOCTimeBy(long minute) {
        // First pass tests plain inclusive ranges in list order and returns the first match.
        if (times != null && times.size() > 0) {
            for (OCTime time : times) {
                if (minute >= time.open && minute <= time.close) {
                    return time;
                }
            }

            // Second pass adds 1440 to both bounds, so a session such as -180..-60 also matches
            // minutes 1260..1380, for example minute 1300.
            for (OCTime time : times) {
                if (minute >= time.open + 1440 && minute <= time.close + 1440) {
                    return time;
                }
            }
        }
        return null;
    }

    @Override
    public IOCTime findOCTimeBy(long minute, long offset) {
        if (times != null && times.size() > 0) {
            int index = 0;
            for (OCTime time : times) {
                int open;
                // The first session's lower bound comes from the symbol-level open, not its own.
                // Example: open 520, first session 540..690, offset 0, then minute 530 matches
                // that session.
                if (index == 0) {
                    open = this.open;
                } else {
                    open = time.open;
                }
                if (minute >= open + offset && minute <= time.close + offset) {
                    return time;
                }
                index += 1;
            }
        }
        return null;
    }

    public boolean inNightPlateTime(long minute) {
        // Uses open directly as minutes, with no division by 60 as in MarketInfo; open -180 gives
        // 1260..1440 inclusive.
        return minute >= open + 1440 && minute <= 1440;
    }

    @Override
    public boolean hasNightPlate() {
        // Night session means the first session opens at or before -480; an empty times list falls
        // back to 90, so the result is false.
        return findNightPlateFirstOpen() <= -480;
    }

    @Override
    public int getFirstOpen() {
        return getOtherOpen(0);
    }

    @Override
    public int getFirstClose() {
        return getOtherClose(0);
    }

    @Override
    public int getLastOpen() {
        // Index 10 clamps to the last session for lists of 11 or fewer entries.
        return getOtherOpen(10);
    }

    @Override
    public int getLastClose() {
        return getOtherClose(10);
    }

    @Override
    public int getOtherOpen(int listIndex) {
        if (times != null && times.size() > 0) {
            int size = times.size();
            // Index past the end is clamped to the last session.
            if (listIndex >= size) {
                listIndex = size - 1;
            }
            OCTime time = times.get(listIndex);
            return time.open;
        }
        // Fallback open minute for a missing or empty times list; getOtherClose falls back to 420.
        return 90;
    }

    @Override
    public int getOtherClose(int listIndex) {
        if (times != null && times.size() > 0) {
            int size = times.size();
            if (listIndex >= size) {
                listIndex = size - 1;
            }
            OCTime time = times.get(listIndex);
            return time.close;
        }
        return 420;
    }

    @Override
    public String toJsonString() {
        HttpContentParams bodyRoot = new HttpContentParams();
        bodyRoot.put("tradetimeid", this.tradeTimeId);
        bodyRoot.put("week", this.week);
        bodyRoot.put("open", this.open);
        bodyRoot.put("close", this.close);

        JSONArray array = new JSONArray();
        bodyRoot.put("time", array);

        // A null times list still leaves an empty "time" array in the output.
        if (times != null) {
            for (OCTime time : times) {
                HttpContentParams item = new HttpContentParams();
                item.put("opentime", time.open);
                item.put("closetime", time.close);
                array.put(item.get());
            }
        }

        return bodyRoot.toString();
    }

    /**
     * 开收盘时间
     *         <openclosetime>
     *             <opentime>540</opentime>
     *             <closetime>690</closetime>
     *         </openclosetime>
     */
    public static class OCTime implements IOCTime {
        /**
         * This nested type reads opentime/closetime keys, while the top-level OCTime uses plain
         * open/close.
         */
        @SerializedName("opentime")
        public int open;
        @SerializedName("closetime")
        public int close;

        @Override
        public int getOpen() {
            return open;
        }

        @Override
        public int getClose() {
            return close;
        }
    }

    @Override
    public int findNightPlateFirstOpen() {
        return getOtherOpen(0);
    }

    @Override
    public int findNightPlateLastOpen() {
        // Picks the last session that opens below zero and returns its close only when that close
        // is at or below zero, otherwise 0; (-180,-60) gives -60 and (-180,60) gives 0.
        int time = 0;
        if (times != null && times.size() > 0) {
            OCTime t = null;
            for (OCTime item : times) {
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
    public IOCTime findOCTimeBy(int listIndex) {
        int size;
        if (times != null && times.size() > 0) {
            size = times.size();
            // Negative or too-large indexes give null instead of clamping.
            if (listIndex >= size || listIndex < 0) {
                return null;
            }
            for (int i = 0; i < size; i++) {
                if (i == listIndex) {
                    return times.get(i);
                }
            }
        }
        return null;
    }
}
