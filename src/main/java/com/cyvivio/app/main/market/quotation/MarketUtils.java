/*
 * Keeps process-wide static caches of market metadata and answers lookups from them: market info
 * by market id, spread tables by market and code, trading-session times by id, and the big-market
 * and sub-market lists kept in order. The three keyed caches write through: each put stores the
 * value in memory and, when given a Context, also writes its JSON through PreferencesUtils. Each
 * get checks memory first, then those preferences, and keeps what it reads. Other helpers derive
 * names, volume units, futures checks, the Hong Kong sub-market codes and the current trade day
 * from these caches.
 */
package com.cyvivio.app.main.market.quotation;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cyvivio.app.main.market.quotation.entity.BigMarket;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.SpreadTable;
import com.cyvivio.app.main.market.quotation.entity.SubMarket;
import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.ThemeUtil;
import com.velvono.common.Callback;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.JsonUtil;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MarketUtils {

    /**
     * Preference group and key prefix for market info: market 1001 is stored under key
     * "market_1001" in group "markets".
     */
    private static final String SP_MARKETS = "markets";
    private static final String KEY_PR = "market_";

    /**
     * Stays null until the first put. While it is null, both get overloads return null without
     * reading preferences.
     */
    private static SparseArray<MarketInfo> mMarketMap;
    private static HashMap<String, SpreadTable> mSpreadTableMap;
    /**
     * Sorted copies of the latest non-empty lists given to fill. getSubMarketMap, getHKMarkets and
     * getSubMarketBy read them.
     */
    private static List<BigMarket> mBigMarketList;
    private static List<SubMarket> mSubMarketList;
    private static SparseArray<SymbolOCTime> mTradeTimeMap;

    /**
     * Replaces each cached list with a copy of its argument, sorted ascending by order. A null or
     * empty argument leaves that cache unchanged. The caller's list object itself is not kept.
     */
    public static void fill(List<BigMarket> bigMarketList, List<SubMarket> subMarketList) {
        if (bigMarketList != null && bigMarketList.size() > 0) {
            if (mBigMarketList == null) {
                mBigMarketList = new ArrayList<>(bigMarketList.size());
            }
            mBigMarketList.clear();
            mBigMarketList.addAll(bigMarketList);
            // Collections.sort is stable, so entries with equal order keep their incoming order. A
            // null entry compares as equal to any other entry.
            Collections.sort(mBigMarketList, (bigMarket, bigMarket2) -> {
                if (bigMarket == null || bigMarket2 == null) {
                    return 0;
                }
                return Integer.compare(bigMarket.order, bigMarket2.order);
            });
        }

        if (subMarketList != null && subMarketList.size() > 0) {
            if (mSubMarketList == null) {
                mSubMarketList = new ArrayList<>(subMarketList.size());
            }
            mSubMarketList.clear();
            mSubMarketList.addAll(subMarketList);
            Collections.sort(mSubMarketList, (subMarket, subMarket2) -> {
                if (subMarket == null || subMarket2 == null) {
                    return 0;
                }
                return Integer.compare(subMarket.order, subMarket2.order);
            });
        }
    }

    /**
     * The map is created even when marketInfo is null, and that alone lets later gets fall back to
     * preferences. A null marketInfo is otherwise ignored. Without a Context the entry lives only
     * in memory.
     */
    public static void put(Context context, int market, MarketInfo marketInfo) {
        if (mMarketMap == null) {
            mMarketMap = new SparseArray<>();
        }
        if (marketInfo != null) {
            mMarketMap.put(market, marketInfo);
            if (context != null) {
                PreferencesUtils.putString(context, SP_MARKETS, KEY_PR+market, marketInfo.toJsonString());
            }
        }
    }

    public static void put(int market, MarketInfo marketInfo){
        put(null, market, marketInfo);
    }

    /**
     * On a memory miss with a Context, the persisted JSON is parsed, flagged as read from the
     * cache file and put back into memory, so the next call is answered from memory. A miss
     * without a Context returns null.
     */
    public static MarketInfo get(Context context, int market) {
        if (mMarketMap != null) {
            MarketInfo result = mMarketMap.get(market);
            if (result != null) {
                return result;
            } else {
                if (context != null){
                    String jsonStr = PreferencesUtils.getString(context, SP_MARKETS, KEY_PR+market, null);
                    if (!TextUtils.isEmpty(jsonStr)){
                        result = JsonUtil.jsonToBean(jsonStr, MarketInfo.class);
                        result.setFromCacheFile(true);
                        mMarketMap.put(market, result);
                    }
                    return result;
                }
            }
        }
        return null;
    }

    public static MarketInfo get(int market) {
        return get(null, market);
    }

    /**
     * Moves each cached market's serverTime forward, never back. With a cached 10:00 and an
     * argument of 09:59, the entry keeps 10:00. The times are compared as parsed milliseconds, and
     * the stored value is the given string.
     */
    public static void updateMarketServerTime(String serverTime) {
        if (mMarketMap != null && !TextUtils.isEmpty(serverTime)){
            long serverTimeMill = DateTimeUtils.getTime(serverTime);
            for (int i = 0, size = mMarketMap.size(); i < size; i++) {
                int market = mMarketMap.keyAt(i);
                MarketInfo info = mMarketMap.get(market);
                if (info != null){
                    long marketTimeMill = DateTimeUtils.getTime(info.serverTime);
                    if (serverTimeMill > marketTimeMill){
                        info.serverTime = serverTime;
                    }
                }
            }
        }
    }

    /**
     * Groups sub-markets by parentCode, then keys them by the localized name of each big market in
     * big-market order. A big market with no children maps to null. A null mSubMarketList is
     * treated as empty.
     */
    public static LinkedHashMap<String, List<SubMarket>> getSubMarketMap(Context context) {
        LinkedHashMap<String, List<SubMarket>> result = null;
        List<BigMarket> collectionList = mBigMarketList;
        List<SubMarket> allList = mSubMarketList != null ? mSubMarketList : new ArrayList<>(0);

        if (collectionList != null) {
            result = new LinkedHashMap<>(collectionList.size());

            HashMap<String, List<SubMarket>> map = new HashMap<>();

            // Buckets sub-markets by parentCode. Each bucket keeps the order-sorted sequence of
            // mSubMarketList.
            for (SubMarket subMarket : allList) {
                List<SubMarket> subMarketList = map.get(subMarket.parentCode);
                if (subMarketList == null) {
                    subMarketList = new ArrayList<>();
                }
                subMarketList.add(subMarket);
                map.put(subMarket.parentCode, subMarketList);
            }

            for (BigMarket bigMarket : collectionList) {
                List<SubMarket> subMarketList = map.get(bigMarket.code);
                // Two big markets with the same localized name share one key, and the later one's
                // list replaces the earlier one.
                result.put(ThemeUtil.getLanguageNameFor(context, bigMarket.twname, bigMarket.name), subMarketList);
            }
        }

        return result == null ? new LinkedHashMap<>(0) : result;
    }

    public static int[] getMarkets() {
        return new int[]{0, 1000, 1001, 1, 1004, 1008, 7};
    }

    /**
     * Returns an empty string, not null, for an unknown market.
     */
    public static String getSimpleMarketName(Context context, int market) {
        MarketInfo info = get(context, market);
        return info != null ? info.marketName : "";
    }

    /**
     * 忽略市场参数，统一返回 {@link #getTimeZone()} 的结果
     * @param context
     * @param market
     * @return
     */
    public static int getTimeZone(Context context, int market) {
        return getTimeZone();
    }

    /**
     * Treats element 0 as hours and element 1 as minutes and converts them to milliseconds: {8, 0}
     * gives (8*60+0)*60*1000 = 28,800,000.
     */
    public static long getTimeZoneMillis() {
        int[] zones = DateTimeUtils.getTimeZone();
        return (zones[0] * 60 + zones[1]) * 60 * 1000;
    }

    /**
     * Returns only element 0; any minutes in element 1 are dropped.
     */
    public static int getTimeZone() {
        int[] zones = DateTimeUtils.getTimeZone();
        return zones[0];
    }

    /**
     * An unknown market or a unit of 0 both give 1, so the result is never 0.
     */
    public static long getShowVolumeUnit(Context context, int market){
        MarketInfo info = get(context, market);
        if (info != null && info.showVolumeUnit != 0){
            return info.showVolumeUnit;
        }
        return 1;
    }

    /**
     * The -1 for an unknown market matches none of the type codes tested by the futures checks
     * below.
     */
    public static int getSymbolType(Context context, int market) {
        MarketInfo info = get(context, market);
        if (info != null) {
            return info.symbolType;
        } else {
            return -1;
        }
    }

    /**
     * 是否期货品种
     * @param context
     * @param market
     * @return
     */
    public static boolean isFutures(Context context, int market) {
        int symbolType = getSymbolType(context, market);
        // Type 0, type 5 or the Stocks futures rule marks a market as futures, but the Stocks HK
        // index futures test overrides all three.
        return (symbolType == 0 || symbolType == 5 || Stocks.isFutures(market)) && !Stocks.isHKStockIndexFutures(market);
    }

    public static boolean isCNFutures(int market) {
        // Passes the application context, so a memory miss can still be filled from preferences.
        return isCNFutures(BUtils.getApp(), market);
    }
    /**
     * 中国期货判断
     * @param context
     * @param market
     * @return
     */
    public static boolean isCNFutures(Context context, int market) {
        int symbolType = getSymbolType(context, market);
        return symbolType == 0 || Stocks.isCNFutures(market);
    }

    /**
     * Tables are keyed as market, "_", code: market 1 with code "A" uses memory key "1_A" and
     * preference key "spread_1_A" in group "spreads".
     */
    private static final String SP_SPREADS = "spreads";
    private static final String KEY_SPREAD_PR = "spread_";

    /**
     * Follows the same write-through rules as the MarketInfo put, including creating the map when
     * table is null.
     */
    public static void put(Context context, int market, SpreadTable table) {
        if (mSpreadTableMap == null) {
            mSpreadTableMap = new HashMap<>();
        }
        if (table != null) {
            String key = market + "_" + table.code;
            mSpreadTableMap.put(key, table);
            if (context != null) {
                PreferencesUtils.putString(context, SP_SPREADS, KEY_SPREAD_PR + key, table.toJsonString());
            }
        }
    }

    public static SpreadTable getSpreadTable(Context context, int market, String code) {
        if (mSpreadTableMap != null) {
            String key = market + "_" + code;
            SpreadTable spreadTable = mSpreadTableMap.get(key);
            if (spreadTable != null) {
                return spreadTable;
            } else {
                if (context != null) {
                    String jsonStr = PreferencesUtils.getString(context, SP_SPREADS, KEY_SPREAD_PR + key, null);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        spreadTable = JsonUtil.jsonToBean(jsonStr, SpreadTable.class);
                        // The market id is taken from the argument each time a table is read back
                        // from preferences.
                        spreadTable.market = market;
                        mSpreadTableMap.put(key, spreadTable);
                    }
                    return spreadTable;
                }
            }
        }
        return null;
    }

    public static SpreadTable getSpreadTable(int market, String code) {
        return getSpreadTable(null, market, code);
    }

    private static final String SP_TRADE_TIME_IDS = "trade_time_ids";
    private static final String KEY_TRADE_TIME_ID_PR = "trade_time_id_";

    /**
     * Session times are keyed by their own id in group "trade_time_ids", following the same
     * write-through rules.
     */
    public static void put(Context context, int ocTimeId, SymbolOCTime ocTime) {
        if (mTradeTimeMap == null) {
            mTradeTimeMap = new SparseArray<>();
        }
        if (ocTime != null) {
            mTradeTimeMap.put(ocTimeId, ocTime);

            if (context != null) {
                PreferencesUtils.putString(context, SP_TRADE_TIME_IDS, KEY_TRADE_TIME_ID_PR + ocTimeId, ocTime.toJsonString());
            }
        }
    }

    public static void put(int ocTimeId, SymbolOCTime ocTime) {
        put(null, ocTimeId, ocTime);
    }

    /**
     * Uses the same memory-then-preferences path as get, but sets no cache flag on the parsed
     * value.
     */
    public static SymbolOCTime getTradeTime(Context context, int ocTimeId) {
        if (mTradeTimeMap != null) {
            SymbolOCTime result = mTradeTimeMap.get(ocTimeId);
            if (result != null) {
                return result;
            } else {
                if (context != null) {
                    String jsonStr = PreferencesUtils.getString(context, SP_TRADE_TIME_IDS, KEY_TRADE_TIME_ID_PR + ocTimeId, null);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        result = JsonUtil.jsonToBean(jsonStr, SymbolOCTime.class);
                        mTradeTimeMap.put(ocTimeId, result);
                    }
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * 获取当前市场tradeDay
     * @param marketId
     * @param callback
     */
    public static void getTradeDay( int marketId, Callback<String> callback ){
        // Only memory is checked, with no Context, so a market stored only in preferences still
        // triggers a request.
        MarketInfo info = mMarketMap == null ? null : mMarketMap.get( marketId );
        if( info == null ) {
            QuotationPresenter presenter = new QuotationPresenter();
            // The callback receives the trade day, the why code and the market id as a string.
            // Here the fetched info is used only to compute that day.
            presenter.requestMarketInfo(marketId, new UpdatableAdapter<MarketInfo>() {

                @Override
                public void onUpdateDataList(List<MarketInfo> array, int why, String error) {
                    // An empty list skips the callback.
                    if( null != callback && array.size() > 0 ){
                        MarketInfo date = array.get(0);
                        PointSupplement supplement = PointSupplement.getInstance();
                        String tradeDay = supplement.getTradeDay(date.serverTime, date, null);
                        callback.nextStep(tradeDay, why, String.valueOf(marketId));
                    }
                }

                @Override
                public void onUpdateEmptyList(String message) {
                    super.onUpdateEmptyList(message);
                    LogUtils.DEBUG.i("世基选股池", "请求市场信息为空：" + message);
                    if( null != callback ) {
                        // Empty and failed replies still call back, with
                        // DateTimeUtils.getDateTime() in place of a trade day and 0 as the code.
                        callback.nextStep(DateTimeUtils.getDateTime(), 0, ""+marketId );
                    }
                }

                @Override
                public void onUpdateError(int errorCode, String error) {
                    super.onUpdateError(errorCode, error);
                    LogUtils.DEBUG.i("世基选股池", "请求市场信息失败：" + error);
                    if( null != callback ) {
                        callback.nextStep(DateTimeUtils.getDateTime(), 0, ""+marketId );
                    }
                }
            });
        }
        else {
            PointSupplement supplement = PointSupplement.getInstance();
            // When the market is cached, the day is computed at once, with no SymbolOCTime. The
            // callback then runs before this method returns, with code 0.
            String tradeDay = supplement.getTradeDay(info.serverTime, info, null);
            if( null != callback ) {
                callback.nextStep(tradeDay, 0, String.valueOf(marketId) );
            }
        }
    }

    public static SymbolOCTime getTradeTime(int ocTimeId) {
        return getTradeTime(null, ocTimeId);
    }

    /**
     * Reads the market config only when the sub-market list is empty, then reads the static list
     * again.
     */
    public static int[] getHKMarkets(Context context) {
        if (mSubMarketList == null || mSubMarketList.size() == 0) {
            AccountUtil.readMarketConfig(context);
        }
        List<SubMarket> list = mSubMarketList;
        if (list == null || list.size() == 0) {
            // Fixed codes are returned when no sub-markets are available even after reading the
            // config.
            return new int[]{2002, 2031};
        }
        // Sub-markets whose parentCode is "2" add their code, parsed as an int, as a key. A
        // SparseArray holds one entry per key, so a repeated code appears once.
        SparseArray<String> parents = new SparseArray<>(list.size());
        for (SubMarket subMarket : list) {
            if ("2".equals(subMarket.parentCode)) {
                parents.put(NumberUtils.toInt(subMarket.code), subMarket.name);
            }
        }
        return BUtils.keys(parents);
    }

    /**
     * Returns the first sub-market in order-sorted sequence whose code string equals the decimal
     * market id. It returns null when there is no match or the list is empty.
     */
    public static SubMarket getSubMarketBy(int market) {
        if (mSubMarketList != null && mSubMarketList.size() > 0) {
            for (SubMarket subMarket : mSubMarketList) {
                if (subMarket != null && String.valueOf(market).equals(subMarket.code)) {
                    return subMarket;
                }
            }
        }
        return null;
    }

    /**
     * Covers the inclusive ranges 0 to 7 and 1000 to 1008, plus four single codes.
     */
    public static boolean isHSMarket(int market) {
        return (market >= 0 && market <= 7) || (market >= 1000 && market <= 1008)
                || market == 101 || market == 1101 || market == 2021 || market == 2016;
    }
}
