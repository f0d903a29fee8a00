/*
 * Gives screens one place to request market quotation data: symbol details and rankings, market
 * info, trend, K-line and tick series, finance, search, blocks, warrants and options. Most methods
 * fill a Parameter or plain arguments, hand them to a fresh QuotationModel, and wrap the caller's
 * IUpdatable in CallbackAdapter2 so results come back as data, empty or error. Some requests first
 * need market trading hours or trade times, so they fetch MarketInfo or SymbolOCTime and then make
 * the real request from inside that callback. Other flows chain requests and merge the results by
 * key before answering the caller: selection list, then symbol details, then finance data. The
 * only state is the optional base URL, and no call order is required between methods.
 */
package com.cyvivio.app.main.market.quotation;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.market.chart.entity.StockChartBean;
import com.cyvivio.app.main.market.chart.helper.TrendHelper;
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
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.common.Callback;
import com.velvono.common.CallbackAdapter;
import com.velvono.common.CallbackAdapter2;
import com.velvono.common.IUpdatable;
import com.velvono.common.KeyMark;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.DateTimeUtils;

import hk.android.volley.Request;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuotationPresenter {
    /**
     * Optional base URL for every model built through getQuotationModel; null or empty selects the
     * model's default endpoint.
     */
    private final String mUrl;
    /**
     * Uses no custom URL, so getQuotationModel falls back to the default QuotationModel
     * constructor.
     */
    public QuotationPresenter() {
        this(null);
    }

    public QuotationPresenter(String url) {
        mUrl = url;
    }

    /**
     * Builds a new model on every call, so requests share no model state. TextUtils.isEmpty treats
     * both null and "" as empty, so either one selects the default constructor.
     */
    private QuotationModel getQuotationModel() {
        return TextUtils.isEmpty(mUrl) ? new QuotationModel() : new QuotationModel(mUrl);
    }
    /**
     * Detail request with isQuotation false, which goes to requestSymbolDetail on the model rather
     * than the quotation endpoint.
     */
    public void requestSymbolDetail(List<SimpleStock> stocks, IUpdatable<Symbol> purchaser) {
        requestSymbolDetail(stocks, false, purchaser);
    }

    /**
     * Wraps the single stock in a one-element list so it uses the same list-based request.
     */
    public void requestSymbolDetail(SimpleStock stock, IUpdatable<Symbol> purchaser) {
        List<SimpleStock> stocks = new ArrayList<>(1);
        stocks.add(stock);
        requestSymbolDetail(stocks, false, purchaser);
    }

    /**
     * Same stocks as the detail call, but isQuotation true switches to the model's quotation
     * request.
     */
    public void requestSymbolQuotation(List<SimpleStock> stocks, IUpdatable<Symbol> purchaser) {
        requestSymbolDetail(stocks, true, purchaser);
    }

    /**
     * The quotation branch also sets getSystemInfo to 1 before calling requestSymbolQuotation. The
     * detail branch leaves that field at its default.
     */
    public void requestSymbolDetail(List<SimpleStock> stocks, boolean isQuotation, IUpdatable<Symbol> purchaser) {
        Parameter parameter = new Parameter();
        parameter.stocks = stocks;

        QuotationModel model = getQuotationModel();
        if (isQuotation) {
            parameter.getSystemInfo = 1;
            model.requestSymbolQuotation(parameter, new CallbackAdapter2<>(purchaser));
        } else  {
            model.requestSymbolDetail(parameter, new CallbackAdapter2<>(purchaser));
        }
    }

    /**
     * The parent stock goes in as the only entry of stocks. begin and count page through its child
     * symbols, and reqid and getQuote are forwarded unchanged.
     */
    public void requestSymbolList(SimpleStock parent, int begin, int count, int getQuote, int reqid, IUpdatable<Symbol> purchaser) {
        Parameter parameter = new Parameter();
        parameter.getQuote = getQuote;
        parameter.begin = begin;
        parameter.count = count;
        parameter.reqid = reqid;
        parameter.stocks = new ArrayList<>(1);
        parameter.stocks.add(parent);
        getQuotationModel().requestSymbolList(parameter, new CallbackAdapter2<>(purchaser));
    }

    /**
     * Fully parameterised ranking query: sortFieldType chooses the sort column, desc the
     * direction, and begin/count the page window.
     */
    public void requestSymbolRankingList(List<SimpleStock> stocks, int sortFieldType, int begin, int count, int desc, int getQuote, IUpdatable<Symbol> purchaser) {
        Parameter parameter = new Parameter();
        parameter.sortFieldType = sortFieldType;
        parameter.begin = begin;
        parameter.count = count;
        parameter.desc = desc;
        parameter.stocks = stocks;
        parameter.getQuote = getQuote;
        getQuotationModel().requestSymbolRankingList(parameter, new CallbackAdapter2<>(purchaser));
    }

    /**
     * Fixed preset of the ranking query with sort field 1, begin 0, count 10 and getQuote 1. It
     * matches requestSymbolRankingListPct(stocks, desc, 0, 10, purchaser).
     */
    public void requestSymbolRankingListPctTop10(List<SimpleStock> stocks, int desc, IUpdatable<Symbol> purchaser) {
        Parameter parameter = new Parameter();
        parameter.sortFieldType = 1;
        parameter.begin = 0;
        parameter.count = 10;
        parameter.desc = desc;
        parameter.stocks = stocks;
        parameter.getQuote = 1;
        getQuotationModel().requestSymbolRankingList(parameter, new CallbackAdapter2<>(purchaser));
    }

    /**
     * Same sort field 1 and getQuote 1 as the top-10 preset, but the caller picks the page window.
     */
    public void requestSymbolRankingListPct(List<SimpleStock> stocks, int desc, int begin, int count, IUpdatable<Symbol> purchaser) {
        Parameter parameter = new Parameter();
        parameter.sortFieldType = 1;
        parameter.begin = begin;
        parameter.count = count;
        parameter.desc = desc;
        parameter.stocks = stocks;
        parameter.getQuote = 1;
        getQuotationModel().requestSymbolRankingList(parameter, new CallbackAdapter2<>(purchaser));
    }
    /**
     * Wraps one market id in a one-element array for the array overload.
     */
    public void requestIndexUpDown(int market, IUpdatable<UpDownNum> purchaser) {
        requestIndexUpDown(new int[]{market}, purchaser);
    }

    public void requestIndexUpDown(int[] marketIds, IUpdatable<UpDownNum> purchaser) {
        getQuotationModel().requestIndexUpDown(marketIds, new CallbackAdapter2<>(purchaser));
    }

    public void requestBlockUpDown(int[] marketIds, IUpdatable<UpDownNum> purchaser) {
        getQuotationModel().requestBlockUpDown(marketIds, new CallbackAdapter2<>(purchaser));
    }

    /**
     * Asks for a single market's info; the purchaser receives a list that normally holds one
     * MarketInfo.
     */
    public void requestMarketInfo(int marketId, IUpdatable<MarketInfo> purchaser) {
        getQuotationModel().requestMarketInfo(new int[]{marketId}, new CallbackAdapter2<>(purchaser));
    }

    public void requestMarketInfoList(int[] marketIdList, IUpdatable<MarketInfo> purchaser) {
        getQuotationModel().requestMarketInfo(marketIdList, new CallbackAdapter2<>(purchaser));
    }

    public void requestMarketInfoWithoutUrlChanged(int[] marketIdList, IUpdatable<MarketInfo> purchaser) {
        getQuotationModel().requestMarketInfoWithoutUrlChanged(marketIdList, new CallbackAdapter2<>(purchaser));
    }

    /**
     * Passes 0 as the fixed fourth model argument and returns the Volley Request from the model,
     * so the caller can keep or cancel it.
     */
    public Request requestTrendData(SimpleStock stock, String currentTradeDay, int firstOpenTime, int lastCloseTime, IUpdatable<TrendDataSet> purchaser) {

        return getQuotationModel().requestTrendData(stock, currentTradeDay, 0, firstOpenTime, lastCloseTime, new CallbackAdapter2<TrendDataSet>(purchaser));
    }

    /**
     * Two-step trend request. First it fetches market info for the stock's market to get trading
     * hours and trade day. Then it requests the trend series and turns it into a single
     * TrendHelper for charting. An empty or error result at either step goes straight to the
     * purchaser.
     */
    public void requestTrendData(Context context, final SimpleStock stockShot, final IUpdatable<TrendHelper> purchaser) {
        final int marketId = stockShot.marketId;
        requestMarketInfo(marketId, new IUpdatable<MarketInfo>() {
            @Override
            public void onUpdateDataList(List<MarketInfo> dataList, final int errorCode, final String message) {
                //获取市场交易时间数据
                MarketInfo info = dataList.get(0);
                // Opening and closing minutes of the market session. They bound the trend request
                // and feed the clear-time check below.
                final int firstOpenTime = info.getFirstOpen();//获取开盘时间
                final int lastCloseTime = info.getLastClose();
                // Trade day is worked out from the market's server time by PointSupplement, with
                // null as its third argument.
                final String currentTradeDay = PointSupplement.getInstance().getTradeDay(info.serverTime,info,null);
                // A new SimpleStock is built from just marketId and code, so other fields of
                // stockShot are not sent.
                QuotationPresenter.this.requestTrendData(new SimpleStock(stockShot.marketId, stockShot.code), currentTradeDay, firstOpenTime, lastCloseTime, new IUpdatable<TrendDataSet>() {
                    @Override
                    public void onUpdateDataList(List<TrendDataSet> dataList, int errorCode, String message) {
                        // Only the first TrendDataSet is used.
                        TrendDataSet data = dataList.get(0);
                        PointSupplement supplement = PointSupplement.getInstance();
                        // Non-level-2 subscribers on a Hong Kong market see delayed data, so the
                        // delay is minutes times 60,000 ms. If getHKDelayQuotationMinutes returns
                        // 15, then 15 * 60 * 1000 = 900000 ms. Every other case gives 0.
                        long delay = !SubscribeUtils.isLevel2(BUtils.getApp()) && Stocks.isHKMarket(marketId) ? APIConfig.getHKDelayQuotationMinutes() * 60 * 1000 : 0;//计算香港延时数据时间

                        // Moves the server time back by the delay, parsing and formatting with the
                        // non-padded pattern "yyyy-M-d H:m:s". With a 15 minute delay, a time of
                        // 10:30:00 becomes 10:15:00. The trade day and clear-time check below use
                        // this adjusted value.
                        data.serverTime = DateTimeUtils.convertToDate(DateTimeUtils.convert2Time(data.serverTime, "yyyy-M-d H:m:s") - delay, "yyyy-M-d H:m:s");
                        String tradeDay = info.getCurrentTradeDay(data.serverTime);
                        //判断是否为闭市时间
                        if (supplement.isInClearTime(tradeDay, data.serverTime, info.openTime, firstOpenTime)) {
                            // Inside the market's clearing window the purchaser gets an empty
                            // result instead of a chart.
                            if (purchaser != null) purchaser.onUpdateEmptyList(message);
                        } else {
                            // Parses the raw trend points into the ordered set the chart bean
                            // holds. The context is needed here, which is why the outer method
                            // takes it.
                            AbstractSet<TrendData> set = supplement.parseTrendDataList(context, data, 0, true);
                            StockChartBean<TrendData> bean = new StockChartBean<>();
                            bean.setDataSet(set);
                            // The chart bean stores yesterday's close as a string, while
                            // TrendHelper below takes the numeric prevClose.
                            bean.setYesterdayClose(data.prevClose + "");//昨收
                            TrendHelper helper = new TrendHelper(bean, data.prevClose, true);
                            List<TrendHelper> list = new ArrayList<>(1);
                            list.add(helper);
                            if (purchaser != null) purchaser.onUpdateDataList(list, errorCode, message);
                        }

                    }

                    @Override
                    public void onUpdateEmptyList(String message) {
                        // An empty trend response becomes error -1, with a fixed Chinese "no trend
                        // data" prefix added in front of the message.
                        onUpdateError(-1, "没有分时数据" + message);
                    }

                    @Override
                    public void onUpdateError(int code, String message) {
                        if (purchaser != null) purchaser.onUpdateError(code, message);
                    }
                });

            }

            @Override
            public void onUpdateEmptyList(String message) {
                if (null != purchaser)
                    purchaser.onUpdateEmptyList(message);
            }

            @Override
            public void onUpdateError(int errorCode, String message) {
                if (null != purchaser) purchaser.onUpdateError(errorCode, message);
            }
        });
    }

    /**
     * 五日分时数据
     * @param marketInfo 为空或来自缓存时重新请求市场信息
     * @param stock
     * @param purchaser
     */
    public void requestFiveDayTrendData(MarketInfo marketInfo, SimpleStock stock, IUpdatable<TrendDataSet> purchaser) {
        // A cached or missing MarketInfo is replaced by a fresh network request before the
        // five-day request, because the trade day and hours must be current.
        QuotationModel model = getQuotationModel();
        if (marketInfo == null || marketInfo.isFromCacheFile()) {
            model.requestMarketInfo(new int[]{stock.marketId}, new CallbackAdapter<MarketInfo>() {
                @Override
                public void callback(List<MarketInfo> dataList, int code, String message) {
                    // Goes on only when the response is non-empty and the code is 0. Otherwise the
                    // purchaser gets an empty list together with the original code and message
                    // through CallbackAdapter2.
                    if (dataList.size() > 0 && code == 0) {
                        MarketInfo info = dataList.get(0);
                        // The fresh branch takes the day field directly, while the branch below
                        // calls getCurrentTradeDay() on the supplied info.
                        String currentTradeDay = info.day;
                        int firstOpenTime = info.getFirstOpen();//获取开盘时间
                        int lastCloseTime = info.getLastClose();
                        model.requestFiveDayTrendData(stock, currentTradeDay, 0, firstOpenTime, lastCloseTime, new CallbackAdapter2<TrendDataSet>(purchaser));
                    } else {
                        new CallbackAdapter2<>(purchaser).callback(new ArrayList<TrendDataSet>(0), code, message);
                    }
                }
            });
        }else{
            String currentTradeDay = marketInfo.getCurrentTradeDay();
            int firstOpenTime = marketInfo.getFirstOpen();//获取开盘时间
            int lastCloseTime = marketInfo.getLastClose();
            model.requestFiveDayTrendData(stock, currentTradeDay, 0, firstOpenTime, lastCloseTime, new CallbackAdapter2<TrendDataSet>(purchaser));
        }
    }

    /**
     *
     * @param stock
     * @param type K线类型
     * @param gridCount 返回的数据长度， 个数
     * @param tradeDay 开始及结束日期
     * @param purchaser
     */
    public void requestKlineData(SimpleStock stock, int type, int predictGridCount, int gridCount, String tradeDay, final IUpdatable<KlineDataSet> purchaser) {
        // Uses adjustment mode 2 and passes tradeDay as both the start and the end date. gridCount
        // bounds how many bars come back.
        getQuotationModel().requestKlineData(stock, type, predictGridCount, gridCount, 2, tradeDay, tradeDay, new CallbackAdapter2<KlineDataSet>(purchaser));
    }

    /**
     *
     * @param stock
     * @param type
     * @param predictGridCount
     * @param gridCount
     * @param fuquan
     * @param startTradeDay 开始日期
     * @param endTradeDay 结束日期
     * @param purchaser
     * @return
     */
    public Request requestKlineData(final SimpleStock stock, int type, final int predictGridCount, int gridCount, int fuquan, String startTradeDay,String endTradeDay,final IUpdatable<KlineDataSet> purchaser) {

        // General K-line form: the caller picks the adjustment mode and separate start and end
        // days, and gets the Volley Request back.
        return getQuotationModel().requestKlineData(stock, type, predictGridCount, gridCount, fuquan,startTradeDay, endTradeDay, new CallbackAdapter2<KlineDataSet>(purchaser));
    }


    /**
     * @param stock
     * @param start
     */
    public void requestKlineData52Week(SimpleStock stock, String start, final IUpdatable<KlineDataSet> purchaser) {
        // Preset with K-line type 52, predictGridCount 1 and gridCount 11, starting from the given
        // day.
        requestKlineData(stock, 52, 1, 11, start, purchaser);
    }

    public void requestKlineDataBy(SimpleStock stock, int klineType, String reqTime, final IUpdatable<KlineDataSet> purchaser) {
        // Same preset shape with the caller's K-line type and a grid count of 10.
        requestKlineData(stock, klineType, 1, 10, reqTime, purchaser);
    }


    public void requestTickData(SimpleStock stock, final String tradeDay, int begin, int count, IUpdatable<TickSet> purchaser) {

        QuotationModel model = getQuotationModel();
        // Type 2 is the first-page tick request. After the superclass callback handling runs, the
        // first TickSet is filtered down to ticks of the requested trade day.
        model.requestTickData(stock, 2, begin, count, tradeDay, new CallbackAdapter2<TickSet>(purchaser) {
            @Override
            protected void callbackImpl(List<TickSet> dataList, int code, String message) {
                super.callbackImpl(dataList, code, message);
                if (dataList.size() > 0) filterTickDataByTradeDay(dataList.get(0), tradeDay);
            }
        });
    }

    /**
     * @param begin
     *            从何开始获取数据。
     * @param count
     *            展示的交易数。
     */
    public void requestMoreTickData(final SimpleStock stock, final String tradeDay,  int begin, int count, final IUpdatable<TickSet> purchaser) {
        QuotationModel model = getQuotationModel();
        // Same as requestTickData but with request type 12 for loading more ticks from begin.
        model.requestTickData(stock, 12, begin, count, tradeDay, new CallbackAdapter2<TickSet>(purchaser) {
            @Override
            protected void callbackImpl(List<TickSet> dataList, int code, String message) {
                super.callbackImpl(dataList, code, message);
                if (dataList.size() > 0) filterTickDataByTradeDay(dataList.get(0), tradeDay);
            }
        });
    }


    /**
     * Keeps only ticks whose day, taken from the tick time by PointSupplement, has the same
     * millisecond value as tradeDay. Futures and Hong Kong stock index futures markets skip the
     * filter. Any exception is printed and set.ticks is left as it was, because the filtered list
     * is assigned only at the end.
     */
    private void filterTickDataByTradeDay(TickSet set, String tradeDay) {
        try {
            if (!Stocks.isFutures(set.market) && !Stocks.isHKStockIndexFutures(set.market)) {
                List<Tick> ticks = set.ticks;
                int size = ticks.size();
                ArrayList<Tick> tmp = new ArrayList<>(size);
                PointSupplement supplement = PointSupplement.getInstance();
                long tradeTime = DateTimeUtils.getTime(tradeDay);
                for (int i = 0; i < size; i++) {
                    Tick t = ticks.get(i);
                    String day = supplement.getDayByServerTime(t.time);
                    if (tradeTime == DateTimeUtils.getTime(day)) {
                        tmp.add(t);
                    }
                }
                set.ticks = tmp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestTickData(final SimpleStock stock, SymbolOCTime tradeTime, int count, final IUpdatable<TickSet> purchaser) {
        // Cached market info lets the trade day and start minute be worked out at once. Otherwise
        // market info is fetched first.
        MarketInfo marketInfo = MarketUtils.get(stock.marketId);
        if (marketInfo != null) {
            // getMinutes turns the market info and trade time into a trade day and a time value.
            // The time value is cast to int and used as the begin offset of the tick request.
            final Stocks.Result result = Stocks.getMinutes(marketInfo, tradeTime);
            requestTickData(stock, result.getTradeDay(), (int) result.getTimeValue(), count, purchaser);
        } else {
            final SymbolOCTime symbolOCTime = tradeTime;
            requestMarketInfo(stock.marketId, new UpdatableAdapter<MarketInfo>() {

                @Override
                public void onUpdateDataList(List<MarketInfo> dataList, int errorCode, String message) {
                    // Uses only the first returned MarketInfo, the same way as the cached branch.
                    MarketInfo marketInfo = dataList.get(0);
                    final Stocks.Result result = Stocks.getMinutes(marketInfo, symbolOCTime);
                    requestTickData(stock, result.getTradeDay(), (int) result.getTimeValue(), count, purchaser);
                }

                @Override
                public void onUpdateEmptyList(String message) {
                    if (purchaser != null) purchaser.onUpdateEmptyList(message);
                }

                @Override
                public void onUpdateError(int errorCode, String message) {
                    if (purchaser != null) purchaser.onUpdateError(errorCode, message);
                }
            });
        }
    }

    /**
     * Resolves timeValue to a SymbolOCTime from MarketUtils. When it is not known and timeValue is
     * positive, the trade time is fetched by id first. When timeValue is 0 or negative, the
     * possibly null trade time is passed on directly.
     */
    public void requestTickData(final SimpleStock stock, final int timeValue, final int count, IUpdatable<TickSet> purchaser) {
        SymbolOCTime tradeTime = MarketUtils.getTradeTime(timeValue);
        if (tradeTime == null && timeValue > 0) {
            requestTradeTimeById(timeValue, new UpdatableAdapter<SymbolOCTime>() {
                @Override
                public void onUpdateDataList(List<SymbolOCTime> dataList, int errorCode, String message) {
                    // The anonymous adapter overrides only the data callback, so empty and error
                    // results follow UpdatableAdapter's own handling.
                    requestTickData(stock, dataList.get(0), count, purchaser);
                }
            });
        } else {
            requestTickData(stock, tradeTime, count, purchaser);
        }
    }

    public void requestFinanceData(SimpleStock stock, IUpdatable<Finance> purchaser) {
        // Uses a raw CallbackAdapter2, so the Finance type is not checked at compile time here.
        getQuotationModel().requestFinanceData(stock, new CallbackAdapter2(purchaser));
    }

    public void requestFinanceData(List<SimpleStock> stocks, IUpdatable<Finance> purchaser) {
        getQuotationModel().requestFinanceData(stocks, new CallbackAdapter2(purchaser));
    }



    /**
     * Code and name searches send the same key as key, symbolCode and symbolName, so the two entry
     * points make identical requests.
     */
    public void requestSearchListByCode(int[] marketIdList, String key, IUpdatable<Symbol> purchaser) {
        requestSearchList(marketIdList, key, key, key, purchaser);
    }

    public void requestSearchListByName(int[] marketIdList, String key, IUpdatable<Symbol> purchaser) {
        requestSearchList(marketIdList, key, key, key, purchaser);
    }

    private void requestSearchList(int[] marketIdList, String key, String symbolCode, final String symbolName, final IUpdatable<Symbol> purchaser) {
        getQuotationModel().requestSearchList(marketIdList, key, symbolCode, symbolName, new CallbackAdapter2<Symbol>(purchaser));
    }

    public void requestAHSymbolList(IUpdatable<AHADRData> purchaser) {
        getQuotationModel().requestAHSymbolList(new CallbackAdapter2<AHADRData>(purchaser));
    }

    public void requestADRSymbolList(IUpdatable<AHADRData> purchaser) {
        getQuotationModel().requestADRSymbolList(new CallbackAdapter2<AHADRData>(purchaser));
    }

    /**
     * Each market id in blockList becomes a SimpleStock with an empty code and idtype 3, sorted on
     * field 1 with desc 0 and quotes included. A null blockList leaves parameter.stocks unset.
     */
    public void requestFirstStockSymbolList(int[] blockList, IUpdatable<Symbol> purchaser) {
        Parameter parameter = new Parameter();
        parameter.sortFieldType = 1;
        parameter.desc = 0;
        parameter.getQuote = 1;
        if (blockList != null) {
            parameter.stocks = new ArrayList<>(blockList.length);
            for (int marketId : blockList) {
                SimpleStock stock = new SimpleStock(marketId, "");
                stock.idtype = 3;
                parameter.stocks.add(stock);
            }

        }
        getQuotationModel().requestFirstStockSymbolList(parameter, new CallbackAdapter2<>(purchaser));
    }

    /**
     * Like the five-day trend flow: a missing or cached MarketInfo is refreshed first, then
     * statistics are requested for the session bounds and trade day, with 0 as the fixed second
     * argument.
     */
    public void requestDealStatisticsList(MarketInfo marketInfo, final SimpleStock stock, final IUpdatable<DealStatistics> purchaser) {
        if (marketInfo == null || marketInfo.isFromCacheFile()) {
            requestMarketInfo(stock.marketId, new IUpdatable<MarketInfo>() {
                @Override
                public void onUpdateDataList(List<MarketInfo> dataList, int code, String message) {
                    MarketInfo info = dataList.get(0);
                    final QuotationModel quotationModel = getQuotationModel();
                    // The refreshed branch reads info.day, while the else branch calls
                    // getCurrentTradeDay().
                    quotationModel.requestDealStatisticsList(stock, 0, info.getFirstOpen(), info.getLastClose(), info.day, new CallbackAdapter2<DealStatistics>(purchaser));
                }

                @Override
                public void onUpdateEmptyList(String message) {
                    if (purchaser != null) purchaser.onUpdateEmptyList(message);
                }

                @Override
                public void onUpdateError(int errorCode, String message) {
                    if (purchaser != null) purchaser.onUpdateError(errorCode, message);
                }
            });
        } else {
            final QuotationModel quotationModel = getQuotationModel();
            quotationModel.requestDealStatisticsList(stock, 0, marketInfo.getFirstOpen(), marketInfo.getLastClose(), marketInfo.getCurrentTradeDay(), new CallbackAdapter2<DealStatistics>(purchaser));
        }
    }

    public void requestWarrantSymbolList(WarrantParameter param, IUpdatable<Warrant> purchaser) {
        getQuotationModel().requestWarrantSymbolList(param, new CallbackAdapter2<Warrant>(purchaser));
    }

    public void requestBrokerList(SimpleStock stock, int count, IUpdatable<BrokerSet> purchaser) {
        // Forwards the stock and count with two fixed arguments of 1.
        getQuotationModel().requestBrokerList(stock, count, 1, 1, new CallbackAdapter2<BrokerSet>(purchaser));
    }

    public void requestOptionSymbolList(SimpleStock stock, int days, IUpdatable<Option> purchaser) {
        getQuotationModel().requestOptionSymbolList(stock, days, new CallbackAdapter2<Option>(purchaser));
    }

    /**
     * Index constituents come in two steps. First it loads up to 100 blocks of type 77. Then it
     * ranks the symbols of the first block whose name ends with the index code.
     */
    public void requestIndexStocksList(final SimpleStock indexStock, final int begin, final int count, final int orderType, final int desc, final int getQuote, int sort, final IUpdatable<Symbol> purchaser) {
        final QuotationModel model = getQuotationModel();
        model.requestBlockList(77, 0, 100, 77, sort, new CallbackAdapter2<Block>(new UpdatableAdapter<Block>() {
            @Override
            public void onUpdateDataList(List<Block> dataList, int errorCode, String message) {
                boolean hasEnd = false;
                for (Block block : dataList) {
                    if (block.name.endsWith(indexStock.code)) {
                        List<SimpleStock> stocks = new ArrayList<>(1);
                        // The matched block's id stands in as the market id, with idtype 3, and
                        // the index code is kept as the code.
                        SimpleStock stock = new SimpleStock(block.blockId, indexStock.code);
                        stock.idtype = 3;
                        stocks.add(stock);
                        Parameter param = new Parameter();
                        param.stocks = stocks;
                        param.sortFieldType = orderType;
                        param.desc = desc;
                        param.reqid = 53;
                        param.begin = begin;
                        // A count of 0 means the whole block. For example, count 0 with
                        // symbolCount 50 asks for 50 symbols, while count 20 asks for 20.
                        param.count = count == 0 ? block.symbolCount : count;
                        param.getQuote = getQuote;
                        model.requestSymbolRankingList(param, new CallbackAdapter2<Symbol>(purchaser));
                        // Marks the match and stops at the first one, so any later block with the
                        // same suffix is ignored.
                        hasEnd = true;
                        break;
                    }
                }
                // When no block name ends with the code, the purchaser gets an empty result whose
                // message quotes the code.
                if (!hasEnd) {
                    if (purchaser != null) {
                        purchaser.onUpdateEmptyList("no block end with \"" + indexStock.code + "\"");
                    }
                }
            }

            @Override
            public void onUpdateEmptyList(String message) {
                if (purchaser != null) purchaser.onUpdateEmptyList(message);
            }

            @Override
            public void onUpdateError(int errorCode, String message) {
                if (purchaser != null) purchaser.onUpdateError(errorCode, message);
            }
        }));
    }

    public void requestBlockList(int blockType, int begin, int count, int blockFlag, int sortFieldType, IUpdatable<Block> purchaser) {
        getQuotationModel().requestBlockList(blockType, begin, count, blockFlag, sortFieldType, new CallbackAdapter2<Block>(purchaser));
    }

    public void requestIndustryBlockList(IUpdatable<Block> purchaser, int sortFieldType) {
        // Preset for industry blocks: type and flag 76, starting at 0, up to 200 entries, with the
        // caller's sort field.
        requestBlockList(76, 0, 200, 76, sortFieldType, purchaser);
    }

    public void requestFuturesSubMarketList(IUpdatable<FuturesSubMarket> purchaser) {
        getQuotationModel().requestFuturesSubMarketList(new CallbackAdapter2<FuturesSubMarket>(purchaser));
    }

    public void requestHeartBeat(IUpdatable<HeartBeat> purchaser) {
        // Request id is the class's hash code, so every instance of this class sends the same
        // value within one run.
        getQuotationModel().requestHeartBeat(getClass().hashCode(), new CallbackAdapter2<HeartBeat>(purchaser));
    }

    public void requestSpreadTable(int market, IUpdatable<SpreadTable> purchaser) {
        // The same market id fills both market arguments of the spread table request.
        getQuotationModel().requestSpreadTable(market, market, new CallbackAdapter2<SpreadTable>(purchaser));
    }

    public void requestTradeTimeById(int[] timeValues, IUpdatable<SymbolOCTime> purchaser) {
        getQuotationModel().requestTradeTimeById(timeValues, new CallbackAdapter2<SymbolOCTime>(purchaser));
    }

    public void requestTradeTimeById(int timeValue, IUpdatable<SymbolOCTime> purchaser) {
        requestTradeTimeById(new int[]{timeValue}, purchaser);
    }

    public void requestSymbolOtherDetail(SimpleStock stock, IUpdatable<SymbolWarrant> purchaser) {
        List<SimpleStock> stocks = new ArrayList<>(1);
        stocks.add(stock);
        getQuotationModel().requestSymbolOtherList(stocks, new CallbackAdapter2<SymbolWarrant>(purchaser));
    }

    public void requestSymbolOtherDetail(List<SimpleStock> stockList, IUpdatable<SymbolWarrant> purchaser) {
        getQuotationModel().requestSymbolOtherList(stockList, new CallbackAdapter2<SymbolWarrant>(purchaser));
    }

    public void requestRelativeWarrantOption(String code, IUpdatable<RelativeWarrantOption> purchaser) {
        // Sends the literal strings "1" and "1" where the dated overload sends begin and end
        // dates, and an empty last argument.
        getQuotationModel().requestRelativeWarrantOption("1", "1", code, "", new CallbackAdapter2<RelativeWarrantOption>(purchaser));
    }

    public void requestRelativeWarrantOption(String code, String beginDate, String endDate, IUpdatable<RelativeWarrantOption> purchaser) {
        getQuotationModel().requestRelativeWarrantOption(beginDate, endDate, code, "", new CallbackAdapter2<RelativeWarrantOption>(purchaser));
    }

    public void requestCyvivioSelectionList(String type, int begin, int count, IUpdatable<BSSymbol> purchaser) {
        getQuotationModel().requestCyvivioSelectionList(type, begin, count, new CallbackAdapter2<BSSymbol>(purchaser));
    }

    public void requestCyvivioSelectionList(String type, int begin, int count, final boolean getQuote, final IUpdatable<Symbol> purchaser) {
        requestCyvivioSelectionList(type, begin, count, getQuote, true, purchaser);
    }

    /**
     * Loads a selection list, then fills in details and optionally finance data before answering.
     * Selection entries are copied into a Symbol list, and the detail results are merged into
     * those same objects by key. The purchaser always gets tmpList, even when the detail step
     * fails.
     */
    public void requestCyvivioSelectionList(String type, int begin, int count, final boolean getQuote, final boolean hasFinance, final IUpdatable<Symbol> purchaser) {
        final QuotationModel model = getQuotationModel();
        model.requestCyvivioSelectionList(type, begin, count, new CallbackAdapter2<BSSymbol>(new UpdatableAdapter<BSSymbol>() {
            @Override
            public void onUpdateDataList(List<BSSymbol> dataList, int errorCode, String message) {
                List<SimpleStock> stocks = new ArrayList<>(dataList.size());
                final List<Symbol> tmpList = new ArrayList<>(dataList.size());
                // BSSymbol is a subtype of Symbol, so the selection entries themselves become the
                // objects that later merges update in place.
                tmpList.addAll(dataList);
                for (Symbol symbol : tmpList) {
                    stocks.add(new SimpleStock(symbol.market, symbol.code));
                }
                // The detail lookup uses a new default presenter, so it does not use this
                // presenter's mUrl.
                final QuotationPresenter presenter = new QuotationPresenter();
                presenter.requestSymbolDetail(stocks, getQuote, new UpdatableAdapter<Symbol>() {
                    @Override
                    public void onUpdateDataList(List<Symbol> dataList, int errorCode, String message) {
                        // Indexes details by KeyMark key. Symbols with no matching key keep their
                        // selection data unchanged.
                        Map<String, ? super KeyMark> map = TransferUtils.transferListToMap(dataList);
                        for (Symbol symbol : tmpList) {
                            Symbol temp = (Symbol) map.get(symbol.getKey());
                            if (temp != null) {
                                symbol.copy(temp);
                            }
                        }
                        if (hasFinance) {
                            presenter.requestFinanceData(stocks, handleFinanceList(tmpList, purchaser, message));
                        } else if (purchaser != null) {
                            purchaser.onUpdateDataList(tmpList, errorCode, message);
                        }
                    }

                    @Override
                    public void onUpdateEmptyList(String message) {
                        // An empty detail result is turned into error -2020. That error still
                        // sends the un-enriched tmpList to the purchaser as data.
                        onUpdateError(-2020, message);
                    }

                    @Override
                    public void onUpdateError(int errorCode, String message) {
                        if (purchaser != null)
                            purchaser.onUpdateDataList(tmpList, errorCode, message);
                    }
                });
            }

            @Override
            public void onUpdateEmptyList(String message) {
                if (purchaser != null) purchaser.onUpdateEmptyList(message);
            }

            @Override
            public void onUpdateError(int errorCode, String message) {
                if (purchaser != null) purchaser.onUpdateError(errorCode, message);
            }
        }));
    }


    /**
     * The finance result is merged into the same Symbol objects by key. The purchaser then gets
     * code 0 with the message from the detail step, not the finance message. An empty or failed
     * finance result sends only empty or error, without tmpList.
     */
    private IUpdatable<Finance> handleFinanceList(final List<Symbol> tmpList, final IUpdatable<Symbol> purchaser, final String message) {
        return new UpdatableAdapter<Finance>() {
            @Override
            public void onUpdateDataList(List<Finance> dataList, int errorCode, String msg) {
                Map<String, ? super KeyMark> map = TransferUtils.transferListToMap(dataList);
                for (Symbol symbol : tmpList) {
                    Finance temp = (Finance) map.get(symbol.getKey());
                    if (temp != null) {
                        symbol.copy(temp);
                    }
                }
                if(purchaser != null) {
                    purchaser.onUpdateDataList(tmpList, 0, message);
                }
            }

            @Override
            public void onUpdateEmptyList(String message) {
                if (purchaser != null) {
                    purchaser.onUpdateEmptyList(message);
                }
            }

            @Override
            public void onUpdateError(int errorCode, String message) {
                if (purchaser != null) {
                    purchaser.onUpdateError(errorCode, message);
                }
            }
        };
    }

    public void requestCyvivioSelectionTitleList(int type, IUpdatable<BSTitle> purchaser) {
        getQuotationModel().requestCyvivioSelectionTitleList(type, new CallbackAdapter2<BSTitle>(purchaser));
    }

    public void requestOptionGroup(IUpdatable<OptionGroup> purchaser) {
        // Built with the default constructor, so these option requests ignore mUrl.
        QuotationModel model = new QuotationModel();
        model.requestOptionGroup(new CallbackAdapter2<OptionGroup>(purchaser));
    }

    public void requestOptionGroupSymbolList(String optionGroup, int days, IUpdatable<Option> purchaser) {
        QuotationModel model = new QuotationModel();
        model.requestOptionGroupSymbolList(optionGroup, days, new CallbackAdapter2<Option>(purchaser));
    }

    public void requestRelativeSymbolList(SimpleStock stock, int sortType, IUpdatable<OtherStock> purchaser) {
        List<SimpleStock> list = new ArrayList<>(1);
        list.add(stock);
        requestRelativeSymbolList(list, sortType, purchaser);
    }

    private void requestRelativeSymbolList(List<SimpleStock> list, int sortType, IUpdatable<OtherStock> purchaser) {
        QuotationModel model = new QuotationModel();
        model.requestRelativeSymbolList(list, sortType, new CallbackAdapter2<OtherStock>(purchaser));
    }

    public void requestRelativeSymbolForFutures(SimpleStock stock, final IUpdatable<RelativeWarrantOption> purchaser) {
        List<SimpleStock> list = new ArrayList<>(1);
        list.add(stock);
        // Sort type 1 is fixed. Each related stock whose market is 2015, 2006 or 2010 adds one to
        // both actionCount and validCount of a single "Futures" summary.
        requestRelativeSymbolList(list, 1, new UpdatableAdapter<OtherStock>() {
            @Override
            public void onUpdateDataList(List<OtherStock> dataList, int errorCode, String message) {
                RelativeWarrantOption option = new RelativeWarrantOption("Futures");
                for (OtherStock s : dataList) {
                    if (s.market == 2015 || s.market == 2006 || s.market == 2010) {
                        option.actionCount++;
                        option.validCount++;
                    }
                }
                if (purchaser != null) {
                    List<RelativeWarrantOption> list = new ArrayList<>(1);
                    list.add(option);
                    purchaser.onUpdateDataList(list, 0, message);
                }
                // The summary goes to the purchaser with code 0 first, and only then does
                // UpdatableAdapter's own data handling run.
                super.onUpdateDataList(dataList, errorCode, message);
            }

            @Override
            public void onUpdateEmptyList(String message) {
                if (purchaser != null) purchaser.onUpdateEmptyList(message);
            }

            @Override
            public void onUpdateError(int errorCode, String message) {
                if (purchaser != null) purchaser.onUpdateError(errorCode, message);
            }
        });
    }

    /**
     * description：根据衍生品获取正股。
     */
    public void requestSourceStockByDerivative(SimpleStock stock, IUpdatable<OtherStock> purchaser) {
        // Built with the default QuotationModel, like the option group requests.
        QuotationModel model = new QuotationModel();
        model.requestSourceStockByDerivative(stock, new CallbackAdapter2<OtherStock>(purchaser));
    }

    /**
     * Serves market info from the MarketUtils cache for this context when it has it. Otherwise it
     * asks the network without changing the URL. A fetch that fails or comes back empty calls
     * nextStep with null info and the original code and message.
     */
    public void requestMarketInfo(final Context context, final int marketId, final Callback<MarketInfo> callback) {
        MarketInfo marketInfo = MarketUtils.get(context, marketId);
        if (marketInfo != null) {
            callback.nextStep(marketInfo, 0, "");
        } else {
            QuotationModel model = getQuotationModel();
            model.requestMarketInfoWithoutUrlChanged(new int[]{marketId}, new CallbackAdapter<MarketInfo>() {
                @Override
                public void callback(List<MarketInfo> dataList, int code, String message) {
                    if (dataList.size() > 0 && code == 0) {
                        MarketInfo info = dataList.get(0);
                        if (callback != null) callback.nextStep(info, code, message);
                    } else {
                        if (callback != null) callback.nextStep(null, code, message);
                    }
                }
            });
        }
    }
}
