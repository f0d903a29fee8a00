/*
 * Fetches market quotation data over HTTP and turns each response into typed entity lists for
 * callers. Each request method builds a JSON body with RequestUtils and posts it to the URL fixed
 * at construction. Its listener usually hands the response to a background thread, either
 * ThreadUtils' shared executor or a new Thread. There a matching handle method reads the "data"
 * node, maps items to beans with JsonUtil, stamps shared fields such as servertime or reqid, and
 * calls the CallbackAdapter with a list and a status code. Errors reported to onErrorCode reach
 * the callback through QuotationResponseAdapter as an empty list with that code. Some handlers
 * also store results in MarketUtils (market info, spread tables, trade times), and parsed plain
 * symbol lists trigger a follow-up trade-time request for ids not yet stored there.
 */
package com.cyvivio.app.main.market.quotation;

import com.cyvivio.app.main.market.chart.utils.IndexMathTool;
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;
import com.cyvivio.app.main.market.quotation.entity.AHADRData;
import com.cyvivio.app.main.market.quotation.entity.BSSymbol;
import com.cyvivio.app.main.market.quotation.entity.BSTitle;
import com.cyvivio.app.main.market.quotation.entity.Block;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.DealStatistics;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.FuturesSubMarket;
import com.cyvivio.app.main.market.quotation.entity.HeartBeat;
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.Option;
import com.cyvivio.app.main.market.quotation.entity.OptionGroup;
import com.cyvivio.app.main.market.quotation.entity.OtherStock;
import com.cyvivio.app.main.market.quotation.entity.RelativeWarrantOption;
import com.cyvivio.app.main.market.quotation.entity.SpreadTable;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;
import com.cyvivio.app.main.market.quotation.entity.SymbolWarrant;
import com.cyvivio.app.main.market.quotation.entity.Tick;
import com.cyvivio.app.main.market.quotation.entity.TickSet;
import com.cyvivio.app.main.market.quotation.entity.TrendData;
import com.cyvivio.app.main.market.quotation.entity.TrendDataSet;
import com.cyvivio.app.main.market.quotation.entity.UpDownNum;
import com.cyvivio.app.main.market.quotation.entity.Warrant;
import com.cyvivio.app.main.market.quotation.entity.WarrantOption;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.Constant;
import com.velvono.common.CallbackAdapter;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyCompleteListener;
import com.velvono.util.JsonUtil;
import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;

import hk.android.volley.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 行情数据请求和处理
 */
public class QuotationModel {

    /**
     * Status codes handed to callbacks: SUCCESS with a non-empty list, EMPTY when the response
     * parsed but produced no items, ERROR when parsing threw. EMPTY_MSG and ERROR_MSG are usually
     * joined to the server message as "prefix:message". ERROR is also the fallback status when a
     * raw response carries no status field.
     */
    private static final int SUCCESS = 0;
    private static final int ERROR = -2018;
    private static final int EMPTY = 2018;
    private static final String EMPTY_MSG  = "empty data";
    private static final String ERROR_MSG = "error parse";

    /**
     * Endpoint every request in this class posts to, also handed to each QuotationResponseAdapter.
     * Being final, an instance keeps the URL it was built with.
     */
    private final String mUrl;

    /**
     * Selects the bean class in createSymbolType and whether handleSymbolList follows up with a
     * trade-time request; only BASIC_SYMBOL does.
     */
    private static final int BASIC_SYMBOL = 0;
    private static final int OPTION_SYMBOL = 1;


    /**
     * Listener base for most requests here: subclasses implement onSuccessCode and read the
     * success message through getMessage(), while error reporting is shared. The callback may be
     * null; then errors are dropped and, in most success paths, parsing is skipped too.
     */
    public static abstract class QuotationResponseAdapter<T> extends QuotationResponseListener {

        private final CallbackAdapter<T> callback;

        QuotationResponseAdapter(CallbackAdapter<T> callback, String url) {
            super(url);
            this.callback = callback;
        }

        @Override
        public void onErrorCode(int errorCode, String msg) {
            // A failed request still completes the callback, with an empty list from createList(0)
            // and the code and message it received.
            if (callback != null) {
                callback.callback(callback.createList(0), errorCode, msg);
            }
        }
    }

    /**
     * Reads the quotation URL from AccountUtil once; a later change there does not affect an
     * existing instance.
     */
    QuotationModel() {
        mUrl = AccountUtil.getQuotationUrl();
    }

    /**
     * Lets a caller point this instance at a given endpoint instead of the account's quotation
     * URL.
     */
    QuotationModel(String url) {
        mUrl = url;
    }

    /**
     * Chooses the bean class JsonUtil maps each symbol into: OPTION_SYMBOL gives Option, any other
     * value gives Symbol.
     */
    private Class<? extends Symbol> createSymbolType(int symbolType) {
        if (symbolType == OPTION_SYMBOL) {
            return Option.class;
        }
        return Symbol.class;
    }

    /**
     * The four symbol entry points here differ only in the request body RequestUtils builds from
     * the Parameter. All of them parse through handleSymbolList as plain symbols, so each also
     * triggers the trade-time follow-up.
     */
    public void requestSymbolRankingList(Parameter parameter, CallbackAdapter<Symbol> callback) {
        JSONObject object = RequestUtils.getSymbolRankingListRequest(parameter);
        requestSymbolList(object, callback);
    }

    void requestSymbolList(Parameter parameter, CallbackAdapter<Symbol> callback) {
        JSONObject object = RequestUtils.getSymbolListRequest(parameter);
        requestSymbolList(object, callback);
    }

    public void requestSymbolDetail(Parameter parameter, CallbackAdapter<Symbol> callback) {
        JSONObject object = RequestUtils.getSymbolDetailRequest(parameter);
        requestSymbolList(object, callback);
    }

    public void requestSymbolQuotation(Parameter parameter, CallbackAdapter<Symbol> callback) {
        JSONObject object = RequestUtils.getSymbolQuotationRequest(parameter);
        requestSymbolList(object, callback);
    }

    /**
     * Plain symbol lists use BASIC_SYMBOL, which makes handleSymbolList fetch missing trade times
     * after calling back.
     */
    private void requestSymbolList(JSONObject object, CallbackAdapter<Symbol> callback) {
        requestSymbolList(object, callback, BASIC_SYMBOL);
    }

    private void requestSymbolList(JSONObject object,
                                   CallbackAdapter<Symbol> callback,
                                   int symbolType) {
        // Parsing is moved onto ThreadUtils' executor, so JSON mapping runs off the thread that
        // delivered the response.
        HttpUtils.post(mUrl, object, new QuotationResponseAdapter<Symbol>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                ThreadUtils.getService().execute(() ->
                        handleSymbolList(response, getMessage(), callback, symbolType));
            }
        });
    }

    /**
     * Parses data.symbol into beans, drops those that Constant.filterSpecifiedMarket flags, and
     * calls back once. A missing data or symbol node throws and is reported as ERROR. A list left
     * empty, whether by filtering or by an empty array, is reported as EMPTY. With a null callback
     * nothing is parsed and no trade-time request is made.
     */
    private void handleSymbolList(JSONObject response, String message,
                                  CallbackAdapter<Symbol> callback, int symbolType) {
        if (callback != null) {
            try {
                // reqid defaults to 1 when absent, whereas the trend handlers default it to 0.
                int reqId = response.optInt("reqid", 1);
                JSONObject data = response.optJSONObject("data");
                JSONArray symbolArray = data.optJSONArray("symbol");
                String serverTime = response.optString("servertime");
                int len = symbolArray.length();
                List<Symbol> list = callback.createList(len);
                for (int i = 0; i < len; i++) {
                    JSONObject symbolObj = symbolArray.optJSONObject(i);
                    // For OPTION_SYMBOL the beans are Option instances, which transferSymbolType
                    // relies on when it casts them back.
                    Symbol symbol = JsonUtil.jsonToBean(symbolObj.toString(), createSymbolType(symbolType));
                    boolean filterMarket = Constant.filterSpecifiedMarket(symbol.market, symbol.code);
                    if (!filterMarket) {
                        // sortId is the index in the server array, taken before filtering, so gaps
                        // remain: of three symbols with the second filtered out, the kept ones
                        // carry sortId 0 and 2.
                        symbol.sortId = i;
                        symbol.serverTime = serverTime;
                        symbol.reqId = reqId;
                        list.add(symbol);
                    }
                }
                // createList(len) was sized for the unfiltered count, but the status depends only
                // on how many symbols survived filtering.
                if (list.size() > 0) {
                    callback.callback(list, SUCCESS, message);
                    // The follow-up runs on the same worker thread after the callback has
                    // returned, so callers see results before any trade-time lookup; option lists
                    // skip it.
                    if (symbolType == BASIC_SYMBOL) {
                        requestTradeTimeBySymbol(list);
                    }
                } else {
                    callback.callback(callback.createList(0), EMPTY, EMPTY_MSG + ":" + message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.callback(callback.createList(0), ERROR, ERROR_MSG +":" + message + ">>" + e.getMessage());
            }
        }
    }

    /**
     * Collects the positive tradeTimeId values that MarketUtils has no trade time for and requests
     * them in one call. The TreeSet removes duplicates and sorts: ids 5, 3, 5 with 3 already
     * cached give the request array [5]. Ids of zero or below are skipped, and nothing is sent
     * when every id is cached.
     */
    private void requestTradeTimeBySymbol(List<Symbol> list) {
        Set<Integer> sets = new TreeSet<>();
        for (Symbol symbol : list) {
            if (symbol.tradeTimeId > 0){
                SymbolOCTime symbolOCTime = MarketUtils.getTradeTime(symbol.tradeTimeId);
                if (symbolOCTime == null) {
                    sets.add(symbol.tradeTimeId);
                }
            }
        }
        if (!sets.isEmpty()) {
            // Copies the set into an int array in the TreeSet's ascending order.
            int[] ids = new int[sets.size()];
            int i = 0;
            Iterator<Integer> it = sets.iterator();
            while (it.hasNext()) {
                ids[i] = it.next();
                i += 1;
            }
            // The callback does nothing, but it must be non-null: requestTradeTimeById only parses
            // when a callback is present, and parsing is what stores each SymbolOCTime in
            // MarketUtils.
            requestTradeTimeById(ids, new CallbackAdapter<SymbolOCTime>() {
                @Override
                public void callback(List<SymbolOCTime> result, int errorCode, String msg) {
                    //empty imp
                }
            });
        }
    }

    /**
     * Index counts come back under data.res and block counts as a bare data array, so each request
     * has its own handler before the shared handleUpDown.
     */
    void requestIndexUpDown(int[] markets, CallbackAdapter<UpDownNum> callback) {
        JSONObject object = RequestUtils.getIndexMarketUpDownRequest(markets);
        HttpUtils.post(mUrl, object, new QuotationResponseAdapter<UpDownNum>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                ThreadUtils.getService().execute(() ->
                        handleIndexUpDown(response, getMessage(), callback));
            }
        });
    }

    void requestBlockUpDown(int[] blocks, CallbackAdapter<UpDownNum> callback) {
        JSONObject object = RequestUtils.getBlockUpDownRequest(blocks);
        HttpUtils.post(mUrl, object, new QuotationResponseAdapter<UpDownNum>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                ThreadUtils.getService().execute(() ->
                        handleBlockUpDown(response, getMessage(), callback));
            }
        });
    }

    /**
     * Any exception is reported as ERROR, including a missing data node or one thrown inside
     * handleUpDown.
     */
    private void handleIndexUpDown(JSONObject response, String message, CallbackAdapter<UpDownNum> callback) {
        if (callback != null) {
            try {
                JSONObject data = response.optJSONObject("data");
                JSONArray array = data.optJSONArray("res");
                handleUpDown(array, message, callback, false);
            } catch (Exception e) {
                e.printStackTrace();
                callback.callback(callback.createList(0), ERROR, ERROR_MSG +":" + message + ">>" + e.getMessage());
            }
        }
    }

    private void handleBlockUpDown(JSONObject response, String message, CallbackAdapter<UpDownNum> callback) {
        if (callback != null) {
            try {
                JSONArray data = response.optJSONArray("data");
                handleUpDown(data, message, callback, true);
            } catch (Exception e) {
                e.printStackTrace();
                callback.callback(callback.createList(0), ERROR, ERROR_MSG +":" + message + ">>" + e.getMessage());
            }
        }
    }

    /**
     * Maps each element to UpDownNum and mirrors the id so market and block hold the same value:
     * for block data market is copied from block, for index data block is copied from market. A
     * null or empty array gives EMPTY. There is no null check on callback here; both callers check
     * it before calling.
     */
    private void handleUpDown(JSONArray data, String message,
                              CallbackAdapter<UpDownNum> callback, boolean isBlock) {
        if (data != null && data.length() > 0) {
            int len = data.length();
            List<UpDownNum> list = callback.createList(len);
            for (int i = 0; i < len; i++) {
                JSONObject resObj = data.optJSONObject(i);
                UpDownNum item = JsonUtil.jsonToBean(resObj.toString(), UpDownNum.class);
                if (isBlock) {
                    item.market = item.block;
                } else {
                    item.block = item.market;
                }
                list.add(item);
            }
            if (list.size() > 0) {
                callback.callback(list, SUCCESS, message);
            } else {
                callback.callback(list, EMPTY, EMPTY_MSG + ":" + message);
            }
        } else {
            callback.callback(callback.createList(0), EMPTY, EMPTY_MSG + ":" + message);
        }
    }

    /**
     * Batch form: posts many stocks in one request and expects data to be an array with one
     * Finance per element, kept in server order.
     */
    public void requestFinanceData(List<SimpleStock> list, CallbackAdapter<Finance> callback) {
        JSONObject object = RequestUtils.getFinanceData(list);
        HttpUtils.post(mUrl, object, new QuotationResponseAdapter<Finance>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                ThreadUtils.getService().execute(() ->
                        handleFinanceDataList(response, getMessage(), callback));
            }
        });
    }

    private void handleFinanceDataList(JSONObject response, String message,
                                       CallbackAdapter<Finance> callback) {
        if (callback != null) {
            try {
                // A missing data array throws on length() and is reported as ERROR rather than
                // EMPTY.
                JSONArray dataArray = response.optJSONArray("data");
                int length = dataArray.length();
                List<Finance> list = callback.createList(length);
                for (int i = 0; i < length; i++) {
                    JSONObject object = dataArray.optJSONObject(i);
                    list.add(JsonUtil.jsonToBean(object.toString(), Finance.class));
                }
                if (list.size() > 0) {
                    callback.callback(list, SUCCESS, message);
                } else {
                    callback.callback(list, EMPTY, EMPTY_MSG + ":" + message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.callback(callback.createList(0), ERROR, ERROR_MSG +":" + message + ">>" + e.getMessage());
            }
        }
    }

    /**
     * Single-stock form: data is one object, mapped into a one-item list.
     */
    public void requestFinanceData(SimpleStock stock, CallbackAdapter<Finance> callback) {
        JSONObject object = RequestUtils.getFinanceData(stock.marketId, stock.code);
        HttpUtils.post(mUrl, object, new QuotationResponseAdapter<Finance>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                ThreadUtils.getService().execute(() ->
                        handleFinanceData(response, getMessage(), callback));
            }
        });
    }

    private void handleFinanceData(JSONObject response, String message,
                                   CallbackAdapter<Finance> callback) {
        if (callback != null) {
            try {
                JSONObject data = response.optJSONObject("data");
                // If data is absent, data.toString() throws and the result is ERROR; EMPTY comes
                // only when JsonUtil returns null.
                Finance finance = JsonUtil.jsonToBean(data.toString(), Finance.class);
                if (finance != null) {
                    List<Finance> list = callback.createList(1);
                    list.add(finance);
                    callback.callback(list, SUCCESS, message);
                } else {
                    callback.callback(callback.createList(0), EMPTY, EMPTY_MSG + ":" + message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.callback(callback.createList(0), ERROR, ERROR_MSG +":" + message + ">>" + e.getMessage());
            }
        }
    }

    /**
     * The response is parsed directly on the thread that delivers it, without moving to the
     * executor.
     */
    void requestMarketInfo(int[] markets, CallbackAdapter<MarketInfo> callback) {
        JSONObject object = RequestUtils.getMarketInfoRequest(markets);
        HttpUtils.post(mUrl, object, new QuotationResponseAdapter<MarketInfo>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                handleMarketInfoData(response, getMessage(), callback);
            }
        });
    }

    /**
     * Uses a plain VolleyCompleteListener instead of QuotationResponseAdapter and checks the
     * status field itself. A missing status counts as ERROR. Any non-zero status calls back with
     * an empty list and that status. Only status SUCCESS is parsed as market info, inside
     * ThreadUtils.doSync.
     */
    void requestMarketInfoWithoutUrlChanged(int[] markets, CallbackAdapter<MarketInfo> callback) {
        JSONObject body = RequestUtils.getMarketInfoRequest(markets);
        HttpUtils.post(mUrl, body, new VolleyCompleteListener() {
            @Override
            public void onErrorCode(int errorCode, String errMsg) {
                if (callback != null) {
                    callback.callback(callback.createList(0), errorCode, errMsg);
                }
            }

            @Override
            public void onSuccessCode(JSONObject datas) {
                ThreadUtils.doSync(() -> {
                    // status falls back to ERROR, so a response without it is never parsed as
                    // market info.
                    int status = datas.optInt("status", QuotationModel.ERROR);
                    String msg = datas.optString("msg");
                    if (status == SUCCESS) {
                        handleMarketInfoData(datas, msg, callback);
                    } else if (callback != null) {
                        callback.callback(callback.createList(0), status, msg);
                    }
                });
            }
        });
    }

    /**
     * For each market entry, stamps the response servertime and derives the current trade day from
     * it through getCurrentTradeDay. It then marks the bean as not loaded from a cache file and
     * stores it in MarketUtils under its market id before adding it to the list; null beans are
     * skipped. There is no try block here, so a missing data or market node throws out of this
     * method instead of producing an ERROR callback.
     */
    private void handleMarketInfoData(JSONObject response, String message,
                                      CallbackAdapter<MarketInfo> callback) {
        if (callback != null) {
            String serverTime = response.optString("servertime");
            JSONObject data = response.optJSONObject("data");
            JSONArray marketArray = data.optJSONArray("market");
            int len = marketArray.length();
            List<MarketInfo> list = callback.createList(len);
            for (int i = 0; i < len; i++) {
                JSONObject obj = marketArray.optJSONObject(i);
                MarketInfo info = JsonUtil.jsonToBean(obj.toString(), MarketInfo.class);
                if (info != null) {
                    info.serverTime = serverTime;
                    info.day = info.getCurrentTradeDay(serverTime);
                    info.setFromCacheFile(false);
                    MarketUtils.put(BUtils.getApp(), info.market, info);
                    list.add(info);
                }
            }
            if (list.size() > 0) {
                callback.callback(list, SUCCESS, message);
            } else {
                callback.callback(list, EMPTY, EMPTY_MSG + ":" + message);
            }
        }
    }

    /**
     * Returns the Request from HttpUtils.postResult so the caller keeps a handle to the call in
     * flight; the five-day variant returns nothing.
     */
    Request requestTrendData(SimpleStock stock, String day,
                                    int startPos, int count, int index,
                                    CallbackAdapter<TrendDataSet> callback) {
        JSONObject object = RequestUtils.getTrendDataRequest(stock, startPos, count, index, day);
        return HttpUtils.postResult(mUrl, object, new QuotationResponseAdapter<TrendDataSet>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                ThreadUtils.getService().execute(() ->
                        handleTrendData(response, getMessage(), callback));
            }
        });
    }

    void requestFiveDayTrendData(SimpleStock stock, String day,
                                  int startPos, int count, int index,
                                  CallbackAdapter<TrendDataSet> callback) {
        JSONObject object = RequestUtils.getFiveDayTrendDataRequest(stock, startPos, count, index, day);
        HttpUtils.post(mUrl, object, new QuotationResponseAdapter<TrendDataSet>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                ThreadUtils.getService().execute(() ->
                        handleFiveDayTrendData(response, getMessage(), callback));
            }
        });
    }

    /**
     * Wraps one parsed TrendDataSet in a list and tags it with reqid, which defaults to 0 here.
     * EMPTY comes when handleTrendDataSet returns null, which it does when mapping fails or
     * throws.
     */
    private void handleTrendData(JSONObject response, String message,
                                 CallbackAdapter<TrendDataSet> callback) {
        if (callback != null) {
            try {
                String serverTime = response.optString("servertime");
                int reqId = response.optInt("reqid");
                JSONObject data = response.optJSONObject("data");
                List<TrendDataSet> list = callback.createList(1);
                TrendDataSet set = handleTrendDataSet(data, serverTime, false);
                if (set != null) {
                    set.reqId = reqId;
                    list.add(set);
                    callback.callback(list, SUCCESS, message);
                } else {
                    callback.callback(list, EMPTY, EMPTY_MSG + ":" + message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.callback(callback.createList(0), ERROR, ERROR_MSG +":" + message + ">>" + e.getMessage());
            }
        }
    }

    /**
     * data is an array of day objects read from last to first, so the list is the reverse of
     * server order: days A, B, C arrive as C, B, A. Days that fail to parse are skipped; EMPTY
     * comes only if none survive.
     */
    private void handleFiveDayTrendData(JSONObject response, String message,
                                        CallbackAdapter<TrendDataSet> callback) {
        if (callback != null) {
            try {
                String serverTime = response.optString("servertime");
                int reqId = response.optInt("reqid");
                JSONArray dataArray = response.optJSONArray("data");
                int len = dataArray.length();
                List<TrendDataSet> list = callback.createList(len);
                for (int i = len - 1; i >= 0; i--) {
                    JSONObject data = dataArray.optJSONObject(i);
                    TrendDataSet item = handleTrendDataSet(data, serverTime, true);
                    if (item != null) {
                        item.reqId = reqId;
                        list.add(item);
                    }
                }
                if (!list.isEmpty()) {
                    callback.callback(list, SUCCESS, message);
                } else {
                    callback.callback(callback.createList(0), EMPTY, EMPTY_MSG + ":" + message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.callback(callback.createList(0), ERROR, ERROR_MSG +":" + message + ">>" + e.getMessage());
            }
        }
    }

    /**
     * Maps the day object to a TrendDataSet, then builds trends from the trend array, skipping its
     * first row because both loops stop at index 1. Rows r0, r1, r2, r3 give r1, r2, r3 for one
     * day and r3, r2, r1 for five-day data. A missing or single-row array yields an empty trends
     * list. Any exception returns null, which callers treat as a missing day.
     */
    private TrendDataSet handleTrendDataSet(JSONObject data,
                                            String serverTime, boolean isFiveDay) {
        try {
            TrendDataSet set = JsonUtil.jsonToBean(data.toString(), TrendDataSet.class);
            if (set != null) {
                set.serverTime = serverTime;
                JSONArray trendArray = data.optJSONArray("trend");
                // optDouble without a fallback gives NaN when the key is missing, and that NaN
                // then becomes the replacement price in readTrendData.
                double preClose = data.optDouble("prevclose");
                double preSettle = data.optDouble("prevsettle");
                int market = data.optInt("market");

                // For markets that MarketUtils.isCNFutures accepts, the previous settlement price
                // replaces the previous close as the reference price.
                preClose = MarketUtils.isCNFutures(market) ? preSettle : preClose;
                if (trendArray != null && trendArray.length() >= 1) {
                    int len = trendArray.length();
                    // Capacity len - 1 matches the row count after skipping row 0.
                    set.trends = new ArrayList<>(len - 1);
                    if (isFiveDay) {
                        for (int i = len - 1; i >= 1; i--) { //5日分时从后者往前读取
                            JSONArray dataArray = trendArray.getJSONArray(i);
                            set.trends.add(readTrendData(dataArray, set.day, preClose));
                        }
                    } else {
                        for (int j = 1; j < len; j++) { //1日分时从前往后读取
                            JSONArray dataArray = trendArray.getJSONArray(j);
                            set.trends.add(readTrendData(dataArray, set.day, preClose));
                        }
                    }
                } else {
                    set.trends = new ArrayList<>(0);
                }
                return set;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads one trend row laid out as [time millis, price, average price, turnover, amount]. A
     * price that is zero, negative, missing or at least MAX_PRICE is replaced by preClose: with
     * preClose 10.5, a row price of 0 is stored as "10.5". Prices are stored through
     * String.valueOf(double), so 12 becomes "12.0". Turnover and amount keep the server's text and
     * default to "0". If a step throws, the partly filled row is still returned.
     */
    private TrendData readTrendData(JSONArray data, String day, double preClose) {
        TrendData td = new TrendData();
        try {
            td.setTradeDay(day);
            double nowPrice = data.optDouble(1, 0);
            double avgPrice = data.optDouble(2, 0);

            nowPrice = nowPrice <= 0 || nowPrice >= MAX_PRICE ? preClose : nowPrice;
            avgPrice = avgPrice <= 0 || avgPrice >= MAX_PRICE ? preClose : avgPrice;

            td.setTimeMills(data.optLong(0, 0));
            td.setNowPrice(String.valueOf(nowPrice));
            td.setAveragePrice(String.valueOf(avgPrice));
            td.setTurnover(data.optString(3, "0"));
            td.setAmount(data.optString(4, "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return td;
    }

    /**
     * Upper bound for a valid trend price; readTrendData treats values at or above it as invalid.
     */
    private static final double MAX_PRICE = 8388607.0D;

    /**
     * dec is looked up before posting and applied to every candle. reqTime is captured here so the
     * log after parsing covers the whole round trip plus parsing. Each response is parsed on its
     * own new thread rather than the shared executor, and the Request is returned so the caller
     * keeps a handle to it.
     */
    Request requestKlineData(SimpleStock stock,
                                    int startPos, int count, int klineIndex, int restoration,
                                    String type, String day,
                                    CallbackAdapter<KlineDataSet> callback) {
        JSONObject object = RequestUtils.getKlineRequest(stock, startPos, count, klineIndex, restoration, type, day);
        int dec = Stocks.getDecByMarket(stock.marketId);
        long reqTime = System.currentTimeMillis();
        return HttpUtils.postResult(mUrl, object, new QuotationResponseAdapter<KlineDataSet>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                new Thread("K线处理线程") {
                    @Override
                    public void run() {
                        handleKlineData(response, getMessage(), dec, callback);
                        long parseTime = System.currentTimeMillis();
                        LogUtils.DEBUG.i("Quotation", "K线自请求至处理回包耗时：" + (parseTime - reqTime) + "ms.");
                    }
                }.start();
            }
        });
    }

    /**
     * Maps the rest of data to a KlineDataSet and turns rows 1 onward of the kline array into
     * CandleLineBeans through IndexMathTool, giving each bean its preceding row. Row 0 is never
     * turned into a candle, so an array of one row or none yields an empty klines list.
     */
    private void handleKlineData(JSONObject response, String message, int dec,
                                 CallbackAdapter<KlineDataSet> callback) {
        if (callback != null) {
            try {
                String serverTime = response.optString("servertime");
                JSONObject data = response.optJSONObject("data");
                JSONArray klineArray = data.optJSONArray("kline");
                // Removing kline first means JsonUtil maps the set without the raw row array; this
                // edits the response object itself.
                data.remove("kline");
                KlineDataSet set = JsonUtil.jsonToBean(data.toString(), KlineDataSet.class);
                if (set != null) {
                    set.serverTime = serverTime;
                    if (klineArray != null && klineArray.length() > 1) {
                        int length = klineArray.length();
                        set.klines = new ArrayList<>(length - 1);
                        for (int i = 1; i < length; i++) {
                            // For every i the chosen index equals i - 1, including i = 1 where it
                            // is 0: four rows give candles from rows 1 to 3 with rows 0 to 2 as
                            // their predecessors.
                            JSONArray beforeArray = klineArray.optJSONArray(i > 1 ? i - 1 : 0);
                            CandleLine.CandleLineBean bean = IndexMathTool.getCandleLineBean(klineArray.optJSONArray(i), i, beforeArray);//根据服务器返回的数组构造K线结构体
                            // Every candle gets the dec value that requestKlineData looked up for
                            // the stock's market.
                            bean.setType(dec);
                            set.klines.add(bean);
                        }
                    } else {
                        set.klines = new ArrayList<>(0);
                    }
                    List<KlineDataSet> list = callback.createList(1);
                    list.add(set);
                    callback.callback(list, SUCCESS, message);
                } else {
                    callback.callback(callback.createList(0), EMPTY, EMPTY_MSG + ":" + message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.callback(callback.createList(0), ERROR, ERROR_MSG +":" + message + ">>" + e.getMessage());
            }
        }
    }

    public void requestTickData(SimpleStock stock, int startPos, int count,
                                int index, String day, CallbackAdapter<TickSet> callback) {
        JSONObject object = RequestUtils.getTickDealRequest(stock, startPos, count, index, day);
        HttpUtils.post(mUrl, object, new QuotationResponseAdapter<TickSet>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                ThreadUtils.getService().execute(() ->
                        handleTickData(response, getMessage(), callback));
            }
        });
    }

    /**
     * Maps data without tick to a TickSet and builds Tick objects from rows 1 onward, skipping row
     * 0. When there is at most one row, ticks is not assigned here and keeps whatever JsonUtil
     * set.
     */
    private void handleTickData(JSONObject response, String message, CallbackAdapter<TickSet> callback) {
        if (callback != null) {
            try {
                String serverTime = response.optString("servertime");
                JSONObject data = response.optJSONObject("data");
                JSONArray tickArray = data.optJSONArray("tick");
                data.remove("tick");
                TickSet set = JsonUtil.jsonToBean(data.toString(), TickSet.class);
                if (set != null) {
                    set.serverTime = serverTime;
                    if (tickArray != null && tickArray.length() > 1) {
                        int len = tickArray.length();
                        set.ticks = new ArrayList<>(len - 1);
                        for (int i = 1; i < len; i++) {
                            // Row layout: [time text, milliseconds, flag, price, volume, amount,
                            // type]; numbers missing from a row default to 0.
                            JSONArray arr = tickArray.optJSONArray(i);
                            String timeStr = arr.optString(0);
                            Tick tick = new Tick();
                            tick.time = timeStr;
                            // A tick's serverTime is its own row time, not the response servertime
                            // that other handlers stamp.
                            tick.serverTime = timeStr;
                            tick.millisecond = arr.optLong(1);
                            tick.flag = arr.optInt(2);
                            tick.price = arr.optDouble(3, 0.0D);
                            tick.volume = arr.optDouble(4, 0.0D);
                            tick.amount = arr.optDouble(5, 0.0D);
                            tick.type = arr.optInt(6, 0);
                            set.ticks.add(tick);
                        }
                    }
                    // Built with new ArrayList instead of callback.createList, unlike the other
                    // success paths.
                    List<TickSet> list = new ArrayList<>(1);
                    list.add(set);
                    callback.callback(list, SUCCESS, message);
                } else {
                    callback.callback(callback.createList(0), EMPTY, EMPTY_MSG + ":" + message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.callback(callback.createList(0), ERROR, ERROR_MSG +":" + message + ">>" + e.getMessage());
            }
        }
    }

    /**
     * Search results reuse handleSymbolList as plain symbols, so they are filtered and indexed by
     * sortId, then followed by the trade-time lookup like any symbol list.
     */
    void requestSearchList(int[] markets, String keyword, String symbol,
                                  String combo, CallbackAdapter<Symbol> callback) {
        JSONObject object = RequestUtils.getSearchRequest(markets, keyword, symbol, combo);
        HttpUtils.post(mUrl, object, new QuotationResponseAdapter<Symbol>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                ThreadUtils.getService().execute(() ->
                        handleSymbolList(response, getMessage(), callback, BASIC_SYMBOL));
            }
        });
    }

    /**
     * Type 0 selects the AH list and type 1 the ADR list; requestAhOrAdrSymbolList derives isAh
     * from type == 0.
     */
    void requestAHSymbolList(CallbackAdapter<AHADRData> callback) {
        requestAhOrAdrSymbolList(0, callback);
    }

    void requestADRSymbolList(CallbackAdapter<AHADRData> callback) {
        requestAhOrAdrSymbolList(1, callback);
    }

    private void requestAhOrAdrSymbolList(int type, CallbackAdapter<AHADRData> callback) {
        JSONObject object = RequestUtils.getAHADRRequest(type);
        HttpUtils.post(mUrl, object, new QuotationResponseAdapter<AHADRData>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                ThreadUtils.getService().execute(() ->
                    handleAHADRSymbolList(type == 0, response, getMessage(), callback));
            }
        });
    }

    /**
     * Reads the array under "AH" or "ADR" and turns rows 1 onward into AHADRData, so at least two
     * rows are needed and fewer give EMPTY. Each row is [market1, code1, market2, code2], with a
     * fifth entry, rate, read only for ADR rows.
     */
    private void handleAHADRSymbolList(boolean isAh, JSONObject response,
                                       String message, CallbackAdapter<AHADRData> callback) {
        if (callback != null) {
            try {
                JSONObject data = response.optJSONObject("data");
                JSONArray list = data.optJSONArray(isAh ? "AH" : "ADR");
                if (list != null && list.length() > 1) {
                    int len = list.length();
                    List<AHADRData> result = callback.createList(len);
                    for (int i = 1; i < len; i++) {
                        AHADRData ah = new AHADRData();
                        ah.isAH = isAh;
                        JSONArray arr = list.optJSONArray(i);
                        ah.market1 = arr.optInt(0);
                        ah.code1 = arr.optString(1);
                        ah.market2 = arr.optInt(2);
                        ah.code2 = arr.optString(3);
                        if (!isAh) {
                            // rate is read with optInt, so it is stored as an integer.
                            ah.rate = arr.optInt(4);
                        }
                        result.add(ah);
                    }
                    callback.callback(result, SUCCESS, message);
                } else {
                    callback.callback(callback.createList(0), EMPTY, EMPTY_MSG + ":" + message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.callback(callback.createList(0), ERROR, ERROR_MSG +":" + message + ">>" + e.getMessage());
            }
        }
    }

    void requestFirstStockSymbolList(Parameter parameter, CallbackAdapter<Symbol> callback) {
        JSONObject object = RequestUtils.getFirstStockRequest(parameter);
        HttpUtils.post(mUrl, object, new QuotationResponseAdapter<Symbol>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                ThreadUtils.getService().execute(() ->
                        handleFirstStockSymbolList(response, getMessage(), callback));
            }
        });
    }

    /**
     * First-stock lists parse exactly like other plain symbol lists, including filtering and the
     * trade-time follow-up.
     */
    private void handleFirstStockSymbolList(JSONObject response,
                                            String message, CallbackAdapter<Symbol> callback) {
        handleSymbolList(response, message, callback, BASIC_SYMBOL);
    }

    void requestDealStatisticsList(SimpleStock stock,
                                          int startPos, int count, int type, String day,
                                          CallbackAdapter<DealStatistics> callback) {
        JSONObject object = RequestUtils.getDealStatisticsRequest(stock, startPos, count, type, day);
        HttpUtils.post(mUrl, object, new QuotationResponseAdapter<DealStatistics>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                ThreadUtils.getService().execute(() ->
                        handleDealStatisticsList(response, getMessage(), callback));
            }
        });
    }

    /**
     * Stamps the market and code from data onto every DealStatistics so each item names its stock.
     * A missing dealcount array throws and is reported as ERROR, while an empty one gives EMPTY.
     */
    private void handleDealStatisticsList(JSONObject response,
                                          String message, CallbackAdapter<DealStatistics> callback) {
        if (callback != null) {
            try {
                JSONObject data = response.optJSONObject("data");
                int market = data.optInt("market");
                String code = data.optString("code");

                JSONArray array = data.optJSONArray("dealcount");
                int len = array.length();
                List<DealStatistics> list = callback.createList(len);
                for (int i = 0; i < len; i++) {
                    JSONObject object = array.optJSONObject(i);
                    DealStatistics statistics = JsonUtil.jsonToBean(object.toString(), DealStatistics.class);
                    statistics.market = market;
                    statistics.code = code;
                    list.add(statistics);
                }
                if (list.size() != 0) {
                    callback.callback(list, SUCCESS, message);
                } else {
                    callback.callback(list, EMPTY, EMPTY_MSG + ":" + message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.callback(callback.createList(0), ERROR, EMPTY_MSG +":" + message + ">>" + e.getMessage());
            }
        }
    }

    void requestWarrantSymbolList(WarrantParameter parameter, CallbackAdapter<Warrant> callback) {
        JSONObject object = RequestUtils.getWarrantRequest(parameter);
        HttpUtils.post(mUrl, object, new QuotationResponseAdapter<Warrant>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                ThreadUtils.getService().execute(() ->
                        handleWarrantSymbolList(response, getMessage(), callback));
            }
        });
    }

    /**
     * beginPos and totalcount describe paging for the whole response and are copied onto every
     * Warrant, so each item carries them. A missing symbol array throws and is reported as ERROR.
     */
    private void handleWarrantSymbolList(JSONObject response, String message,
                                         CallbackAdapter<Warrant> callback) {
        if (callback != null) {
            try {
                JSONObject data = response.optJSONObject("data");
                int beginPos = data.optInt("beginPos");
                int totalCount = data.optInt("totalcount");

                JSONArray array = data.optJSONArray("symbol");
                int len = array.length();
                List<Warrant> list = callback.createList(len);
                for (int i = 0; i < len; i++) {
                    JSONObject object = array.optJSONObject(i);
                    Warrant warrant = JsonUtil.jsonToBean(object.toString(), Warrant.class);
                    warrant.beginPos = beginPos;
                    warrant.totalCount = totalCount;
                    list.add(warrant);
                }
                if (list.size() > 0) {
                    callback.callback(list, SUCCESS, message);
                } else {
                    callback.callback(list, EMPTY, ERROR_MSG + ":" + message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.callback(callback.createList(0), ERROR, ERROR_MSG + ":" + message + ">>" + e.getMessage());
            }
        }
    }

    void requestBrokerList(SimpleStock stock, int startPos,
                                  int count, int type, CallbackAdapter<BrokerSet> callback) {
        JSONObject object = RequestUtils.getBrokerListRequest(stock, startPos, count, type);
        HttpUtils.post(mUrl, object, new QuotationResponseAdapter<BrokerSet>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                // Only the data object is passed on; when it is absent, the handler throws on
                // toString and reports ERROR.
                ThreadUtils.getService().execute(() ->
                        handleBrokerList(response.optJSONObject("data"), getMessage(), callback));
            }
        });
    }

    /**
     * Success requires a mapped BrokerSet with a non-zero buyCount or sellCount; a set with both
     * zero is reported as EMPTY.
     */
    private void handleBrokerList(JSONObject response, String message,
                                  CallbackAdapter<BrokerSet> callback) {
        if (callback != null) {
            try {
                BrokerSet set = JsonUtil.jsonToBean(response.toString(), BrokerSet.class);
                List<BrokerSet> list = callback.createList(1);
                if (set != null && (set.buyCount != 0 || set.sellCount != 0)) {
                    list.add(set);
                    callback.callback(list, SUCCESS, message);
                } else {
                    callback.callback(list, EMPTY, EMPTY_MSG + ":" + message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.callback(callback.createList(0), ERROR, ERROR_MSG + ":" + message + ">>" + e.getMessage());
            }
        }
    }

    /**
     * Option lists go through the shared symbol path with OPTION_SYMBOL, so the beans are Option
     * instances and no trade-time follow-up is made; transferSymbolType converts the result list
     * type.
     */
    void requestOptionSymbolList(SimpleStock stock, int count,
                                        CallbackAdapter<Option> callback) {
        JSONObject object = RequestUtils.getOptionSymbolListRequest(stock, count);
        requestSymbolList(object, transferSymbolType(callback), OPTION_SYMBOL);
    }

    /**
     * Wraps an Option callback as a Symbol callback by casting each element in order. If the
     * conversion throws, the Option callback gets an empty list with the original code. The
     * wrapper itself is never null, so handleSymbolList parses even when option is null; the
     * results are then dropped here.
     */
    private CallbackAdapter<Symbol> transferSymbolType(CallbackAdapter<Option> option) {
        return new CallbackAdapter<Symbol>() {
            @Override
            public void callback(List<Symbol> result, int errorCode, String msg) {
                if (option != null) {
                    try {
                        List<Option> list = new ArrayList<>(result.size());
                        for (Symbol symbol : result) {
                            list.add(((Option) symbol));
                        }
                        option.callback(list, errorCode, msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        option.callback(option.createList(0), errorCode, msg);
                    }
                }
            }
        };
    }

    void requestBlockList(int type, int parent, int index, int order, int updown,
                                 CallbackAdapter<Block> callback) {
        JSONObject object = RequestUtils.getBlockListRequest(type, parent, index, order, updown);
        HttpUtils.post(mUrl, object, new QuotationResponseAdapter<Block>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                ThreadUtils.getService().execute(() ->
                        handleBlockList(response, getMessage(), callback));
            }
        });
    }

    /**
     * Maps data.block items to Block beans in server order; a missing block array is reported as
     * ERROR.
     */
    private void handleBlockList(JSONObject response,
                                 String message, CallbackAdapter<Block> callback) {
        if (callback != null) {
            try {
                JSONObject data = response.optJSONObject("data");
                JSONArray blockArray = data.optJSONArray("block");
                int len = blockArray.length();
                List<Block> list = callback.createList(len);
                for (int i = 0; i < len; i++) {
                    JSONObject blockObj = blockArray.optJSONObject(i);
                    list.add(JsonUtil.jsonToBean(blockObj.toString(), Block.class));
                }
                if (list.size() > 0) {
                    callback.callback(list, SUCCESS, message);
                } else {
                    callback.callback(list, EMPTY, EMPTY_MSG + ":" + message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.callback(callback.createList(0), ERROR, ERROR_MSG +":" + message + ">>" + e.getMessage());
            }
        }
    }

    /**
     * The request passes 1 to getFuturesSubMarketRequest on every call.
     */
    void requestFuturesSubMarketList(CallbackAdapter<FuturesSubMarket> callback) {
        JSONObject object = RequestUtils.getFuturesSubMarketRequest(1);
        HttpUtils.post(mUrl, object, new QuotationResponseAdapter<FuturesSubMarket>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                ThreadUtils.getService().execute(() ->
                        handleFuturesSumMarketList(response, getMessage(), callback));
            }
        });
    }

    /**
     * Maps data.submarket entries to FuturesSubMarket beans in server order; an empty array gives
     * EMPTY and a missing one ERROR.
     */
    private void handleFuturesSumMarketList(JSONObject response, String message,
                                            CallbackAdapter<FuturesSubMarket> callback) {
        if (callback != null) {
            try {
                JSONObject data = response.optJSONObject("data");
                JSONArray itemArray = data.optJSONArray("submarket");
                int len = itemArray.length();
                List<FuturesSubMarket> markets = callback.createList(len);
                for (int i = 0; i < len; i++) {
                    JSONObject subMarketObj = itemArray.optJSONObject(i);
                    FuturesSubMarket market = JsonUtil.jsonToBean(subMarketObj.toString(), FuturesSubMarket.class);
                    markets.add(market);
                }
                if (!markets.isEmpty()) {
                    callback.callback(markets, SUCCESS, message);
                } else {
                    callback.callback(markets, EMPTY, EMPTY_MSG + ":" + message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.callback(callback.createList(0), ERROR, ERROR_MSG +":" + message + ">>" + e.getMessage());
            }
        }
    }

    /**
     * Builds the HeartBeat inline on the response thread from the top-level connectionid and
     * servertime, not from data, and reports SUCCESS whenever a callback is present.
     */
    void requestHeartBeat(int interval, CallbackAdapter<HeartBeat> callback) {
        JSONObject object = RequestUtils.getHeartBeatRequest(interval);
        HttpUtils.post(mUrl, object, new QuotationResponseAdapter<HeartBeat>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                HeartBeat beat = new HeartBeat();
                beat.connectionId = response.optInt("connectionid");
                beat.serverTime = response.optString("servertime");
                if (callback != null) {
                    List<HeartBeat> list = callback.createList(1);
                    list.add(beat);
                    callback.callback(list, SUCCESS, getMessage());
                }
            }
        });
    }

    void requestSpreadTable(int market, int index, CallbackAdapter<SpreadTable> callback) {
        JSONObject object = RequestUtils.getSpreadTableRequest(market, index);
        HttpUtils.post(mUrl, object, new QuotationResponseAdapter<SpreadTable>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                // The null check sits before scheduling, so handleSpreadTable uses callback
                // without checking it.
                if (callback != null) {
                    ThreadUtils.getService().execute(() ->
                            handleSpreadTable(response, getMessage(), callback));
                }
            }
        });
    }

    /**
     * Maps data.spreadtabledata entries and stamps each with the market id read from data. Each
     * table is passed to MarketUtils.put under that same id as it is added to the list.
     */
    private void handleSpreadTable(JSONObject response, String message,
                                   CallbackAdapter<SpreadTable> callback) {
        try {
            JSONObject data = response.optJSONObject("data");
            JSONArray array = data.optJSONArray("spreadtabledata");
            int m = data.optInt("market");

            int len = array.length();
            List<SpreadTable> list = callback.createList(len);
            for (int i = 0; i < len; i++) {
                JSONObject obj = array.optJSONObject(i);
                SpreadTable table = JsonUtil.jsonToBean(obj.toString(), SpreadTable.class);
                table.market = m;
                list.add(table);
                MarketUtils.put(BUtils.getApp(), m, table);
            }
            if (list.isEmpty()) {
                callback.callback(list, EMPTY, EMPTY_MSG + ":" + message);
            } else {
                callback.callback(list, SUCCESS, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.callback(callback.createList(0), ERROR, ERROR_MSG + ":" + message + ">>" + e.getMessage());
        }
    }

    /**
     * Parsing happens only when callback is non-null, and parsing is what stores trade times in
     * MarketUtils; requestTradeTimeBySymbol passes a do-nothing callback for that reason.
     */
    void requestTradeTimeById(int[] ids, CallbackAdapter<SymbolOCTime> callback) {
        JSONObject object = RequestUtils.getTradeTimeRequest(ids);
        HttpUtils.post(mUrl, object, new QuotationResponseAdapter<SymbolOCTime>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                if (callback != null) {
                    ThreadUtils.getService().execute(() ->
                            handleTradeTimeList(response, getMessage(), callback) );
                }
            }
        });
    }

    /**
     * Each data.tradetime entry holds an id and a time array. Only the first element of time is
     * mapped, tagged with the id, added to the list and stored in MarketUtils under that id.
     * Entries with an empty time array are skipped, while a missing one throws and ends the whole
     * parse with ERROR.
     */
    private void handleTradeTimeList(JSONObject response, String message,
                                     CallbackAdapter<SymbolOCTime> callback) {
        try {
            JSONObject data = response.optJSONObject("data");
            JSONArray itemArray = data.optJSONArray("tradetime");
            int len = itemArray.length();
            List<SymbolOCTime> list = callback.createList(len);
            for (int i = 0; i < len; i++) {
                JSONObject itemObj = itemArray.optJSONObject(i);
                int id = itemObj.optInt("id");
                JSONArray itemTradeTimeArray = itemObj.optJSONArray("time");
                if (itemTradeTimeArray.length() > 0) {
                    JSONObject timeObj = itemTradeTimeArray.optJSONObject(0);
                    SymbolOCTime octime = JsonUtil.jsonToBean(timeObj.toString(), SymbolOCTime.class);
                    octime.tradeTimeId = id;
                    list.add(octime);
                    MarketUtils.put(BUtils.getApp(), id, octime);
                }
            }
            if (list.size() > 0) {
                callback.callback(list, SUCCESS, message);
            } else {
                callback.callback(list, EMPTY, EMPTY_MSG + ":" + message);
            }
        } catch (Exception e) {
            callback.callback(callback.createList(0), ERROR, EMPTY_MSG + ":" + message + ">>" + e.getMessage());
        }
    }

    /**
     * Each response is parsed on a new unnamed thread rather than the shared executor.
     */
    void requestSymbolOtherList(List<SimpleStock> stocks, CallbackAdapter<SymbolWarrant> callback) {
        JSONObject body = RequestUtils.getSymbolOtherRequest(stocks);
        HttpUtils.post(mUrl, body, new QuotationResponseAdapter<SymbolWarrant>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                if (callback != null) {
                    new Thread() {
                        @Override
                        public void run() {
                            handleSymbolOtherList(response, getMessage(), callback);
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Maps data.symbol entries to SymbolWarrant and stamps each with the response servertime; a
     * missing data or symbol node gives ERROR.
     */
    private void handleSymbolOtherList(JSONObject response, String message,
                                       CallbackAdapter<SymbolWarrant> callback) {
        try {
            String serverTime = response.optString("servertime");
            JSONArray array = response.optJSONObject("data").optJSONArray("symbol");
            int len = array.length();
            List<SymbolWarrant> warrants = callback.createList(len);
            for (int i = 0; i < len; i++) {
                JSONObject obj = array.optJSONObject(i);
                SymbolWarrant warrant = JsonUtil.jsonToBean(obj.toString(), SymbolWarrant.class);
                warrant.serverTime = serverTime;
                warrants.add(warrant);
            }
            if (warrants.size() > 0) {
                callback.callback(warrants, SUCCESS, message);
            } else {
                callback.callback(warrants, EMPTY, EMPTY_MSG + ":" + message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.callback(callback.createList(0), ERROR, ERROR_MSG + ":" + message + ">>" + e.getMessage());
        }
    }

    /**
     * Parsing runs on a new named thread per response.
     */
    void requestRelativeWarrantOption(String market, String code, String keyword,
                                             String day, CallbackAdapter<RelativeWarrantOption> callback) {
        JSONObject body = RequestUtils.getRelativeWarrantOptionRequest(market, code, keyword, day);
        HttpUtils.post(mUrl, body, new QuotationResponseAdapter<RelativeWarrantOption>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                if (callback != null) {
                    new Thread("正股关联窝轮牛熊期权") {
                        @Override
                        public void run() {
                            handleRelativeWarrantOptionList(response, getMessage(), callback);
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Produces exactly three entries in the fixed order Turbine, Ushikuma, Option and reports
     * SUCCESS even when all are empty. Only a missing data node, which throws here, gives ERROR; a
     * missing group is absorbed by the helper below.
     */
    private void handleRelativeWarrantOptionList(JSONObject response, String message,
                                                 CallbackAdapter<RelativeWarrantOption> callback) {
        try {
            JSONObject data = response.optJSONObject("data");

            RelativeWarrantOption turbine = new RelativeWarrantOption("Turbine");
            RelativeWarrantOption ushikuma = new RelativeWarrantOption("Ushikuma");
            RelativeWarrantOption option = new RelativeWarrantOption("Option");

            // Each group reads its counts from the two key names passed here, exactly as written,
            // alongside its own "symbol" array.
            handleRelativeWarrantOptionList(turbine, data.optJSONObject("Turbine"), "TurbineVaildCount", "TurbineActionCount");
            handleRelativeWarrantOptionList(ushikuma, data.optJSONObject("Ushikuma"), "UshikumaVaildCount", "UshikumaActionCount");
            handleRelativeWarrantOptionList(option, data.optJSONObject("Option"), "OptionVaildCount", "OptionActionCount");

            List<RelativeWarrantOption> list = callback.createList(3);
            list.add(turbine);
            list.add(ushikuma);
            list.add(option);
            callback.callback(list, SUCCESS, message);
        } catch (Exception e) {
            e.printStackTrace();
            callback.callback(callback.createList(0), ERROR, ERROR_MSG + ":" + message + ">>" + e.getMessage());
        }
    }

    /**
     * Fills one group's validCount, actionCount and symbols from its JSON object. If data is null,
     * the first read throws and the catch leaves the counts unchanged with an empty symbol list,
     * so symbols is assigned on every path.
     */
    private void handleRelativeWarrantOptionList(RelativeWarrantOption object,
                                                 JSONObject data,
                                                 String validName,
                                                 String actionName) {
        try {
            object.validCount = data.optInt(validName);
            object.actionCount = data.optInt(actionName);

            List<WarrantOption> options = JsonUtil.jsonToBeanList(data.optJSONArray("symbol"), WarrantOption.class);
            // A null list from JsonUtil is replaced with an empty one.
            object.symbols = options == null ? new ArrayList<>(0) : options;
        } catch (Exception e) {
            object.symbols = new ArrayList<>(0);
        }
    }

    void requestCyvivioSelectionTitleList(int selectType, CallbackAdapter<BSTitle> callback) {
        JSONObject body = RequestUtils.getCyvivioSelectionTitleRequest(selectType);
        HttpUtils.post(mUrl, body, new QuotationResponseAdapter<BSTitle>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                if (callback != null) {
                    ThreadUtils.getService().execute(() ->
                        handleCyvivioSelectionTitleList(response, getMessage(), callback));
                }
            }
        });
    }

    /**
     * The status depends on whether data.con yields any BSTitle. This handler and those after it
     * pass the server message through without the EMPTY_MSG or ERROR_MSG prefix. A missing data
     * node gives EMPTY.
     */
    private void handleCyvivioSelectionTitleList(JSONObject response, String message,
                                                 CallbackAdapter<BSTitle> callback) {
        try {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                List<BSTitle> list = JsonUtil.jsonToBeanList(data.optJSONArray("con"), BSTitle.class);
                if (list.isEmpty()) {
                    callback.callback(list, EMPTY, message);
                } else {
                    callback.callback(list, SUCCESS, message);
                }
            } else {
                callback.callback(callback.createList(0), EMPTY, message);
            }
        } catch (Exception e) {
            callback.callback(callback.createList(0), ERROR, message);
        }
    }

    void requestCyvivioSelectionList(
            String code, int selectType, int optimized,
            CallbackAdapter<BSSymbol> callback) {
        JSONObject body = RequestUtils.getCyvivioSelectionQueryRequest(selectType, code, optimized);
        HttpUtils.post(mUrl, body, new QuotationResponseAdapter<BSSymbol>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                if (callback != null) {
                    ThreadUtils.getService().execute(() ->
                        handleCyvivioSelection(response, getMessage(), callback));
                }
            }
        });
    }

    /**
     * Flattens data.list groups into one BSSymbol list, tagging each symbol with its group's type
     * as bsType. Groups whose count is zero or less are skipped without reading their symbols. For
     * example, groups {type 1, count 2, symbols a, b} and {type 2, count 0} give [a(1), b(1)]. A
     * missing list gives EMPTY, and any exception gives ERROR.
     */
    private void handleCyvivioSelection(JSONObject response, String message,
                                        CallbackAdapter<BSSymbol> callback) {
        try {
            JSONObject data = response.optJSONObject("data");
            JSONArray array = data.optJSONArray("list");
            if (array != null) {
                int size = array.length();
                // Built with new ArrayList; the EMPTY path still hands over createList(0) instead
                // of this list.
                List<BSSymbol> list = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    JSONObject item = array.optJSONObject(i);
                    int bsType = item.optInt("type");
                    int count = item.optInt("count");
                    // A positive count with a missing symbol array throws and ends the whole parse
                    // with ERROR.
                    if (count > 0) {
                        JSONArray symbolArray = item.optJSONArray("symbol");
                        int symbolCount = symbolArray.length();
                        for (int j = 0; j < symbolCount; j++) {
                            JSONObject symbolObj = symbolArray.optJSONObject(j);
                            BSSymbol symbol = new BSSymbol();
                            symbol.market = symbolObj.optInt("market");
                            symbol.code = symbolObj.optString("code");
                            symbol.maxRate = symbolObj.optDouble("maxrate");
                            symbol.selectedTime = symbolObj.optLong("time");
                            symbol.optimized = symbolObj.optInt("optimized");
                            symbol.bsType = bsType;
                            list.add(symbol);
                        }
                    }
                }
                if (list.size() == 0) {
                    callback.callback(callback.createList(0), EMPTY, message);
                } else {
                    callback.callback(list, SUCCESS, message);
                }
            } else {
                callback.callback(callback.createList(0), EMPTY, message);
            }
        } catch (Exception e) {
            callback.callback(callback.createList(0), ERROR, message);
        }
    }

    void requestOptionGroup(CallbackAdapter<OptionGroup> callback) {
        JSONObject body = RequestUtils.getOptionGroupRequest();
        HttpUtils.post(mUrl, body, new QuotationResponseAdapter<OptionGroup>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                if (callback != null) {
                    ThreadUtils.getService().execute(() ->
                            handleOptionGroup(response, getMessage(), callback));
                }
            }
        });
    }

    /**
     * Here data itself is the array of groups, mapped in one call through jsonToBeanList.
     */
    private void handleOptionGroup(JSONObject response, String message, CallbackAdapter<OptionGroup> callback) {
        try {
            JSONArray array = response.optJSONArray("data");
            List<OptionGroup> list = JsonUtil.jsonToBeanList(array, OptionGroup.class);
            if (list.isEmpty()) {
                callback.callback(list, EMPTY, message);
            } else {
                callback.callback(list, SUCCESS, message);
            }
        } catch (Exception e) {
            callback.callback(callback.createList(0), ERROR, message);
        }
    }

    /**
     * Same option path as requestOptionSymbolList, differing only in the request body.
     */
    void requestOptionGroupSymbolList(String group, int type, CallbackAdapter<Option> callback) {
        JSONObject body = RequestUtils.getOptionGroupSymbolListRequest(group, type);
        requestSymbolList(body, transferSymbolType(callback), OPTION_SYMBOL);
    }

    void requestRelativeSymbolList(List<SimpleStock> stocks, int relevance, CallbackAdapter<OtherStock> callback) {
        JSONObject body = RequestUtils.getRelativeSymbol(stocks, relevance);
        HttpUtils.post(mUrl, body, new QuotationResponseAdapter<OtherStock>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                if (callback != null) {
                    ThreadUtils.getService().execute(() ->
                            handleRelativeSymbolList(response, getMessage(), callback));
                }
            }
        });
    }

    /**
     * Maps data.linksymitem to OtherStock beans; a missing data node gives EMPTY.
     */
    private void handleRelativeSymbolList(JSONObject response, String message, CallbackAdapter<OtherStock> callback) {
        try {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                JSONArray array = data.optJSONArray("linksymitem");
                List<OtherStock> list = JsonUtil.jsonToBeanList(array, OtherStock.class);
                if (list.isEmpty()) {
                    callback.callback(list, EMPTY, message);
                } else {
                    callback.callback(list, SUCCESS, message);
                }
            } else {
                callback.callback(callback.createList(0), EMPTY, message);
            }
        } catch (Exception e) {
            callback.callback(callback.createList(0), ERROR, message);
        }
    }

    void requestSourceStockByDerivative(SimpleStock stock, CallbackAdapter<OtherStock> callback) {
        JSONObject body = RequestUtils.getDerivativeSourceSymbolRequest(stock);
        HttpUtils.post(mUrl, body, new QuotationResponseAdapter<OtherStock>(callback, mUrl) {
            @Override
            public void onSuccessCode(JSONObject response) {
                if (callback != null) {
                    ThreadUtils.getService().execute(() ->
                            handleDerivativeSourceStock(response, getMessage(), callback));
                }
            }
        });
    }

    /**
     * Treats a missing data node, or one that serializes to "{}", as EMPTY; otherwise maps the
     * whole object to a single OtherStock.
     */
    private void handleDerivativeSourceStock(JSONObject response, String message, CallbackAdapter<OtherStock> callback) {
        try {
            JSONObject data = response.optJSONObject("data");
            if (data != null && !"{}".equals(data.toString())) {
                OtherStock otherStock = JsonUtil.jsonToBean(data.toString(), OtherStock.class);
                List<OtherStock> list = callback.createList(1);
                list.add(otherStock);
                callback.callback(list, SUCCESS, message);
            } else {
                callback.callback(callback.createList(0), EMPTY, message);
            }
        } catch (Exception e) {
            callback.callback(callback.createList(0), ERROR, message);
        }
    }
}
