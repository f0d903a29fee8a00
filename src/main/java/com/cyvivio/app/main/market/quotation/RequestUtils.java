/*
 * Builds the JSON request bodies that the quotation client sends to its market-data server. Every
 * method is static and the class holds no state, so calls can come in any order. Each public
 * builder fills an HttpContentParams object, or a JSONArray of them, with fields from a
 * SimpleStock, SymbolMark, Parameter or plain arguments. Most builders then wrap that payload in
 * one of two envelopes: getRequest writes lowercase reqtype/reqid/session/data, and getRequest2
 * writes capitalised ReqType/ReqID/Data. Many getRequest2 callers return the envelope already
 * serialised with toString(). The two warning builders skip the envelope and return the bare
 * payload.
 */
package com.cyvivio.app.main.market.quotation;

import android.text.TextUtils;
import android.util.Pair;

import com.cyvivio.app.main.market.quotation.entity.WarningBean;
import com.cyvivio.common.AccountUtil;
import com.velvono.http.HttpContentParams;
import com.velvono.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtils {
    /**
     * Wraps a JSONObject payload in the lowercase envelope: reqtype picks the server operation,
     * reqid is echoed for matching replies, and session is an empty string for most callers here.
     * Only the ranking, list, detail and quotation builders pass a Parameter session.
     */
    private static JSONObject getRequest(int reqtype, int reqid, String session, JSONObject json) {
        JSONObject req = new JSONObject();
        try {
            req.put("reqtype", reqtype);
            req.put("reqid", reqid);
            req.put("session", session);
            // A null payload is stored as the literal string "{}", not as an empty JSONObject, so
            // the server gets a string value under "data".
            req.put("data", json == null ? "{}" : json);
            return req;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only if a put throws; the exception is printed and the partly filled envelope is
        // still returned rather than null.
        return req;
    }

    /**
     * Same as getRequest but with capitalised keys and no session field, which is the envelope
     * form for the 1200-and-above and 3000-range request types below; null payload again becomes
     * the string "{}".
     */
    private static JSONObject getRequest2(int reqtype, int reqid, JSONObject json) {
        JSONObject req = new JSONObject();
        try {
            req.put("ReqType", reqtype);
            req.put("ReqID", reqid);
            req.put("Data", json == null ? "{}" : json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return req;
    }

    /**
     * Array-payload twin of getRequest, used when the server expects a list of items such as
     * market/code pairs directly under "data".
     */
    private static JSONObject getRequest(int reqtype, int reqid, String session, JSONArray array) {
        JSONObject json = new JSONObject();
        try {
            json.put("reqtype", reqtype);
            json.put("reqid", reqid);
            json.put("session", session);
            json.put("data", array == null ? "{}" : array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Array-payload twin of getRequest2, used by the fund-flow and block-detail list builders.
     */
    private static JSONObject getRequest2(int reqtype, int reqid, JSONArray array) {
        JSONObject json = new JSONObject();
        try {
            json.put("ReqType", reqtype);
            json.put("ReqID", reqid);
            json.put("Data", array == null ? "{}" : array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 请求个股排行信息
     */
    public static JSONObject getSymbolRankingListRequest(Parameter parameter) {
        // Ranking query (reqtype 53): sort field, sort direction and the page window
        // beginpos/count come from the Parameter, and "getquote" asks for quote data alongside.
        HttpContentParams params = new HttpContentParams();
        params.put("type", parameter.sortFieldType);
        params.put("desc", parameter.desc);
        params.put("beginpos", parameter.begin);
        params.put("count", parameter.count);
        params.put("getquote", parameter.getQuote);

        JSONArray array = new JSONArray();
        if (parameter.stocks != null) {
            for (SimpleStock stock : parameter.stocks) {
                HttpContentParams obj = new HttpContentParams();
                obj.put("marketid", stock.marketId);
                obj.put("idtype", stock.idtype);
                array.put(obj.get());
            }
        }
        // The market array always goes in, even when parameter.stocks is null, in which case it is
        // empty.
        params.put("market", array);
        return getRequest(53, parameter.reqid, parameter.session, params.get());
    }

    /**
     * 请求股票列表数据
     */
    public static JSONObject getSymbolListRequest(Parameter parameter) {
        // Symbol list query (reqtype 52) paged by beginpos/count.
        HttpContentParams params = new HttpContentParams();
        params.put("beginpos", parameter.begin);
        params.put("count", parameter.count);
        params.put("getquote", parameter.getQuote);

        // Only the first stock is read, for its idtype and marketid; any further entries in the
        // list are ignored, and with no stocks both keys are left out.
        if (parameter.stocks != null && parameter.stocks.size() > 0) {
            SimpleStock stock = parameter.stocks.get(0);
            params.put("idtype", stock.idtype);
            params.put("marketid", stock.marketId);
        }
        return getRequest(52, parameter.reqid, parameter.session, params.get());
    }

    /**
     * Detail query (reqtype 51) whose data is a bare array of market/code objects, one per stock;
     * a null or empty list sends an empty array.
     */
    public static JSONObject getSymbolDetailRequest(Parameter parameter) {
        JSONArray array = new JSONArray();
        if (parameter.stocks != null && parameter.stocks.size() > 0) {
            for (SimpleStock stock : parameter.stocks) {
                HttpContentParams obj = new HttpContentParams();
                obj.put("market", stock.marketId);
                obj.put("code", stock.code);
                array.put(obj.get());
            }
        }
        return getRequest(51, parameter.reqid, parameter.session, array);
    }

    /**
     * Quote query (reqtype 153); unlike the detail query the market/code array is nested under
     * "symbol", beside the getsyminfo flag.
     */
    public static JSONObject getSymbolQuotationRequest(Parameter parameter) {
        HttpContentParams params = new HttpContentParams();
        params.put("getsyminfo", parameter.getSystemInfo);
        JSONArray array = new JSONArray();
        if (parameter.stocks != null) {
            for (SimpleStock stock : parameter.stocks) {
                HttpContentParams obj = new HttpContentParams();
                obj.put("market", stock.marketId);
                obj.put("code", stock.code);
                array.put(obj.get());
            }
        }
        params.put("symbol", array);
        return getRequest(153, parameter.reqid, parameter.session, params.get());
    }

    /**
     * Same payload as the ranking query minus beginpos/count, sent as reqtype 66.
     */
    public static JSONObject getFirstStockRequest(Parameter parameter) {
        HttpContentParams params = new HttpContentParams();
        params.put("type", parameter.sortFieldType);
        params.put("desc", parameter.desc);
        params.put("getquote", parameter.getQuote);

        JSONArray array = new JSONArray();
        if (parameter.stocks != null) {
            for (SimpleStock stock : parameter.stocks) {
                HttpContentParams obj = new HttpContentParams();
                obj.put("marketid", stock.marketId);
                obj.put("idtype", stock.idtype);
                array.put(obj.get());
            }
        }
        params.put("market", array);
        return getRequest(66, parameter.reqid, parameter.session, params.get());
    }

    /**
     * Builds one {"market": id} entry per market id under reqtype 65, with a fixed reqid 1 and an
     * empty session.
     */
    public static JSONObject getIndexMarketUpDownRequest(int[] marketArray) {
        JSONArray array = new JSONArray();
        if (marketArray != null) {
            for (int market : marketArray) {
                HttpContentParams obj = new HttpContentParams();
                obj.put("market", market);
                array.put(obj.get());
            }
        }
        return getRequest(65, 1, "", array);
    }

    public static JSONObject getBlockUpDownRequest(int[] blocks) {
        JSONArray array = new JSONArray();
        if (blocks != null) {
            for (int id : blocks) {
                HttpContentParams obj = new HttpContentParams();
                obj.put("block", id);
                array.put(obj.get());
            }
        }
        return getRequest(69, 1, "", array);
    }

    /**
     * Single-stock finance query under reqtype 64; the list overload below uses a different
     * reqtype, 67, with an array payload.
     */
    public static JSONObject getFinanceData(int marketId, String code) {
        HttpContentParams params = new HttpContentParams();
        params.put("market", marketId);
        params.put("code", code);
        return getRequest(64, 1, "", params.get());
    }

    public static JSONObject getFinanceData(List<SimpleStock> stocks) {
        JSONArray array = new JSONArray();
        if (stocks != null) {
            for (SimpleStock stock : stocks) {
                HttpContentParams params = new HttpContentParams();
                params.put("market", stock.marketId);
                params.put("code", stock.code);
                array.put(params.get());
            }
        }
        return getRequest(67, 1, "", array);
    }

    /**
     * K-line query (reqtype 150); stock must be non-null since its fields are read directly.
     */
    public static JSONObject getKlineRequest(SimpleStock stock, int count,
                                             int weight,
                                             int klinetype,
                                             int timetype,
                                             String time0,
                                             String time1) {
        HttpContentParams params = new HttpContentParams();
        params.put("market", stock.marketId);
        params.put("code", stock.code);
        // pushflag is hard-coded to 0 here, whereas getBrokerListRequest sends the stock's
        // pushType.
        params.put("pushflag", 0);
        params.put("klinetype", klinetype);
        params.put("weight", weight); // 0= 不复权，1=前复权 2=后复权,此值只对与日线和其以上的周期有用
        params.put("timetype", timetype); //0x0 =普通 0x01 = 盘中 0x02=盘前 0x03 = 盘后
        params.put("time0", time0);
        params.put("time1", time1);
        params.put("count", count);
        return getRequest(150, 1, "", params.get());
    }

    /**
     * Varargs: calling with no markets, or with null, sends an empty array under reqtype 50.
     */
    public static JSONObject getMarketInfoRequest(int... markets) {
        JSONArray array = new JSONArray();
        if (markets != null && markets.length > 0) {
            for (int mid : markets) {
                HttpContentParams obj = new HttpContentParams();
                obj.put("market", mid);
                array.put(obj.get());
            }
        }
        return getRequest(50, 1, "", array);
    }

    /**
     * Delegates to the shared trend builder with type 152; the five-day variant below uses 158.
     */
    public static JSONObject getTrendDataRequest(SimpleStock stock, int timetype, int time0, int time1, String day) {
        return getTrendDataRequest(stock, 152, timetype, time0, time1, day);
    }

    /**
     * 五日
     */
    public static JSONObject getFiveDayTrendDataRequest(SimpleStock stock, int timetype, int time0, int time1, String day) {
        return getTrendDataRequest(stock, 158, timetype, time0, time1, day);
    }

    /**
     * Shared trend payload; the chosen type goes into both reqtype and reqid, so a five-day
     * request is sent as reqtype 158 with reqid 158.
     */
    private static JSONObject getTrendDataRequest(SimpleStock stock, int type,
                                                  int timetype, int time0, int time1, String day) {
        HttpContentParams params = new HttpContentParams();
        params.put("market", stock.marketId);
        params.put("code", stock.code);
        params.put("timetype", timetype); //0x0 =普通 0x01 = 盘中 0x02=盘前 0x03 = 盘后
        params.put("timevalue0", time0);
        params.put("timevalue1", time1);
        params.put("day", day); // 日期为“20180920”格式。为“0”则请求最新一天的分时
        return getRequest(type, type, "", params.get());
    }

    /**
     * Same payload as the trend request but sent as reqtype 151 with reqid 1.
     */
    public static JSONObject getTickDealRequest(SimpleStock stock, int timetype, int time0, int time1, String day) {
        HttpContentParams params = new HttpContentParams();
        params.put("market", stock.marketId);
        params.put("code", stock.code);
        params.put("timetype", timetype); //0x0 =普通 0x01 = 盘中 0x02=盘前 0x03 = 盘后
        params.put("timevalue0", time0);
        params.put("timevalue1", time1);
        params.put("day", day);// 日期为“20180920”格式。为“0”则请求最新一天的分时
        return getRequest(151, 1, "", params.get());
    }

    /**
     * Search query (reqtype 58): markets become a "market" array of {"marketid": id} objects,
     * empty when markets is null or empty.
     */
    public static JSONObject getSearchRequest(int[] markets,
                                              String code,
                                              String tradecode,
                                              String name) {
        HttpContentParams params = new HttpContentParams();
        JSONArray array = new JSONArray();
        if (markets != null && markets.length > 0) {
            for (int mark : markets) {
                HttpContentParams obj = new HttpContentParams();
                obj.put("marketid", mark);
                array.put(obj.get());
            }
        }
        params.put("market", array);
        // Null or empty search strings are sent as "", so each of the three keys is always
        // present.
        params.put("code", TextUtils.isEmpty(code) ? "" : code);
        params.put("tradecode", TextUtils.isEmpty(tradecode) ? "" : tradecode);
        params.put("name", TextUtils.isEmpty(name) ? "" : name);
        return getRequest(58, 1, "", params.get());
    }

    /**
     * Sends only the flag value, under reqtype 71.
     */
    public static JSONObject getAHADRRequest(int flag) {
        HttpContentParams params = new HttpContentParams();
        params.put("flag", flag);
        return getRequest(71, 1, "", params.get());
    }

    /**
     * Returns a bare payload, not an enveloped one: sessionCode and the customer id from
     * AccountUtil, plus a "warns" array holding exactly one entry for the bean's stock.
     */
    public static JSONObject getWarningAdditionRequest(WarningBean bean, String token, String sessionCode) {
        HttpContentParams params = new HttpContentParams();
        params.put("sessionCode", sessionCode);
        params.put("userId", AccountUtil.getCustomerId());
        JSONArray array = new JSONArray();
        params.put("warns", array);
        HttpContentParams obj = new HttpContentParams();
        // Number of decimals for the bean's market; each enabled threshold below is formatted with
        // it, so prices and percentages carry the same precision.
        int dec = Stocks.getDecByMarket(bean.marketId);
        obj.put("market", bean.marketId);
        obj.put("code", bean.code);
        // Each limit is sent only when its switch is on, so an entry with every switch off carries
        // just market and code.
        if (bean.upPriceSwitch)
            obj.put("priceMax", NumberUtils.format(bean.upPrice, dec, true));
        if (bean.downPriceSwitch)
            obj.put("priceMin", NumberUtils.format(bean.downPrice, dec, true));
        if (bean.upPctSwitch)
            obj.put("riseMax", NumberUtils.format(bean.upPct, dec, true));
        if (bean.downPctSwitch)
            obj.put("fallMax", NumberUtils.format(bean.downPct, dec, true));
        array.put(obj.get());
        return params.get();
    }

    /**
     * Bare payload, like the addition request: only sessionCode and the customer id.
     */
    public static JSONObject getWarningQueryRequest(String token, String sessionCode) {
        HttpContentParams params = new HttpContentParams();
        params.put("sessionCode", sessionCode);
        params.put("userId", AccountUtil.getCustomerId());
        return params.get();
    }

    /**
     * Same fields as the trend and tick requests, sent as reqtype 78.
     */
    public static JSONObject getDealStatisticsRequest(SimpleStock stock, int timetype, int time0, int time1, String day) {
        HttpContentParams params = new HttpContentParams();
        params.put("market", stock.marketId);
        params.put("code", stock.code);
        params.put("timetype", timetype); //0x0 =普通 0x01 = 盘中 0x02=盘前 0x03 = 盘后
        params.put("timevalue0", time0);
        params.put("timevalue1", time1);
        params.put("day", day);// 日期为“20180920”格式。为“0”则请求最新一天的分时
        return getRequest(78, 1, "", params.get());
    }

    /**
     * The payload comes entirely from WarrantParameter.getData() and is sent as reqtype 77.
     */
    public static JSONObject getWarrantRequest(WarrantParameter parameter) {
        return getRequest(77, 1, "", parameter.getData());
    }

    /**
     * Push subscription: reqtype 202 when isRestore is true, otherwise 200; getSyncPushRequest
     * sends 202 with an empty list.
     */
    public static JSONObject getPushRequest(List<SymbolMark> stocks, int reqId, boolean isRestore) {
        return getRequest(isRestore ? 202 : 200, reqId, "", getJSONArray(stocks));
    }

    public static JSONObject getSyncPushRequest(int reqId) {
        return getRequest(202, reqId, "", new JSONArray());
    }

    /**
     * Same item list as getPushRequest, sent as reqtype 201 with the caller's reqId.
     */
    public static JSONObject getDeletePushRequest(List<SymbolMark> stocks, int reqId) {
        return getRequest(201, reqId, "", getJSONArray(stocks));
    }

    /**
     * Turns the marks into market/code/type/language objects, with pushType sent as "type"; null
     * or empty input gives an empty array.
     */
    private static JSONArray getJSONArray(List<SymbolMark> stocks) {
        JSONArray array = new JSONArray();
        if (stocks != null && stocks.size() > 0) {
            for (SymbolMark stock : stocks) {
                // Null entries are skipped, so the array can be shorter than the list.
                if (stock == null) continue;
                HttpContentParams params = new HttpContentParams();
                params.put("market", stock.marketId);
                params.put("code", stock.code);
                params.put("type", stock.pushType);
                params.put("language", stock.getLanguage());
                array.put(params.get());
            }
        }
        return array;
    }

    /**
     * Broker list query (reqtype 76); stock.pushType is sent as pushflag and codeCount limits how
     * many codes come back.
     */
    public static JSONObject getBrokerListRequest(SimpleStock stock, int language, int codeCount, int reqId) {
        HttpContentParams params = new HttpContentParams();
        params.put("market", stock.marketId);
        params.put("code", stock.code);
        params.put("pushflag", stock.pushType);
        params.put("codecount", codeCount);
        params.put("language", language);
        return getRequest(76, reqId, "", params.get());
    }

    /**
     * Block constituent list under reqtype 63; the mark argument is sent as "blockid".
     */
    public static JSONObject getBlockListRequest(int mark, int begin, int count, int reqId, int language) {
        HttpContentParams params = new HttpContentParams();
        params.put("blockid", mark);
        params.put("language", language);
        params.put("beginpos", begin);
        params.put("count", count);
        return getRequest(63, reqId, "", params.get());
    }

    /**
     * Sends an empty JSONObject, not null, so "data" is a real object rather than the "{}" string.
     */
    public static JSONObject getFuturesSubMarketRequest(int reqId) {
        return getRequest(56, reqId, "", new JSONObject());
    }

    public static JSONObject getOptionSymbolListRequest(SimpleStock stock, int month) {
        HttpContentParams params = new HttpContentParams();
        params.put("market", stock.marketId);
        params.put("code", stock.code);
        params.put("month", month);
        return getRequest(79, 1, "", params.get());
    }

    public static JSONObject getHeartBeatRequest(int id) {
        HttpContentParams params = new HttpContentParams();
        //用于心跳请求的参数，保持为0即可
        params.put("connectionid", id);
        // Heartbeat uses reqtype 1 and reqid 1 with no session.
        return getRequest(1, 1, "", params.get());
    }

    /**
     * The caller's reqId is passed through, so replies can be matched per market.
     */
    public static JSONObject getSpreadTableRequest(int marketId, int reqId) {
        HttpContentParams params = new HttpContentParams();
        params.put("market", marketId);
        return getRequest(70, reqId, "", params.get());
    }

    /**
     * One {"tradetimeid": id} entry per id under reqtype 59; null ids send an empty array.
     */
    public static JSONObject getTradeTimeRequest(int[] ids) {
        JSONArray array = new JSONArray();
        if (ids != null) {
            for (int id : ids) {
                HttpContentParams obj = new HttpContentParams();
                obj.put("tradetimeid", id);
                array.put(obj.get());
            }
        }
        return getRequest(59, 1, "", array);
    }

    public static JSONObject getSymbolOtherRequest(List<SimpleStock> stocks) {
        JSONArray array = new JSONArray();
        if (stocks != null) {
            for (SimpleStock stock : stocks) {
                HttpContentParams params = new HttpContentParams();
                params.put("market", stock.marketId);
                params.put("code", stock.code);
                array.put(params.get());
            }
        }
        // reqtype and reqid are both 82.
        return getRequest(82, 82, "", array);
    }

    /**
     * @param target   标的物代码
     * @param price    Y  期权行权价
     * @param callPut  Y  "认购"或者"认沽"
     * @param maturity Y  到期年月日
     */
    static JSONObject getRelativeWarrantOptionRequest(String target, String price, String callPut, String maturity) {
        //。认沽（行权价<标的价）；认购（行权价>标的价）。
        HttpContentParams params = new HttpContentParams();
        // The arguments are mapped to keys as written here: target under "contract", price under
        // "volume", callPut under "code" and maturity under "flag"; reqtype and reqid are both 87.
        params.put("contract", target);
        params.put("volume", price);
        params.put("code", callPut);
        params.put("flag", maturity);
        return getRequest(87, 87, "", params.get());
    }

    /**
     * @param ba2Fin - 1: ba 2: fin
     * @param date   股票相关的发布时间
     */
    static JSONObject getCyvivioSelectionRequest(int ba2Fin, String date) {
        // The date string is sent under "market" and ba2Fin under "type", with reqtype and reqid
        // 88.
        HttpContentParams params = new HttpContentParams();
        params.put("market", date);
        params.put("type", ba2Fin);
        return getRequest(88, 88, "", params.get());
    }

    /**
     * ba 或 fin 的标题
     */
    static JSONObject getCyvivioSelectionTitleRequest(int ba2Fin) {
        HttpContentParams params = new HttpContentParams();
        // ba2Fin is sent under "day"; this request uses reqtype/reqid 89, the same pair that
        // getOptionGroupRequest uses.
        params.put("day", ba2Fin);
        return getRequest(89, 89, "", params.get());
    }

    /**
     * 由此标题决定是 ba 还是 fin 选股
     */
    static JSONObject getCyvivioSelectionQueryRequest(int ba2Fin, String date, int title) {
        // date goes under "market", ba2Fin under "type" and title under "day", sent as
        // reqtype/reqid 90, the same pair as getOptionGroupSymbolListRequest.
        HttpContentParams params = new HttpContentParams();
        params.put("market", date);
        params.put("type", ba2Fin);
        params.put("day", title);
        return getRequest(90, 90, "", params.get());
    }

    /**
     * @param blockID   板块ID
     * @param type      排序类型：0：代码，1：名称，2：最新价，3：涨幅，4：涨跌，5：振幅，6：补充：总成交量，7，成交金额，8：换手率，9：最高，10：最低，11：今开，12：昨收
     * @param desc      排序方式 0：升序，1：降序
     * @param start_pos 起始位置
     * @param count     拉取个数
     * @param time_base 时间
     */
    public static String getBlockSymbolRankingByCycle(String blockID, int type, int desc, int start_pos, int count, int time_base) {
        HttpContentParams params = new HttpContentParams();
        params.put("BlockID", blockID);
        params.put("Type", type);
        params.put("Desc", desc);
        params.put("StartPos", start_pos);
        params.put("Count", count);
        params.put("TimeBase", time_base);
        // The sort type doubles as ReqID, so with type 3 the envelope carries ReqType 1225 and
        // ReqID 3.
        return getRequest2(1225, type, params.get()).toString();
    }

    /**
     * 【接口描述】：获取股票资金流向（历史走势数据 大单 超大单 中单 小单）
     *
     * @param stocks 一个或多个股票对象 SymbolMark类型
     * @return json
     */
    public static String getStockListFunds(List<SimpleStock> stocks, int reqId) {
        // stocks must be non-null: unlike the lowercase builders there is no null check, and
        // iterating over null throws NullPointerException.
        JSONArray array = new JSONArray();
        for (SimpleStock symbolMark : stocks) {
            HttpContentParams params = new HttpContentParams();
            params.put("Market", symbolMark.marketId);
            params.put("Code", symbolMark.code);
            array.put(params.get());
        }
        return getRequest2(1200, reqId, array).toString();
    }

    /**
     * 【接口描述】：获取股票资金流向（历史走势 大单 超大单 中单 小单 总资金流入）
     *
     * @param stocks 一个或多个股票对象 SymbolMark类型
     * @return json
     */
    public static String getStockListFundsHistoryTick(List<SimpleStock> stocks, int reqId) {
        JSONArray array = new JSONArray();
        for (SimpleStock symbolMark : stocks) {
            HttpContentParams params = new HttpContentParams();
            params.put("Market", symbolMark.marketId);
            params.put("Code", symbolMark.code);
            array.put(params.get());
        }
        return getRequest2(1206, reqId, array).toString();
    }

    /**
     * Wraps the single stock in a one-element list, giving the same array payload as
     * getStockListFundsHistoryTick under ReqType 1206.
     */
    public static String getStockFundsHistoryTick(SimpleStock stock, int reqId) {
        List<SimpleStock> stocks = new ArrayList<>(1);
        stocks.add(stock);
        JSONArray array = new JSONArray();
        for (SimpleStock symbolMark : stocks) {
            HttpContentParams params = new HttpContentParams();
            params.put("Market", symbolMark.marketId);
            params.put("Code", symbolMark.code);
            array.put(params.get());
        }
        return getRequest2(1206, reqId, array).toString();
    }

    /**
     * 【接口描述】：获取股票资金流向（历史走势+单笔资金流）
     *
     * @param stocks   一个或多个股票对象 SymbolMark类型
     * @param timeBase 时间类型 0：近1个交易日 1:近2个交易日 2:近3个交易日 3:近5个交易日 4:近10个交易日 5:近20个交易日 6:近40个交易日 7:近60个交易日 8:近1年交易日 9:近2年交易日
     * @return json
     */
    public static String getStockListFundsTick(List<SimpleStock> stocks, int reqId, int timeBase) {
        JSONArray array = new JSONArray();
        for (SimpleStock symbolMark : stocks) {
            HttpContentParams params = new HttpContentParams();
            params.put("Market", symbolMark.marketId);
            params.put("Code", symbolMark.code);
            // TimeBase is repeated inside each stock entry instead of being set once at the top
            // level.
            params.put("TimeBase", timeBase);
            array.put(params.get());
        }
        return getRequest2(1224, reqId, array).toString();
    }

    /**
     * 【接口描述】：获取板块资金综合排名（净流入 大单 超大单 中单 小单）
     *
     * @param blockID 板块ID
     * @param desc    排序方式 : 0, 升序; 1, 降序
     * @param startPos 起始位置
     * @param count   请求个数
     * @param type    排序方式 : 0.净流入 1.大单净流入 2.超大单净流入 3.中单净流入 4.小单净流入 5.主力净流入
     * @return json
     */
    public static String getBlockRanking(int blockID, int desc, int startPos, int count, int type, int reqId) {
        HttpContentParams params = new HttpContentParams();
        params.put("BlockID", blockID);
        params.put("Desc", desc);
        params.put("StartPos", startPos);
        params.put("Count", count);
        params.put("Type", type);
        // Level is always sent as 0 and is not a parameter.
        params.put("Level", 0);
        return getRequest2(1203, reqId, params.get()).toString();
    }

    /**
     * 【接口描述】：获取个股所属的板块（行业）信息
     *
     * @param stock 股票对象
     * @return json
     */
    public static String getIndustryBy(SimpleStock stock, int reqId) {
        HttpContentParams obj = new HttpContentParams();
        obj.put("Market", stock.marketId);
        obj.put("Code", stock.code);
        // Single-object payload (not an array) under ReqType 1253.
        return getRequest2(1253, reqId, obj.get()).toString();
    }

    /**
     * 【接口描述】：获取板块详情
     *
     * @param blockIDs 一个或多个板块ID
     * @return json
     */
    public static String getBlockDetails(int[] blockIDs, int reqId) {
        JSONArray array = new JSONArray();
        // blockIDs must be non-null, since iterating over a null array throws.
        for (int bid : blockIDs) {
            HttpContentParams obj = new HttpContentParams();
            obj.put("BlockID", bid);
            array.put(obj.get());
        }
        return getRequest2(1201, reqId, array).toString();
    }


    /**
     * 【接口描述】：获取A/B对盘口表数据。
     *
     * @param market 市场ID：1沪，0深
     * @param code   代码
     * @param cycle  取最近几日的数据，前端默认给三、五、十日，目前值支持三日
     * @return json
     */
    public static String getAbHandicapRequest(int market, String code, int cycle) {
        HttpContentParams obj = new HttpContentParams();
        obj.put("Market", market);
        obj.put("Code", code);
        obj.put("Cycle", cycle);
        // The cycle value doubles as ReqID, so cycle 3 gives ReqType 1254 and ReqID 3.
        return getRequest2(1254, cycle, obj.get()).toString();
    }

    /**
     * 【接口描述】：获取ai策略数据
     *
     * @param type 策略种类（long类型）
     * @param time 时间 时间（long类型）
     * @return json
     */
    public static String getAiStrategyRequest(long type, long time) {
        HttpContentParams obj = new HttpContentParams();
        obj.put("Type", type);
        obj.put("Time", time);
        // ReqID is the time cast to int, which keeps only its low 32 bits when time exceeds the
        // int range.
        return getRequest2(1207, (int) time, obj.get()).toString();
    }


    /**
     * 【接口描述】：获取异动股或异动基金列表
     *
     * @param market 市场ID 默认填“-1”为异动股查询，拉取A/B股异动/异动基金，参数为其他市场ID则为对应市场的异动基金查询
     * @param pos    开始
     * @param count  拉取个数
     * @param type   0异动股 1异动基金
     * @return json
     */
    public static String getAbnormalFundListRequest(int market, int pos, int count, int type, int sortType, List<Pair<Integer, String>> listSymbol) {
        HttpContentParams obj = new HttpContentParams();
        JSONArray arraySybmols = getListCode(listSymbol);
        obj.put("Market", market);
        obj.put("Type", type);
        obj.put("SortType", sortType);
        obj.put("Pos", pos);
        // For the default market -1 with a non-empty symbol list, Count is the list length: market
        // -1 with 3 pairs sends Count 3 whatever count was passed. Otherwise the caller's count is
        // used.
        obj.put("Count", (market == -1) && (arraySybmols.length() > 0) ? arraySybmols.length() : count);
        // Builds the list again from listSymbol, so ListCode has the same entries that were
        // counted above.
        obj.put("ListCode", getListCode(listSymbol));
        // The market id doubles as ReqID.
        return getRequest2(1255, market, obj.get()).toString();
    }

    /**
     * Converts each (market, code) pair to a Market/Code object; a null list gives an empty array.
     */
    private static JSONArray getListCode(List<Pair<Integer, String>> listSymbol) {
        JSONArray jsonArray = new JSONArray();
        if (listSymbol != null) {
            for (Pair<Integer, String> sm : listSymbol) {
                HttpContentParams obj = new HttpContentParams();
                obj.put("Market", sm.first);
                obj.put("Code", sm.second);
                jsonArray.put(obj.get());
            }
        }
        return jsonArray;
    }

    /**
     * 获取期权的各种月份
     */
    static JSONObject getOptionGroupRequest() {
        // Sends the empty object from a fresh HttpContentParams under reqtype/reqid 89.
        return getRequest(89, 89, "", new HttpContentParams().get());
    }

    /**
     * 获取期权股票信息
     */
    static JSONObject getOptionGroupSymbolListRequest(String code, int time) {
        HttpContentParams obj = new HttpContentParams();
        obj.put("code", code);//合约代码
        obj.put("time", time);
        // reqtype and reqid are both 90.
        return getRequest(90, 90, "", obj.get());
    }


    /**
     * 获取关联股票
     */
    static JSONObject getRelativeSymbol(List<SimpleStock> listSymbol, int reqType) {
        JSONArray array = new JSONArray();
        // listSymbol must be non-null; every entry carries the same symtype from reqType, while
        // the envelope is always reqtype 74.
        for (SimpleStock sm : listSymbol) {
            HttpContentParams obj = new HttpContentParams();
            obj.put("market", sm.marketId);
            obj.put("code", sm.code);
            obj.put("symtype", reqType);
            array.put(obj.get());
        }
        return getRequest(74, 74, "", array);
    }

    /**
     * 获取衍生品对应的源股票
     */
    static JSONObject getDerivativeSourceSymbolRequest(SimpleStock simpleStock) {
        HttpContentParams obj = new HttpContentParams();
        obj.put("market", simpleStock.marketId);
        obj.put("code", simpleStock.code);
        // Single market/code object under reqtype/reqid 91.
        return getRequest(91, 91, "", obj.get());
    }

    public static JSONObject getUpEvenDownListRequest(int type, long zxRankingState, SimpleStock symbolMark) {

        /**
         *【接口描述】：资金流向 新，近2M 涨平跌排行
         */
        HttpContentParams params = new HttpContentParams();
        params.put("Market", symbolMark.marketId);
        params.put("Code", symbolMark.code);
        params.put("Type", type);// 1涨榜，2平，3跌
        params.put("Time", zxRankingState);
        // Returns the JSONObject envelope, not a string, and uses the Type value as ReqID.
        return getRequest2(1260, type, params.get());
    }

    /**
     * 【接口描述】：大盘流向 新，报价沪深 涨跌分布
     *
     * @param type       指数ID
     * @param marketType 市场类型
     * @param desc       排序方式
     * @param beginPos   起始位置
     * @param count      拉取个数
     */
    public static JSONObject getIndexStocksPctListRequest(int type, int marketType, int desc, int beginPos, int count) {

        HttpContentParams obj = new HttpContentParams();
        obj.put("Type", type);// 指数ID
        obj.put("MarketType", marketType);
        obj.put("Desc", desc);// 排序方式
        obj.put("BeginPos", beginPos);// 起始位置
        obj.put("Count", count);//拉取个数
        // Returns the envelope unserialised, with the index Type doubling as ReqID.
        return getRequest2(1269, type, obj.get());
    }

    public static JSONObject getIndexStocksRequest(int market, String code, int desc, int sortType, int beginPos, int count) {
        //ReqType = "1272", ReqID = 100, "Market", 257, "Code", "HSI", "Desc", 0, "SortType", 2, "BeginPos", 30, "Count", 30
        HttpContentParams obj = new HttpContentParams();
        obj.put("Market", market);
        obj.put("Code", code);// 指数代码
        // Desc and SortType are sent as strings while the other fields stay numeric; ReqID is
        // always 100.
        obj.put("Desc", String.valueOf(desc));
        obj.put("SortType", String.valueOf(sortType));
        obj.put("BeginPos", beginPos);// 起始位置
        obj.put("Count", count);//拉取个数
        return getRequest2(1272, 100, obj.get());
    }

    /**
     * 涨停板分时
     *
     * @param upDown      涨停还是跌停
     * @param type        涨跌市场ID
     * @param begin       开始位置
     * @param count       拉取个数
     * @param isContainST 是否包含ST
     * @param reqId
     * @param sortType    排序类型
     * @param desc        排序方式
     */
    public static String getLimitUpStocksRequest(int upDown, int type, int begin, int count, boolean isContainST, int reqId, int sortType, int desc) {
        /**
         * 根据市场ID获取一个市场中涨跌停股票列表信息
         */
        HttpContentParams params = new HttpContentParams();
        // The flag is inverted: isContainST true sends IsST 0 and false sends IsST 1.
        params.put("IsST", isContainST ? 0 : 1);
        params.put("Type", type);// 涨跌市场ID
        params.put("UpDown", upDown);// 涨停还是跌停
        params.put("StartPos", begin);// 开始位置
        params.put("Count", count);// 拉取个数
        params.put("SortType", sortType);//排序类型
        params.put("Desc", desc);//排序方式:0:升序 1:降序
        return getRequest2(1274, reqId, params.get()).toString();
    }




    /**
     * 【接口描述】：获取单天上榜列表
     *
     * @return json
     */
    public static String getLhbList(long time, int reqId) {
        HttpContentParams obj = new HttpContentParams();
        obj.put("Time", time);
        // Only the day's Time goes in the payload; the caller's reqId is passed through.
        return getRequest2(3002, reqId, obj.get()).toString();
    }

    /**
     * 【接口描述】：获取龙虎榜单详情
     *
     * @return json
     */
    public static String getLhbDetail(int id, int reqId) {
        HttpContentParams obj = new HttpContentParams();
        obj.put("ID", id);
        // The detail is chosen by its ID alone, under ReqType 3003.
        return getRequest2(3003, reqId, obj.get()).toString();
    }
}
