/*
 * Static rules over integer market ids, shared by the quote pages. Most checks compare ids with
 * StockType constants or id ranges and build on one another: isHKStock joins the stock, fund,
 * warrant and option checks, and getStockType runs them in a fixed order to give one ST_* kind
 * that callers switch on. Two checks consult MarketUtils' loaded market list before falling back
 * to the ids. The class also maps table sort types to server sort fields and turns server times
 * into minutes of the day. Its only state is two fixed lists.
 */
package com.cyvivio.app.main.market.quotation;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivio.app.main.market.quotation.entity.ITradeTime;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.SubMarket;
import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.QuoteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Rules on market ids (which market a stock belongs to, its kind, price decimals, mark), the key
 * of a stock, sort-field mapping and the minute of a server time. Market ids are those of
 * {@link StockType}.
 */
public final class Stocks {

    /**
     * 北向资金 (沪股通、深股通)
     */
    public static final List<SimpleStock> northFlowInStocks = Collections.unmodifiableList(
            Arrays.asList(StockType.HS_SHHK_STOCK, StockType.HS_SZHK_STOCK));
    /**
     * 南向资金 (港股通(沪)、港股通(深))
     */
    public static final List<SimpleStock> southFlowInStocks = Collections.unmodifiableList(
            Arrays.asList(StockType.HK_HKSH_STOCK, StockType.HK_HKSZ_STOCK));

    /**
     * The class has only static members and is never instantiated.
     */
    private Stocks() {
    }

    /**
     * The key that maps a stock to its quote: code and market, as {@link QuoteUtils#getKey}.
     */
    public static String getKey(int market, String code) {
        return QuoteUtils.getKey(market, code);
    }

    /*--------------------------- markets ---------------------------*/

    public static boolean isHSMarket(int market) {
        return MarketUtils.isHSMarket(market);
    }

    /**
     * Hong Kong markets: ids 1999 to 2099, except the Stock Connect ids that belong to the
     * mainland (2016, 2021) and the Connect flow group 2017.
     */
    public static boolean isHKMarket(int market) {
        // The upper bound is exclusive, so 2099 counts and 2100 does not. 2017 is excluded by id,
        // and so is any id that isHSMarket accepts, so a mainland Connect id inside the range
        // gives false.
        return market >= StockType.HK_MAIN_BLOCK_BLOCK && market < 2100
                && market != 2017 && !isHSMarket(market);
    }

    /**
     * Uses the loaded market list when it knows the market (parent "2" is Hong Kong), else the id
     * ranges of {@link #isHKMarket(int)}.
     */
    public static boolean isHKMarket(Context context, int market) {
        // A known market with a non-empty parentCode decides alone, so a parent other than "2"
        // gives false even for an id inside the Hong Kong range. A null sub market or an empty
        // parentCode falls back to the id ranges.
        SubMarket subMarket = MarketUtils.getSubMarketBy(market);
        if (subMarket != null && !TextUtils.isEmpty(subMarket.parentCode)) {
            return "2".equals(subMarket.parentCode);
        }
        return isHKMarket(market);
    }

    public static boolean isUSMarket(int market) {
        // Both ends of the US index range are included, as are the US forex and US stock ids.
        return (market >= StockType.US_INDEX && market <= StockType.US_CURRENCY_INDEX)
                || market == StockType.US_FOREX || market == StockType.US_STOCK;
    }

    /**
     * Hong Kong and US amounts are shown in K/M/B, the others in 万/亿.
     */
    public static boolean isUsingHKUnit(int market) {
        return isHKMarket(market) || isUSMarket(market);
    }

    /**
     * 港股正股：主板与创业板
     */
    public static boolean isHKStockOnly(int market) {
        return market == StockType.HK_MAIN_BLOCK || market == StockType.HK_GEM
                || market == StockType.HK_GEM_BLOCK || market == StockType.HK_MAIN_BLOCK_BLOCK;
    }

    /**
     * 港股证券：正股、基金、窝轮、牛熊证与期权
     */
    public static boolean isHKStock(int market) {
        return isHKStockOnly(market) || isHKFundMarket(market) || isWarrant(market)
                || isHKOption(market);
    }

    public static boolean isHKIndex(int market) {
        return market == StockType.HK_INDEX;
    }

    public static boolean isHKOption(int market) {
        return market == StockType.HK_OPTION;
    }

    /**
     * 港股窝轮与牛熊证
     */
    public static boolean isWarrant(int market) {
        return market == StockType.HK_WARRANT || market == StockType.HK_BULL_BEAR;
    }

    /**
     * 港股衍生品：窝轮、牛熊证、期权、股票期货，都有对应的正股
     */
    public static boolean isHKDerivative(int market) {
        return isWarrant(market) || isHKOption(market) || market == StockType.HK_STOCK_FUTURES;
    }

    private static boolean isHKFundMarket(int market) {
        return market == StockType.HK_FUND_ETF || market == StockType.HK_FUND || market == StockType.HK_FE;
    }

    /**
     * 港股基金；the loaded market list decides when it marks the market as a fund market.
     */
    public static boolean isHKFund(Context context, int market) {
        // Known fund ids return true at once without consulting the market list. Otherwise the
        // market must be in the loaded list with symbolType ST_FUND and count as Hong Kong by
        // isHKMarket(context, market); an unknown market gives false.
        if (isHKFundMarket(market)) {
            return true;
        }
        MarketInfo info = MarketUtils.get(context, market);
        return info != null && info.symbolType == StockType.ST_FUND && isHKMarket(context, market);
    }

    /**
     * 港股指数期货 (恒指、国指…)
     */
    public static boolean isHKStockIndexFutures(int market) {
        return market == StockType.HK_STOCK_INDEX_FUTURES || market == StockType.HK_INDEX_STOCK_FUTURES;
    }

    /**
     * 所有港股期货
     */
    public static boolean isHKFutures(int market) {
        return market == StockType.HK_COMMODITY_FUTURES || market == StockType.HK_CURRENCY_FUTURES
                || market == StockType.HK_STOCK_FUTURES || isHKStockIndexFutures(market);
    }

    /**
     * 大陆期货交易所 (上期、大商、郑商、中金)
     */
    public static boolean isCNFutures(int market) {
        return market >= StockType.CN_SH_FUTURES && market <= StockType.CN_ZJ_FUTURES;
    }

    /**
     * 期货：大陆期货与港股商品、货币、股票期货。港股指数期货见 {@link #isHKStockIndexFutures(int)}。
     */
    public static boolean isFutures(int market) {
        return isCNFutures(market) || market == StockType.HK_COMMODITY_FUTURES
                || market == StockType.HK_CURRENCY_FUTURES || market == StockType.HK_STOCK_FUTURES;
    }

    /**
     * Markets whose proprietary index is drawn with the futures rules.
     */
    public static boolean isFuturesForCyvivioIndex(int market) {
        return isFutures(market) || isHKStockIndexFutures(market);
    }

    public static boolean isIndex(int market) {
        return market == StockType.HS_SH_INDEX || market == StockType.HS_SZ_INDEX
                || isHKIndex(market) || isInternationalIndex(market);
    }

    /**
     * 国际指数 (美国指数系)
     */
    public static boolean isInternationalIndex(int market) {
        return market >= StockType.US_INDEX && market <= StockType.US_CURRENCY_INDEX;
    }

    /**
     * 板块 (行业、概念、地域及热门行业)
     */
    public static boolean isBlockMarket(int market) {
        return market == StockType.INDUSTRY_BLOCK || market == StockType.BLOCK_COMPONENT
                || (market >= StockType.HK_HOT_INDUSTRY && market < StockType.HK_HOT_INDUSTRY + 1000);
    }

    /**
     * Markets with a five-day chart: mainland, Hong Kong securities and indexes, US.
     */
    public static boolean isStock(int market) {
        return isHSMarket(market) || isHKStock(market) || isHKIndex(market) || isUSMarket(market);
    }

    /**
     * One of the ST_* kinds of {@link StockType}, -1 when the market is unknown.
     */
    public static int getStockType(int market) {
        // The order settles overlapping ids and the first match wins. Blocks are tested first, and
        // the two mainland index ids are tested before isHSMarket, so they get ST_HS_INDEX even
        // where isHSMarket would also accept them. An id that no check accepts gives -1.
        if (isBlockMarket(market)) return StockType.ST_BLOCK;
        if (market == StockType.HS_SH_INDEX || market == StockType.HS_SZ_INDEX) return StockType.ST_HS_INDEX;
        if (isHSMarket(market)) return StockType.ST_HS_STOCK;
        if (isHKIndex(market)) return StockType.ST_HK_INDEX;
        if (isHKStockOnly(market)) return StockType.ST_HK_STOCK;
        if (isWarrant(market)) return StockType.ST_HK_WARRANT;
        if (isHKOption(market)) return StockType.ST_OPTION;
        if (isHKFundMarket(market)) return StockType.ST_FUND;
        if (isHKStockIndexFutures(market)) return StockType.ST_HK_INDEX_FUTURES;
        if (isFutures(market)) return StockType.ST_FUTURES;
        if (market == StockType.US_FOREX || market == StockType.HK_FOREX) return StockType.ST_FOREX;
        if (isInternationalIndex(market)) return StockType.ST_US_INDEX;
        if (market == StockType.US_STOCK) return StockType.ST_US_STOCK;
        return -1;
    }

    /**
     * Price decimals: 3 for Hong Kong securities and mainland funds, else 2 (indexes included).
     */
    public static int getDecByMarket(int market) {
        // Hong Kong here means the id range of isHKMarket, so every id in it except HK_INDEX gets
        // 3: a warrant gets 3, the Hong Kong index 2. On the mainland, only the two fund ids get
        // 3.
        if ((isHKMarket(market) && !isHKIndex(market)) || market == StockType.HS_SH_FUND || market == StockType.HS_SZ_FUND) {
            return 3;
        }
        return 2;
    }

    /**
     * The exchange mark of a market ("SH", "SZ", "HK", "US"), "" when none.
     */
    public static String getMarkString(int market) {
        // Ranges are tested in order and are inclusive: 0 to 7, 101 and HS_SHHK give "SH", and
        // 1000 to 1008, 1101 and HS_SZHK give "SZ". An id in none of them, such as 8 or 1009,
        // falls through to the Hong Kong and US checks and may end with the empty string.
        if ((market >= 0 && market <= 7) || market == 101 || market == StockType.HS_SHHK) {
            return StockType.SH;
        }
        if ((market >= 1000 && market <= 1008) || market == 1101 || market == StockType.HS_SZHK) {
            return StockType.SZ;
        }
        if (isHKMarket(market)) {
            return StockType.HK;
        }
        if (isUSMarket(market)) {
            return StockType.US;
        }
        return "";
    }

    /**
     * The market whose stocks make an index, for the indexes whose constituents are a whole
     * market: 创业板指数 → 港股创业板. -1 for the others.
     */
    public static int getSpecialMarketIdBy(SimpleStock stock) {
        // Null gives -1, and both the market id and the code must match HK_GEMI.
        if (stock != null && StockType.HK_GEMI.marketId == stock.marketId
                && StockType.HK_GEMI.code.equals(stock.code)) {
            return StockType.HK_GEM;
        }
        return -1;
    }

    /**
     * The block that counts the rises and falls of an index: 恒生指数, 国企指数. -1 for the others.
     */
    public static int getSpecialBlockIdBy(SimpleStock stock) {
        // Only stocks of market HK_INDEX are checked, so a matching code under another market
        // gives -1.
        if (stock != null && stock.marketId == StockType.HK_INDEX) {
            if (StockType.HK_HSI.code.equals(stock.code)) {
                return StockType.HK_HSI_BLOCK;
            } else if (StockType.HK_HSCEI.code.equals(stock.code)) {
                return StockType.HK_HSCEI_BLOCK;
            }
        }
        return -1;
    }

    /**
     * 沪深主要指数：上证指数、深证成指、创业板指、科创50、沪深300、上证50
     */
    public static List<SimpleStock> getHSIndexStocks2() {
        // Builds a new mutable list of new SimpleStock objects on every call, so callers may
        // change it without touching the StockType constants.
        List<SimpleStock> list = new ArrayList<>(6);
        list.add(new SimpleStock(StockType.HS_SHSZI.marketId, StockType.HS_SHSZI.code));
        list.add(new SimpleStock(StockType.HS_SZSZI.marketId, StockType.HS_SZSZI.code));
        list.add(new SimpleStock(StockType.HS_SZGEM.marketId, StockType.HS_SZGEM.code));
        list.add(new SimpleStock(StockType.HS_KCB50.marketId, StockType.HS_KCB50.code));
        list.add(new SimpleStock(StockType.HS_SZHS300.marketId, StockType.HS_SZHS300.code));
        list.add(new SimpleStock(StockType.HS_HSZ50.marketId, StockType.HS_HSZ50.code));
        return list;
    }

    /*--------------------------- sorting ---------------------------*/

    /**
     * Maps the sort type of a quote table column (0 code, 1 price, 2 change %, 3 change,
     * 4 amount, 5 volume, 6 turnover, 7 PE, 8 amplitude, 9 market value, 10 volume ratio,
     * 11 bid ratio, 48 bid, 49 ask) to the {@link SortField} that the server sorts by. Other
     * values are already sort fields and pass unchanged.
     */
    public static int getSortFieldBySortType(int sortType) {
        // Types not listed come back unchanged: 12 returns 12, while 48 returns FIELD_PRICE_BUY.
        switch (sortType) {
            case 0: return SortField.FIELD_STOCK_CODE;
            case 1: return SortField.FIELD_PRICE_NEW;
            case 2: return SortField.FIELD_RISE_PCT;
            case 3: return SortField.FIELD_RISE_VALUE;
            case 4: return SortField.FIELD_AMOUNT_TOTAL;
            case 5: return SortField.FIELD_VOLUME_TOTAL;
            case 6: return SortField.FIELD_TRADE_RATE;
            case 7: return SortField.FIELD_DYNAMIC_PE;
            case 8: return SortField.FIELD_AMPLITUDE;
            case 9: return SortField.FIELD_MARKET_VALUE;
            case 10: return SortField.FIELD_VOLUME_RATIO;
            case 11: return SortField.FIELD_BID_RATIO;
            case 48: return SortField.FIELD_PRICE_BUY;
            case 49: return SortField.FIELD_PRICE_SELL;
            default: return sortType;
        }
    }

    /**
     * The sort column of the constituents web socket: 2 price, 4 change %, 1 otherwise.
     */
    public static int getWebSocketSortFieldBySortType(int sortType) {
        // The sort type is first mapped by getSortFieldBySortType: type 1 gives 2, type 2 gives 4,
        // and type 5 (volume) or any other type gives 1.
        int field = getSortFieldBySortType(sortType);
        if (field == SortField.FIELD_PRICE_NEW) {
            return 2;
        } else if (field == SortField.FIELD_RISE_PCT) {
            return 4;
        }
        return 1;
    }

    /*--------------------------- time ---------------------------*/

    /**
     * Minutes since midnight of a server time ("2024-1-5 9:31:00" → 571).
     */
    public static long getMinute(String serverTime) {
        // An empty or null time falls back to DateTimeUtils.getCurrentTime and computes from that
        // string instead.
        if (TextUtils.isEmpty(serverTime)) {
            return getMinute(DateTimeUtils.getCurrentTime());
        }
        // The milliseconds between the time and the start of its day are divided by
        // DateTimeUtils.MINUTE with long division, which drops the seconds, so 9:31:59 still gives
        // 571.
        long time = DateTimeUtils.getTime(serverTime);
        long day = DateTimeUtils.getTime(DateTimeUtils.getDayByServerTime(serverTime));
        return (time - day) / DateTimeUtils.MINUTE;
    }

    /**
     * Minutes since local midnight of a time in milliseconds.
     */
    public static long getMinute(long timeMillis) {
        // This form counts from the midnight that DateTimeUtils.getZeroTime gives for the same
        // moment, and drops any remainder under a minute.
        return (timeMillis - DateTimeUtils.getZeroTime(timeMillis)) / DateTimeUtils.MINUTE;
    }

    /**
     * The day part of a server time ("2024-1-5 9:31:00" → "2024-1-5").
     */
    public static String getDayOnly(String time) {
        // Null gives "", and a time without a space comes back whole, so "9:31:00" stays
        // "9:31:00".
        if (time == null) {
            return "";
        }
        int index = time.indexOf(' ');
        return index < 0 ? time : time.substring(0, index);
    }

    /**
     * The trade day of the market's server time and the first open minute of the session times
     * (the stock's own when given, else the market's).
     */
    public static Result getMinutes(MarketInfo marketInfo, SymbolOCTime tradeTime) {
        // marketInfo must not be null, because PointSupplement derives the trade day from its
        // serverTime.
        String tradeDay = PointSupplement.getInstance().getTradeDay(marketInfo.serverTime, marketInfo, tradeTime);
        // When the stock's own session times are given, they override the market's for the first
        // open minute; the trade day is still computed from both.
        ITradeTime time = tradeTime != null ? tradeTime : marketInfo;
        return new Result(tradeDay, time.getFirstOpen());
    }

    public static final class Result {
        /**
         * An immutable pair of trade day and first open value. Its constructor is package-private,
         * so only this package creates instances.
         */
        private final String tradeDay;
        private final long timeValue;

        Result(String tradeDay, long timeValue) {
            this.tradeDay = tradeDay;
            this.timeValue = timeValue;
        }

        public String getTradeDay() {
            return tradeDay;
        }

        public long getTimeValue() {
            return timeValue;
        }
    }
}
