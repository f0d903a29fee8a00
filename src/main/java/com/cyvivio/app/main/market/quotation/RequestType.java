/*
 * Holds the reqtype codes used with the quotation server. QuotationResponseListener reads each
 * reply's reqtype into a plain int, which can be compared against these constants.
 */
package com.cyvivio.app.main.market.quotation;

public interface RequestType {

    /**
     * The plain request codes lie between 1 and 202. Chart codes are in the 150s, and the push
     * group is 200 to 202.
     */
    int reqtypeHeartBeat = 1;
    int reqtypeServerTime = 4;
    int reqtypeMarket = 50;
    int reqtypeSymbolDetail = 51;
    int reqtypeSymbolList = 52;
    int reqtypeGetCommodityRank = 53;
    int reqtypeGetSearchAll = 54;
    int reqtypeFuturesSubMarket = 56;
    int reqtypeGetSearch = 58;
    int reqtypeGetTradeTime = 59;
    int reqtypeBlockList = 63;
    int reqtypeFinance = 64;
    int reqtypeMarketUpDownCount = 65;
    int reqtypeGetFirstStock = 66;
    int reqtypeGetFinancialData = 67;
    int reqtypeBlockUpDownCount = 69;
    int reqtypeSpreadTable = 70;
    int reqtypeAHADR = 71;
    int reqtypeRelativeSymbol = 74;
    // 牛熊证 胜率
    int reqtypeWarrant = 77;
    // 成交统计
    int reqtypeDealStatistics = 78;
    // 牛熊证 到期日,行权价
    int reqtypeOptionSymbolList = 79;
    // 套利
    int reqtypeSymbolOtherList = 82;
    // 教你买窝轮
    int reqtypeRelativeWarrantOption = 87;
    int reqtypeCyvivioSelection = 88;
    int reqtypeCyvivioSelectionTitle = 89;
    int reqtypeCyvivioSelectionQuery = 90;
    /**
     * Shares the value 89 with reqtypeCyvivioSelectionTitle, so a response with this reqtype
     * cannot be told apart by code alone.
     */
    int reqtypeOptionGroup = 89;
    /**
     * Shares the value 90 with reqtypeCyvivioSelectionQuery.
     */
    int reqtypeOptionGroupSymbolList = 90;
    int reqtypeSourceSymbolByDerivative = 91;
    int reqtypeKLine = 150;
    int reqtypeTick = 151;
    int reqtypeTrend = 152;
    int reqtypeCommodityQuotation = 153;
    /**
     * Listed out of numeric order; its value 76 belongs among the 70s codes above.
     */
    int reqtypeBrokerList = 76;
    /**
     * 五日分钟图
     */
    int reqtypeFiveDayTrend = 158;
    int reqtypePush = 200;

    /**
     * 删除订阅
     */
    int reqtypeDeletePush = 201;
    int reqtypeSyncPush = 202;

    // ==== web socket 行情请求 ===

    int wsReqtypeBlockRanking = 1203;
    /**
     * The websocket request codes start at 1200, well apart from the plain codes, and are not
     * listed in numeric order.
     */
    int wsReqtypeStrategyStockList = 1207;
    int wsReqtypeBlockDetails = 1201;
    int wsReqtypeStockListFunds = 1200;
    int wsReqtypeBlockSymbolRankingByCycle = 1225;
    // 板块 里中文旁的下标
    int wsReqtypeBlockIndustry = 1253;
    // 个股大盘资金
    int wsReqtypeStockListFundsTick = 1224;
    // 分布历史tick
    int wsReqtypeStockListFundsHistoryTick = 1206;
    // 涨跌平
    int wsReqtypeUpEvenDownList = 1260;
    // 分时盘口
    int wsReqtypeAbHandicap = 1254;
    // 异动资金
    int wsReqtypeAbnormalFund = 1255;
    // 推送涨跌百分比统计数量接口
    int wsReqtypeIndexStocksPct = 1269;
    // 推送大盘指数行情接口
    int wsReqtypeIndexStocks = 1272;
    // 涨停板
    int wsReqtypeLimitUpStock = 1274;

    // 龙虎榜
    int wsReqtypeLhbList = 3002;
    /**
     * Paired with wsReqtypeLhbList at 3002; these are the only codes above 1274.
     */
    int wsReqtypeLhbInfoById = 3003;
}
