/*
 * Loads and keeps the chart data for one stock: the one-day and five-day trend lines, and K-line
 * candles for one of several periods. The data comes through QuotationPresenter, and the results
 * go to an OnChartDataUpdateListener that must be set before any fetch. Candles live in one list
 * guarded by a static ReentrantLock. Indicator work and push updates run as messages on a private
 * HandlerThread, and the listener's K-line calls are posted back to the main looper. currentFetch
 * records which tab is active, so a trend response that arrives after a tab switch is dropped.
 * Pushed quotes either update the last candle or append a new one, using the time bucketing in
 * CalculateKlinePushTime.
 */
package com.cyvivio.app.main.market.chart.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cyvivio.R;
import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.index.ICandleLineConnector;
import com.cyvivio.app.main.index.IndexCacheUtils;
import com.cyvivio.app.main.market.chart.entity.CandleLineSet;
import com.cyvivio.app.main.market.chart.entity.IndexResult;
import com.cyvivio.app.main.market.chart.entity.KParameter;
import com.cyvivio.app.main.market.chart.entity.StockChartBean;
import com.cyvivio.app.main.market.chart.helper.TrendHelper;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.utils.ComputeIndexRequestWrapper;
import com.cyvivio.app.main.market.chart.utils.IndexMathTool;
import com.cyvivio.app.main.market.chart.utils.KlineType;
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;
import com.cyvivio.app.main.market.chart.widget.chartview.MacdHistogram;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.PointSupplement;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.IOCTime;
import com.cyvivio.app.main.market.quotation.entity.ITradeTime;
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;
import com.cyvivio.app.main.market.quotation.entity.TrendData;
import com.cyvivio.app.main.market.quotation.entity.TrendDataSet;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.BroadcastRegister;
import com.cyvivio.common.Constant;
import com.cyvivio.common.SubscribeUtils;
import com.cyvivio.common.ThemeUtil;
import com.velvono.common.Callback;
import com.velvono.common.IUpdatable;
import com.velvono.common.KeyMark;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.ListUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.ThreadUtils;

import hk.android.volley.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 股票分时、K线数据请求和数据分析和主副图更新的辅助管理类
 */
public class StockBigChartManager implements ICandleLineConnector {
    private static final String TAG = "StockBigChartManager";
    /**
     * Values stored in currentFetch. Only the one-day and five-day values are ever compared, to
     * drop late trend responses and to answer getTimeSharingByIndex; the K-line values are only
     * assigned.
     */
    private static final int FETCH_ONE_DAY_QUOTATION = 1;
    private static final int FETCH_FIVE_DAY_QUOTATION = 2;
    private static final int FETCH_K_DAY_QUOTATION = 3;
    private static final int FETCH_K_WEEK_QUOTATION = 4;
    private static final int FETCH_K_MONTH_QUOTATION = 5;
    private static final int FETCH_K_1M_QUOTATION = 17;
    private static final int FETCH_K_5M_QUOTATION = 18;
    private static final int FETCH_K_15M_QUOTATION = 19;
    private static final int FETCH_K_30M_QUOTATION = 20;
    private static final int FETCH_K_60M_QUOTATION = 21;
    private static final int FETCH_K_120M_QUOTATION = 22;
    private static final int FETCH_K_3M_QUOTATION = 22;
    
    /**
     * KDJ, MACD and RSI pass their code straight to onSuccess. The indicators routed through
     * fetchOtherIndex use their code only in a log line, because onSuccess gets the code returned
     * by the computation callback.
     */
    private static final int INDEX_CODE_QSZX = 10;    //趋势柱线
    private static final int INDEX_CODE_VOL = 2;      //成交量
    private static final int INDEX_CODE_KDJ = 4;      //KDJ
    private static final int INDEX_CODE_MACD = 3;       //MACD
    private static final int INDEX_CODE_RSI = 5;        //RSI
    private static final int INDEX_CODE_SXCJ = 6;    //三线出击
    private static final int INDEX_CODE_ZLXC = 7;      //主力吸筹
    private static final int INDEX_CODE_ZLCH = 8;     //主力出货
    private static final int INDEX_CODE_ZJTJ = 9;     //庄家抬轿
    private static final int INDEX_CODE_KD = 11;       //KD
    private static final int INDEX_CODE_ASI = 12;       //ASI
    private static final int INDEX_CODE_PSY = 13;       //PSY
    private static final int INDEX_CODE_CR = 14;       //CR
    private static final int INDEX_CODE_VR = 15;       //VR
    private static final int INDEX_CODE_BRAR = 16;       //BRAR
    private static final int INDEX_CODE_OTHERS = 17;       //其他指标
    /**
     * Map keys of the result of getKScale; the list under the right key is always left empty.
     */
    public static final String KEY_LEFT_SCALE = "leftscale";
    public static final String KEY_RIGHT_SCALE ="rightscale";

    protected Context mContext;
    /**
     * Working copy of the last K-line request parameters. fetchKQuotation copies each request into
     * it; load-more, pushes and main-indicator changes read it or change it. It is null until the
     * first K-line fetch.
     */
    private KParameter mParameter;

    /**
     * Guards the oneDay and fiveDay sets between the network callbacks that refill them and
     * getTimeSharingByIndex, which reads them.
     */
    private static final Object syncObject = new Object();
    /**
     * Because the lock is static, one lock orders candle-list access across every instance of this
     * class.
     */
    private static final ReentrantLock mLock = new ReentrantLock();

    private final StockChartBean<TrendData> oneDay;   // 分时数据
    private final StockChartBean<TrendData> fiveDay;   // 五日分时数据

    /**
     * Candles ordered oldest first: load-more inserts older candles at index 0, and pushes update
     * or append at the tail. Readers outside the lock should take a copy through
     * getCandleLineBeanList.
     */
    private CopyOnWriteArrayList<CandleLine.CandleLineBean> candleLineBeanList;
    private final int marketId;
    private final String code;
    private final int tradeTimeId;
    /**
     * Null until setOnDataUpdateListener. Most notify helpers call it inside try/catch, so a
     * missing listener only prints an exception; updateOtherIndex checks for null instead.
     */
    private OnChartDataUpdateListener mOnDataUpdateListener = null;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The last trend or K-line request, so that a new fetch can cancel it; the five-day request is
     * not stored here.
     */
    private Request mChartRequest;
    /**
     * -1 means nothing has been fetched yet, so getTimeSharingByIndex returns null.
     */
    private int currentFetch = -1;

    /**
     * Reused for every MACD result: they are cleared and refilled in place, and these same list
     * objects go to the listener. A listener that keeps them sees them change on the next MACD
     * computation.
     */
    private final List<String> dea = new ArrayList<>();
    private final List<String> dif = new ArrayList<>();
    private final List<MacdHistogram.MacdBean> macd = new ArrayList<>();

    /**
     * Period code given to ComputeIndexRequestWrapper and KlineType.getKlineTypeByIndex. Each
     * fetchK*Quotation method sets it, and it defaults to the value that the day fetch sets.
     */
    private int mIndexKlineType = 7;
    private CalculateKlinePushTime mCalculateKlinePushTime;

    /**
     * Message kinds handled by the worker handler: push refresh, post-fetch K-line analysis and a
     * main-indicator change.
     */
    private static final int WHAT_UPDATE_PUSH = 100;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * When set, it supplies the indicator lists that are checked right now; getNewSkillListBy lets
     * these override the lists stored in a KParameter.
     */
    private IGetCheckedIndexCallback mIGetCheckedIndexCallback;
    private static final int WHAT_UPDATE_KLINE = 101;
    private static final int WHAT_FETCH_MAIN_SKILL = 102;
    /**
     * Set true when a one-day or five-day trend request ends, on success, error or the
     * no-permission path, and reset to false when a fetch starts; the trend-request error
     * callbacks of this class set it without exception. It stays false if loading the trading
     * hours fails.
     */
    private boolean finishRequestOneDayQuotation = false;
    /**
     * Local broadcast registration for the index-parameter action; callers reach it through
     * getRegister.
     */
    private final BroadcastRegister mRegister;
    private IGetPagerData mIGetPageDataListener;

    /**
     * Registers the local receiver and starts the worker thread at once, so handler is usable as
     * soon as the object exists.
     */
    public StockBigChartManager(Context context, int market, String code, int mTradeId){
        this.mContext = context;
        this.marketId = market;
        this.code = code;
        this.tradeTimeId = mTradeId;
        this.oneDay = new StockChartBean<>();
        this.fiveDay = new StockChartBean<>();
        this.candleLineBeanList = new CopyOnWriteArrayList<>();
        this.mCalculateKlinePushTime = new CalculateKlinePushTime();
        this.mRegister=BroadcastRegister.registerLocal(context, (context1, intent) -> {
            onReceive(intent);
        }, new String[]{"broadcast.action.CHANGE_INDEX_PARAM_FROM_KLINE"});
        createHandlerThread();
    }

    /**
     * 创建子线程处理K线图更新逻辑任务
     */
    private void createHandlerThread() {
        // HandlerThread reports a thread id of -1 before it starts and after its loop ends, so a
        // thread that has quit is replaced with a fresh one.
        if(handlerThread == null || handlerThread.getThreadId() == -1) {
            handlerThread = new HandlerThread("Pushing");
            handlerThread.start();
            // Returning true marks a message as handled here; any other what value falls through
            // to false.
            handler = new Handler(handlerThread.getLooper(), msg -> {
                if (msg.what == WHAT_UPDATE_PUSH) {
                    HandlerCell hc = (HandlerCell) msg.obj;
                    doPush(hc.candleList, hc.kp, hc.isFirst);
                    return true;
                }

                if(msg.what == WHAT_FETCH_MAIN_SKILL) {
                    // Clears the main-indicator flag raised by fetchMainSkillIndexInThread before
                    // recomputing the indicator on this thread.
                    Constant.setUpdateMainSkill(false);
                    HandlerCell hc = (HandlerCell) msg.obj;
                    fetchMainSkillIndex(hc.mainSkill, hc.mainSkillList, hc.isRemove);
                    return true;
                }

                if(msg.what == WHAT_UPDATE_KLINE) {
                    KlineCell kc = (KlineCell) msg.obj;
                    updateKlineResult(kc);
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * 取消行情请求
     * @param needClear 是否清除K线数据
     */
    private void cancelKlineRequest(boolean needClear) {
        if(this.mChartRequest != null) {
            this.mChartRequest.cancel();
        }

        if(needClear) {
            //清除K线历史分析的数据
            this.clearData();
        }

        cleanHandleThreadQueue();
        this.finishRequestOneDayQuotation = false;
    }

    /**
     * 分时
     */
    public void fetchOneDayQuotation(){
        if(mChartRequest != null) {
            mChartRequest.cancel();
        }

        // Setting the tag before the new request starts makes any five-day callback still in
        // flight see a mismatch and return without touching the chart.
        this.currentFetch = FETCH_ONE_DAY_QUOTATION;
        this.finishRequestOneDayQuotation = false;
        cleanHandleThreadQueue();

        clearData();

        fetchTradeTimeAndMarketInfoAndOneDayQuotation();
    }

    /**
     * 获取股票的交易时间及分时信息
     */
    private void fetchTradeTimeAndMarketInfoAndOneDayQuotation() {

        // The trading hours come first. A positive tradeTimeId uses MarketUtils.getTradeTime and
        // requests the hours when that returns null; otherwise only the market's own hours are
        // used.
        ThreadUtils.requestSync(() -> {
            QuotationPresenter quotationPresenter = new QuotationPresenter();

            if(tradeTimeId > 0) {
                SymbolOCTime symbolOCTime = MarketUtils.getTradeTime(tradeTimeId);
                if(symbolOCTime == null) {
                    quotationPresenter.requestTradeTimeById(tradeTimeId, new IUpdatable<SymbolOCTime>() {
                        @Override
                        public void onUpdateDataList(List<SymbolOCTime> list, int i, String s) {
                            // On an empty or failed hours request the chain only logs, so no trend
                            // data is shown and finishRequestOneDayQuotation stays false.
                            SymbolOCTime symbolOCTime = list.get(0);
                            if(symbolOCTime != null) {
                                fetchMarketAndFetchOneDayQuotation(symbolOCTime);
                            }
                        }

                        @Override
                        public void onUpdateEmptyList(String s) {
                            LogUtils.DEBUG.e("StockBigChartManager", "请求市场交易时间为空值[" + s + "]");
                        }

                        @Override
                        public void onUpdateError(int i, String s) {
                            LogUtils.DEBUG.e("StockBigChartManager", "请求市场交易时间错误[" + i + ", " + s + "]");
                        }
                    });
                } else {
                    fetchMarketAndFetchOneDayQuotation(symbolOCTime);
                }
            } else {
                fetchMarketAndFetchOneDayQuotation(null);
            }
        });
    }

    /**
     * 获取股票市场信息，再发起股票行情拉取操作
     * @param symbolOCTime 股票的交易时间
     */
    final void fetchMarketAndFetchOneDayQuotation(SymbolOCTime symbolOCTime) {
        QuotationPresenter quotationPresenter = new QuotationPresenter();

        MarketInfo marketInfo = MarketUtils.get(marketId);
        if(marketInfo == null || marketInfo.isFromCacheFile()){
            quotationPresenter.requestMarketInfo(marketId, new UpdatableAdapter<MarketInfo>() {
                @Override
                public void onUpdateDataList(List<MarketInfo> list, int i, String s) {
                    MarketInfo marketInfo = list.get(0);
                    fetchOneDayQuotation(quotationPresenter, marketInfo, symbolOCTime);
                }

                @Override
                public void onUpdateEmptyList(String s) {
                    notifyRequestFailed(-4, s, null);
                }

                @Override
                public void onUpdateError(int i, String s) {
                    notifyRequestFailed(-3, s, null);
                }
            });
        } else {
            fetchOneDayQuotation(quotationPresenter, marketInfo, symbolOCTime);
        }
    }
    
    /**
     * 获取其他指标的数据
     * @param other 指标名称
     */
    public void fetchOtherQuotation(String other) {
        // Does nothing without candles; otherwise it recomputes the named indicator over a copy of
        // all candles, with addIndex 0 and isFirst true.
        if(!hasKlineData()) {
            return;
        }

        List<CandleLine.CandleLineBean> candles = this.getCandleLineBeanList();
        fetchOtherIndex(candles, other, INDEX_CODE_OTHERS, other, 0, true);
    }

    /**
     * 获取VOL指标的行情
     */
    public void fetchVOLQuotation() {
        if(!hasKlineData()) {
            return;
        }

        List<CandleLine.CandleLineBean> candles = this.getCandleLineBeanList();
        fetchVOLQuotation(candles, 0, true);
    }

    /**
     * 获取VOL指标的行情
     * @param list K线数据列表
     * @param addIndex 指标数据增加的索引
     */
    private void fetchVOLQuotation(List<CandleLine.CandleLineBean> list, int addIndex, boolean isFirst) {
        // Volume goes through the generic indicator path under the name 成交量, which is also the key
        // passed to onSuccess.
        fetchOtherIndex(list, "成交量", INDEX_CODE_VOL, "成交量", addIndex, isFirst);
    }

    /**
     * 获取KDJ指标的行情
     */
    public void fetchKDJQuotation(boolean isFirst) {
        if(hasKlineData()) {
            List<CandleLine.CandleLineBean> candles = this.getCandleLineBeanList();
            fetchKDJQuotation(candles, 0, isFirst);
        }
    }
    
    /**
     * 获取KDJ指标的行情
     * @param list K线数据列表
     * @param addIndex 指标数据增加的索引
     */
    @SuppressWarnings("unchecked")
    private void fetchKDJQuotation(List<CandleLine.CandleLineBean> list, int addIndex, boolean isFirst) {
        // Result rows 0, 1 and 2 are taken as K, D and J, all with the length of row 0.
        try {
            ComputeIndexRequestWrapper computeIndexRequest =
                    new ComputeIndexRequestWrapper(list, "KDJ", mIndexKlineType);

            computeIndexRequest.computeTechIndex(getFinance(), (data, code, message) -> {
                double[][] resultsKDJ = data.results;
                int size = resultsKDJ[0].length;
                List<String> k = new ArrayList<>(size);
                List<String> d = new ArrayList<>(size);
                List<String> kdj = new ArrayList<>(size);

                for (int i = 0; i < size; i++) {
                    // Each row value above 100000 is replaced by the previous point's value, or by
                    // 0 at the first point. For example, a K row of 50, 200000, 60 becomes 50, 50,
                    // 60, and the values are sent as strings such as "50.0".
                    if (i == 0 && resultsKDJ[0][i] > 100000) {
                        resultsKDJ[0][i] = 0;
                    } else if (i > 0 && resultsKDJ[0][i] > 100000) {
                        resultsKDJ[0][i] = resultsKDJ[0][i - 1];
                    }

                    if (i == 0 && resultsKDJ[1][i] > 100000) {
                        resultsKDJ[1][i] = 0;
                    } else if (i > 0 && resultsKDJ[1][i] > 100000) {
                        resultsKDJ[1][i] = resultsKDJ[1][i - 1];
                    }

                    if (i == 0 && resultsKDJ[2][i] > 100000) {
                        resultsKDJ[2][i] = 0;
                    } else if (i > 0 && resultsKDJ[2][i] > 100000) {
                        resultsKDJ[2][i] = resultsKDJ[2][i - 1];
                    }

                    k.add(resultsKDJ[0][i] + "");
                    d.add(resultsKDJ[1][i] + "");
                    kdj.add(resultsKDJ[2][i] + "");
                }

                notifyRequestSuccess(INDEX_CODE_KDJ, "KDJ");
                updateKDJData(k, d, kdj, addIndex, isFirst);
            });
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "处理KDJ指标异常：" + e.toString(), e);
            updateKDJData(new ArrayList<>(0),
                    new ArrayList<>(0),
                    new ArrayList<>(0),
                    addIndex, isFirst);
        }
    }
    
    /**
     * 获取MACD指标的行情
     */
    public void fetchMACDQuotation(boolean isFirst) {
        if(hasKlineData()) {
            List<CandleLine.CandleLineBean> candles = this.getCandleLineBeanList();
            fetchMACDQuotation(candles, 0, isFirst);
        }
    }

    /**
     * 获取MACD指标的行情
     * @param list K线数据列表
     * @param addIndex 指标数据增加的索引
     */
    @SuppressWarnings("unchecked")
    private void fetchMACDQuotation(List<CandleLine.CandleLineBean> list, int addIndex, boolean isFirst) {
        // An empty candle list returns with no listener call at all, so the MACD pane keeps its
        // earlier data.
        if(list == null || list.size() == 0) return;
        try {
            ComputeIndexRequestWrapper computeIndexRequest =
                    new ComputeIndexRequestWrapper(list, "MACD", mIndexKlineType);

            computeIndexRequest.computeTechIndex(getFinance(), (data, code, message) -> {
                double[][] resultsMACD = data.results;
                // The shared field lists are emptied first. Row 0 refills dif, row 1 refills dea,
                // and row 2 becomes the histogram beans, with the same 100000 replacement rule as
                // KDJ.
                dea.clear();
                dif.clear();
                macd.clear();

                for (int i = 0; i < resultsMACD[0].length; i++) {
                    if (i == 0 && resultsMACD[0][i] > 100000) {
                        resultsMACD[0][i] = 0;
                    } else if (i > 0 && resultsMACD[0][i] > 100000) {
                        resultsMACD[0][i] = resultsMACD[0][i - 1];
                    }

                    if (i == 0 && resultsMACD[1][i] > 100000) {
                        resultsMACD[1][i] = 0;
                    } else if (i > 0 && resultsMACD[1][i] > 100000) {
                        resultsMACD[1][i] = resultsMACD[1][i - 1];
                    }

                    if (i == 0 && resultsMACD[2][i] > 100000) {
                        resultsMACD[2][i] = 0;
                    } else if (i > 0 && resultsMACD[2][i] > 100000) {
                        resultsMACD[2][i] = resultsMACD[2][i - 1];
                    }

                    dif.add(resultsMACD[0][i] + "");
                    dea.add(resultsMACD[1][i] + "");
                    MacdHistogram.MacdBean bean = new MacdHistogram.MacdBean((float) resultsMACD[2][i]);
                    macd.add(bean);
                }

                notifyRequestSuccess(INDEX_CODE_MACD, "MACD");
                updateMACDData(dif, dea, macd, addIndex, isFirst);
            });
        } catch (Exception e) {
            // On an exception the shared lists are sent as they stand at that moment.
            LogUtils.DEBUG.e(TAG, "解析MACD指标异常。", e);
            updateMACDData(dif, dea, macd, addIndex, isFirst);
        }
    }

    /**
     * 获取RSI指标的行情
     */
    public void fetchRSIQuotation(boolean isFirst) {
        if(hasKlineData()) {
            List<CandleLine.CandleLineBean> candles = this.getCandleLineBeanList();
            fetchRSIQuotation(candles, 0, isFirst);
        }
    }

    /**
     * 获取RSI指标的行情
     * @param list K线数据列表
     * @param addIndex 指标数据增加的索引
     */
    private void fetchRSIQuotation(List<CandleLine.CandleLineBean> list, int addIndex, boolean isFirst) {
        try {
            ComputeIndexRequestWrapper computeIndexRequest =
                    new ComputeIndexRequestWrapper(list, "RSI", mIndexKlineType);
            computeIndexRequest.computeTechIndex(getFinance(), (data, code, message) -> {
                List<String> rsi1 = new ArrayList<>();
                List<String> rsi2 = new ArrayList<>();
                List<String> rsi3 = new ArrayList<>();

                // A missing or empty result only logs, so neither onSuccess nor updateRSIData is
                // called and the RSI pane keeps its earlier data.
                double[][] resultsRSI = data.results;
                if(resultsRSI == null || resultsRSI.length == 0
                        || resultsRSI[0] == null || resultsRSI[0].length <= 0){
                    LogUtils.DEBUG.d(TAG, "RSI 指标没有数据");
                    return;
                }

                for (int i = 0; i < resultsRSI[0].length; i++) {

                    if (i == 0 && resultsRSI[0][i] > 100000) {
                        resultsRSI[0][i] = 0;
                    } else if (i > 0 && resultsRSI[0][i] > 100000) {
                        resultsRSI[0][i] = resultsRSI[0][i - 1];
                    }
                    rsi1.add(resultsRSI[0][i] + "");


                    if (i == 0 && resultsRSI[1][i] > 100000) {
                        resultsRSI[1][i] = 0;
                    } else if (i > 0 && resultsRSI[1][i] > 100000) {
                        resultsRSI[1][i] = resultsRSI[1][i - 1];
                    }
                    rsi2.add(resultsRSI[1][i] + "");

                    if (i == 0 && resultsRSI[2][i] > 100000) {
                        resultsRSI[2][i] = 0;
                    } else if (i > 0 && resultsRSI[2][i] > 100000) {
                        resultsRSI[2][i] = resultsRSI[2][i - 1];
                    }
                    rsi3.add(resultsRSI[2][i] + "");
                }
                notifyRequestSuccess(INDEX_CODE_RSI, "RSI");
                updateRSIData(rsi1, rsi2, rsi3, addIndex, isFirst);
            });
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "处理RSI指标异常：" + e.toString(), e);
            updateRSIData(new ArrayList<>(0),
                    new ArrayList<>(0),
                    new ArrayList<>(0),
                    addIndex, isFirst);
        }
    }

    /**
     * 加载更多K线数据
     */
    public void fetchKQuotationMore(int drawCandleIndex, int currentCandleCount,
                                    String indexType, String mainIndexType,
                                    List<String> subSkillList) {
        KParameter kp = new KParameter();
        kp.copy(mParameter);

        try {
            // The oldest candle is read under the lock, because a push or a clear could change the
            // list at the same moment.
            mLock.lock();
            String finallyTime;
            if(candleLineBeanList != null && candleLineBeanList.size() > 0){
                CandleLine.CandleLineBean lineBean = candleLineBeanList.get(0);
                finallyTime = lineBean.getTime();
            }else{
                finallyTime = ChartUtils.getLocalTime();
            }
            kp.beginTime = finallyTime;
        } finally {
            mLock.unlock();
        }

        // Every path through the K-line callback ends in doReceiveKlinePushing, which turns push
        // reception back on.
        Constant.doNotReceiveKlinePushing(true);
        kp.isFirst = false;
        kp.drawCandleIndex = drawCandleIndex;
        kp.screenCount = currentCandleCount;
        kp.skill = indexType;
        kp.mainSkill = mainIndexType;
        kp.subSkillList = subSkillList;
        fetchKQuotation(kp);
    }

    /**
     * 获取K线日K线行情
     */
    public void fetchKDayQuotation(KParameter kp) {
        // Each period method sets the period code used for indicator computation and the
        // currentFetch tag, and then makes the same request through fetchKQuotation.
        mIndexKlineType = 7;
        currentFetch = FETCH_K_DAY_QUOTATION;
        fetchKQuotation(kp);
    }

    /**
     * 获取K线周K线行情
     */
    public void fetchKWeekQuotation(KParameter kp) {
        mIndexKlineType = 8;
        currentFetch = FETCH_K_WEEK_QUOTATION;
        fetchKQuotation(kp);
    }

    /**
     * 获取月K线
     */
    public void fetchKMonthQuotation(KParameter kp) {
        mIndexKlineType = 9;
        currentFetch = FETCH_K_MONTH_QUOTATION;
        fetchKQuotation(kp);
    }

    /**
     * 获取K线1分钟K线行情
     */
    public void fetchK1MQuotation(KParameter kp) {
        mIndexKlineType = 1;
        currentFetch = FETCH_K_1M_QUOTATION;
        fetchKQuotation(kp);
    }

    /**
     * 获取K线3分钟K线行情
     */
    public void fetchK3MQuotation(KParameter kp) {
        mIndexKlineType = 4;
        currentFetch = FETCH_K_3M_QUOTATION;
        fetchKQuotation(kp);
    }

    /**
     * 获取K线5分钟K线行情
     */
    public void fetchK5MQuotation(KParameter kp) {
        mIndexKlineType = 2;
        currentFetch = FETCH_K_5M_QUOTATION;
        fetchKQuotation(kp);
    }

    /**
     * 获取K线15分钟K线行情
     */
    public void fetchK15MQuotation(KParameter kp) {
        mIndexKlineType = 5;
        currentFetch = FETCH_K_15M_QUOTATION;
        fetchKQuotation(kp);
    }

    /**
     * 获取K线30分钟K线行情
     */
    public void fetchK30MQuotation(KParameter kp) {
        mIndexKlineType = 6;
        currentFetch = FETCH_K_30M_QUOTATION;
        fetchKQuotation(kp);
    }

    /**
     * 获取K线60分钟K线行情
     */
    public void fetchK60MQuotation(KParameter kp) {
        mIndexKlineType = 3;
        currentFetch = FETCH_K_60M_QUOTATION;
        fetchKQuotation(kp);
    }

    /**
     * 获取K线120分钟K线行情
     */
    public void fetchK120MQuotation(KParameter kp) {
        mIndexKlineType = 10;
        currentFetch = FETCH_K_120M_QUOTATION;
        fetchKQuotation(kp);
    }

    /**
     * 发起网络请求拉取K线数据
     * @param kp K线数据拉取的参数
     */
    private void fetchKQuotation(KParameter kp){
        // mParameter is created on first use and then overwritten with kp, so later pushes and
        // indicator changes use these parameters.
        if(mParameter == null) {
            mParameter = new KParameter();
        }
        mParameter.copy(kp);
        this.cancelKlineRequest(kp.isFirst);

        QuotationPresenter presenter = new QuotationPresenter();
        SimpleStock simpleStock = new SimpleStock(marketId, code);
        IUpdatable<KlineDataSet> updatable = createUpdatableForKline(kp);

        // Without quote permission no request is made. The callback is fed at once with a data set
        // holding one blank candle; since that list is not empty, it goes through normal analysis
        // and draws a single blank candle.
        if(SubscribeUtils.needQuote(mContext, marketId)) {
            // The request handle is stored inside the lambda, so cancellation only reaches it
            // after this assignment has run.
            ThreadUtils.requestSync(() -> {
                mChartRequest = presenter.requestKlineData(simpleStock,
                        kp.count, kp.weight,
                        kp.klineType, kp.timeType,
                        kp.beginTime, kp.endTime,
                        updatable);
            });
        } else {
            //视为K线无数据
            updatable.onUpdateDataList(createEmptyKlineData(null), 0, "empty data");
            StatisticsPresenter.statisticsMessage(mContext, "当前用户没有数据权限，K线展示为空[" + simpleStock + "]");
        }
    }

    /**
     * 创建空的K线数据
     * @param dataSet 原来的K线数据集合对象
     * @return 只有一条K线数据的数据集合对象
     */
    private List<KlineDataSet> createEmptyKlineData(KlineDataSet dataSet) {
        // Reuses the given set and overwrites its klines, or builds a new set for this stock.
        // Either way the result holds exactly one default-constructed candle.
        if(dataSet == null) {
            dataSet = new KlineDataSet();
            dataSet.market = this.marketId;
            dataSet.code = this.code;
        }
        dataSet.klines = new ArrayList<>(1);
        dataSet.klines.add(new CandleLine.CandleLineBean());
        List<KlineDataSet> resultList = new ArrayList<>(1);
        resultList.add(dataSet);
        return resultList;
    }

    /**
     * 创建K线数据的回调对象
     * @param kp 拉取K线数据的参数
     * @return 接收K线网络请求切换线程后回调的接口
     */
    private IUpdatable<KlineDataSet> createUpdatableForKline(final KParameter kp) {
        // A callback in kp takes over the result; fetchKlineDataTwice uses this to chain two
        // requests. Otherwise the candles are analysed here. Every branch, including the exception
        // branch, ends by turning push reception back on.
        return new IUpdatable<KlineDataSet>() {
            @Override
            public void onUpdateDataList(List<KlineDataSet> list, int code, String message) {
                try {
                    KlineDataSet set = list.get(0);
                    if (set.klines != null && set.klines.size() != 0) {
                        if(kp.callback != null) {
                            kp.callback.notifyRequestSuccess(set);
                            doReceiveKlinePushing();
                        } else {
                            //分析K线数据
                            cleanHandleThreadQueue();
                            analysisKlineResult(set.klines, kp);
                            notifyRequestSuccess(1, "Kline");
                            doReceiveKlinePushing();
                        }
                    } else {
                        // The no-data text is picked by ThemeUtil.isTW, choosing between the two
                        // forms of the same message.
                        String empty = (ThemeUtil.isTW(mContext))
                                ? "暫無數據"
                                : "暂无数据";

                        if(kp.callback != null) {
                            kp.callback.notifyRequestFailed(2018, empty);
                        } else {
                            // emptyKline calls back into this same callback with one blank candle,
                            // so the chart draws blank before onFailed is reported.
                            emptyKline(this, set, code, empty);
                        }
                        doReceiveKlinePushing();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emptyKline(this, null, 0, e.getMessage());
                    doReceiveKlinePushing();
                }
            }

            @Override
            public void onUpdateEmptyList(String error) {
                try {
                    if (kp.callback != null) {
                        kp.callback.notifyRequestFailed(2018, error);
                    } else {
                        emptyKline(this, null, 2018, error);
                    }
                } finally {
                    doReceiveKlinePushing();
                }
            }

            @Override
            public void onUpdateError(int code, String message) {
                try {
                    if (kp.callback != null) {
                        kp.callback.notifyRequestFailed(code, message);
                    } else {
                        emptyKline(this, null, code, message);
                    }
                } finally {
                    doReceiveKlinePushing();
                }
            }
        };
    }

    /**
     * 当K线拉取无数据及失败时调用
     * @param updatable K线数据拉取的回调
     * @param set K线数据集对象
     * @param code 错误码
     * @param message 错误信息
     */
    private void emptyKline(IUpdatable<KlineDataSet> updatable, KlineDataSet set, int code, String message) {
        // Order: the blank candle is drawn first through the callback, then onFailed gets an empty
        // KlineDataSet, then a statistics message records the stock and error.
        List<KlineDataSet> emptySet = createEmptyKlineData(set);
        updatable.onUpdateDataList(emptySet, 0, message);
        notifyRequestFailed(code, message, new KlineDataSet());
        StatisticsPresenter.statisticsMessage(mContext, "当前股票["+
                marketId + ", " + this.code + "]没有返回K线数据！[" + code + ", " + message + "]");
    }

    /**
     * 处理K线数据请求完成后的推送
     */
    private void doReceiveKlinePushing() {
        // Posted to the main thread, so the flag is turned back on after work already queued
        // there, such as the updateKData posts.
        mHandler.post(() -> Constant.doNotReceiveKlinePushing(false));
    }

    /**
     * Two-stage load. The first request uses timeType 2 and keeps its set; a copy of kp with
     * timeType 1 is then requested. The first candle of the second reply is dropped and the rest
     * are appended to the first set. For example, 100 candles plus a second reply of 5 gives 104,
     * analysed once by handleKlineData. If the second stage fails, handleKlineData still analyses
     * the first set and reports success; if the first stage fails, the set is null and onFailed
     * gets an empty KlineDataSet.
     */
    public void fetchKlineDataTwice(final KParameter kp) {
        kp.timeType = 2;
        kp.callback = new IKlineInterceptCallback() {
            private KlineDataSet mExdrKlineSet;

            @Override
            public void notifyRequestSuccess(KlineDataSet data) {
                mExdrKlineSet = data;
                final KParameter currentKp = new KParameter();
                currentKp.copy(kp);
                currentKp.timeType = 1;
                currentKp.callback = new IKlineInterceptCallback() {
                    @Override
                    public void notifyRequestSuccess(KlineDataSet data) {
                        if(data != null) {
                            if(data.klines != null) {
                                if(data.klines.size() > 0) {
                                    data.klines.remove(0);
                                }
                                mExdrKlineSet.klines.addAll(data.klines);
                            }
                        }
                        handleKlineData(mExdrKlineSet, currentKp, 0, "");
                    }

                    @Override
                    public void notifyRequestFailed(int code, String message) {
                        handleKlineData(mExdrKlineSet, currentKp, code, message);
                    }
                };
                fetchKlineData(currentKp);
            }

            @Override
            public void notifyRequestFailed(int code, String message) {
                handleKlineData(mExdrKlineSet, kp, code, message);
            }
        };
        fetchKlineData(kp);
    }

    /**
     * klineType codes map to period methods as 1→1m, 4→3m, 2→5m, 5→15m, 6→30m, 3→60m, 7→120m,
     * 10→day, 11→week, 20→month. Any other code starts no request, so its callback never runs.
     */
    private void fetchKlineData(final KParameter kp) {
        if (1 == kp.klineType) {
            fetchK1MQuotation(kp);
        } else if (4 == kp.klineType) {
            fetchK3MQuotation(kp);
        } else if (2 == kp.klineType) {
            fetchK5MQuotation(kp);
        } else if (5 == kp.klineType) {
            fetchK15MQuotation(kp);
        } else if (6 == kp.klineType) {
            fetchK30MQuotation(kp);
        } else if (3 == kp.klineType) {
            fetchK60MQuotation(kp);
        } else if (7 == kp.klineType) {
            fetchK120MQuotation(kp);
        } else if (10 == kp.klineType) {
            fetchKDayQuotation(kp);
        } else if (11 == kp.klineType) {
            fetchKWeekQuotation(kp);
        } else if (20 == kp.klineType) {
            fetchKMonthQuotation(kp);
        }
    }

    /**
     * Analyses a non-empty set and reports success with code 0 and an empty key; otherwise it
     * forwards the failure with the set, or with an empty set when the set or kp is null.
     */
    private void handleKlineData(KlineDataSet set, KParameter kp,
                                 int code, String message) {
        if(set != null && kp != null) {
            if (set.klines != null && set.klines.size() > 0) {
                //分析K线数据
                analysisKlineResult(set.klines, kp);
                notifyRequestSuccess(0, "");
            } else {
                notifyRequestFailed(code, message, set);
            }
        } else {
            notifyRequestFailed(code, message, new KlineDataSet());
        }
    }

    /**
     * 获取分时数据
     * @param quotationPresenter 请求行情的presenter
     * @param marketInfo 市场基本信息
     * @param symbolOCTime 交易时间
     */
    private void fetchOneDayQuotation(QuotationPresenter quotationPresenter,
                                      MarketInfo marketInfo,
                                      SymbolOCTime symbolOCTime) {
        // Without permission, a tab that is still on one-day when this check runs gets an empty
        // trend after 500 ms on the main thread. That delayed task does not check currentFetch
        // again.
        if(!SubscribeUtils.needQuote(mContext, marketId)) {
            if(this.currentFetch == FETCH_ONE_DAY_QUOTATION) {
                //只有切换到分时Tab才通知分析数据.
                mHandler.postDelayed(() -> {
                    oneDay.getDataSet().clear();
                    updateTrendData(this.oneDay, true);
                    finishRequestOneDayQuotation = true;
                }, 500);
            }

            LogUtils.DEBUG.e(TAG, "此市场[" + marketId + "]无行情数据权限，今日分时不处理。");
            return;
        }

        //根据交易时间，改变开盘时间及收盘时间设置
        int openTime =  symbolOCTime == null ? marketInfo.getFirstOpen() : symbolOCTime.getFirstOpen();
        int closeTime = symbolOCTime == null ? marketInfo.getLastClose() : symbolOCTime.getLastClose();

        String currentDay = PointSupplement.getInstance().getTradeDay(
                marketInfo.serverTime, marketInfo, symbolOCTime);

        this.mChartRequest = quotationPresenter.requestTrendData(
                new SimpleStock(this.marketId, this.code),
                currentDay, openTime, closeTime,
                new IUpdatable<TrendDataSet>() {
                    @Override
                    public void onUpdateDataList(List<TrendDataSet> list, int code, String message) {

                        // A reply that arrives after the user left the one-day tab only marks the
                        // request finished; the data is left alone.
                        if(currentFetch != FETCH_ONE_DAY_QUOTATION) {
                            finishRequestOneDayQuotation = true;
                            return;
                        }

                        synchronized (syncObject) {
                            oneDay.getDataSet().clear();
                            // Permission is checked again because it may have changed while the
                            // request was in flight.
                            if (SubscribeUtils.needQuote(mContext, marketId)) {
                                TrendDataSet set = list.get(0);
                                PointSupplement supplement = PointSupplement.getInstance();
                                oneDay.setYesterdayClose(String.valueOf(set.prevClose));

                                // Without level-2 access, HK market times are shifted back by the
                                // configured delay. For example, a delay of 15 minutes subtracts
                                // 900000 ms from serverTime before it is used.
                                long delayTime = 0;
                                if (!SubscribeUtils.isLevel2(BUtils.getApp())) {
                                    if(Stocks.isHKMarket(marketId)) {
                                        delayTime = APIConfig.getHKDelayQuotationMinutes() * 60 * 1000;
                                    }
                                }

                                set.serverTime = DateTimeUtils.convertToDate(
                                        DateTimeUtils.convert2Time(set.serverTime, "yyyy-M-d H:m:s") - delayTime,
                                        "yyyy-M-d H:m:s");
                                // During the clearing window no points are parsed, so the day's
                                // set stays empty and an empty trend is drawn.
                                boolean isClearTime = supplement.isInClearTime(
                                        marketInfo.getCurrentTradeDay(set.serverTime),
                                        set.serverTime, marketInfo.openTime, openTime);
                                if (!isClearTime) {
                                    AbstractSet<TrendData> dataList = supplement.parseTrendDataList(
                                            mContext, set, tradeTimeId, true);
                                    oneDay.getDataSet().addAll(dataList);
                                }
                            }
                        }
                        // The listener is called after syncObject is released, so a long listener
                        // does not block getTimeSharingByIndex.
                        updateTrendData(oneDay, true);
                        finishRequestOneDayQuotation = true;
                    }

                    @Override
                    public void onUpdateEmptyList(String s) {
                        onUpdateError(-1, "没有分时数据" + s);
                    }

                    @Override
                    public void onUpdateError(int code, String message) {

                        // Errors and empty replies both clear the day's data, draw it empty and
                        // mark the request finished before onFailed is called.
                        synchronized (syncObject) {
                            oneDay.getDataSet().clear();
                            updateTrendData(oneDay, true);
                            finishRequestOneDayQuotation = true;
                        }
                        notifyRequestFailed(code, message, null);
                    }
                });
    }

    /**
     * onSuccess with key "Trend" fires before the data goes to the listener. Today's helper gets
     * the previous close parsed from the bean; the five-day helper gets NaN and goes to
     * updateFiveDayData.
     */
    private void updateTrendData(StockChartBean<TrendData> trendDataStockChartBean, boolean isToday) {
        notifyRequestSuccess(0, "Trend");

        if(isToday) {
            final double prevClose = NumberUtils.toDouble(trendDataStockChartBean.getYesterdayClose());
            TrendHelper trendHelper = new TrendHelper(
                    trendDataStockChartBean, prevClose, true);
            updateTrendData(trendHelper);
        } else {
            TrendHelper trendHelper= new TrendHelper(trendDataStockChartBean, Double.NaN, false);
            updateFiveDay(trendHelper);
        }
    }

    /**
     * 获取5日分时图行情
     */
    public void fetchFiveDayQuotation(){
        if(mChartRequest != null) {
            mChartRequest.cancel();
        }

        this.currentFetch = FETCH_FIVE_DAY_QUOTATION;
        this.finishRequestOneDayQuotation = false;
        cleanHandleThreadQueue();

        clearData();

        fetchTradeTimeAndMarketInfoAndFiveDayQuotation();
    }

    /**
     * 获取股票的交易时间及五日分时信息
     */
    private void fetchTradeTimeAndMarketInfoAndFiveDayQuotation() {
        ThreadUtils.requestSync(() -> {
            QuotationPresenter quotationPresenter = new QuotationPresenter();

            if(this.tradeTimeId > 0) {
                SymbolOCTime symbolOCTime = MarketUtils.getTradeTime(this.tradeTimeId);
                if(symbolOCTime == null) {
                    quotationPresenter.requestTradeTimeById(this.tradeTimeId, new IUpdatable<SymbolOCTime>() {
                        @Override
                        public void onUpdateDataList(List<SymbolOCTime> list, int i, String s) {
                            SymbolOCTime symbolOCTime = list.get(0);
                            if(symbolOCTime != null) {
                                fetchFiveDayQuotationImpl();
                            }
                        }

                        @Override
                        public void onUpdateEmptyList(String s) {
                            LogUtils.DEBUG.e("StockBigChartManager", "请求市场交易时间为空值[" + s + "]");
                        }

                        @Override
                        public void onUpdateError(int i, String s) {
                            LogUtils.DEBUG.e("StockBigChartManager", "请求市场交易时间错误[" + i + ", " + s + "]");
                        }
                    });
                } else {
                    fetchFiveDayQuotationImpl();
                }
            } else {
                fetchFiveDayQuotationImpl();
            }
        });
    }

    /**
     * 请求网络获取，解析启动调用
     */
    final void fetchFiveDayQuotationImpl() {
        // Without permission, a tab still on five-day gets an empty five-day trend after 500 ms;
        // the data is cleared and drawn under syncObject.
        if(!SubscribeUtils.needQuote(mContext, marketId)) {
            if(this.currentFetch == FETCH_FIVE_DAY_QUOTATION) {
                mHandler.postDelayed(() -> {
                    synchronized (syncObject) {
                        fiveDay.getDataSet().clear();
                        updateTrendData(fiveDay, false);

                        finishRequestOneDayQuotation = true;
                    }
                }, 500);
            }
            LogUtils.DEBUG.e("StockBigChartManager", "此市场[" + marketId + "]无行情数据权限，五日分时不处理。");
            return;
        }
        QuotationPresenter quotationPresenter = new QuotationPresenter();

        SimpleStock stock = new SimpleStock(marketId, code);
        MarketInfo market = MarketUtils.get(marketId);

        quotationPresenter.requestFiveDayTrendData(market, stock, new IUpdatable<TrendDataSet>() {
            @Override
            public void onUpdateDataList(List<TrendDataSet> list, int code, String message) {

                if(currentFetch != FETCH_FIVE_DAY_QUOTATION) {
                    finishRequestOneDayQuotation = true;
                    return;
                }

                synchronized (syncObject) {
                    fiveDay.getDataSet().clear();

                    if (SubscribeUtils.needQuote(mContext, marketId)) {
                        PointSupplement supplement = PointSupplement.getInstance();
                        // Each day's points are sorted by timestamp, oldest first, before parsing;
                        // all days are collected into the single fiveDay set.
                        for (TrendDataSet set : list) {

                            if (set.trends != null) {
                                Collections.sort(set.trends, (o1, o2) ->
                                        Long.compare(o1.getTimeMills(), o2.getTimeMills()));
                            }

                            AbstractSet<TrendData> set1 = supplement.parseTrendDataList(
                                    mContext, set, tradeTimeId, false);
                            fiveDay.getDataSet().addAll(set1);
                        }
                    }

                    updateTrendData(fiveDay, false);
                }

                finishRequestOneDayQuotation = true;
            }

            @Override
            public void onUpdateEmptyList(String s) {
                onUpdateError(-4, s);
            }

            @Override
            public void onUpdateError(int code, String message) {
                synchronized (syncObject) {
                    fiveDay.getDataSet().clear();
                    updateTrendData(fiveDay, false);
                    finishRequestOneDayQuotation = true;
                }

                // The listener always gets -3 here, whatever code came in, including the -4 passed
                // on from the empty-reply path.
                notifyRequestFailed(-3, message, null);
            }
        });
    }
    
    /**
     * 获取K线图各scale的显示值
     * @param maxRange 最大显示单位数
     * @param max 最大值
     * @param min 最小值
     * @return 各指标的显示单位值列表
     */
    public static Map<String, List<String>> getKScale(int maxRange,
                                                      String max, String min){
        float yMax = NumberUtils.toFloat(max);
        float yMin = NumberUtils.toFloat(min);

        float yMaxWithSpace = ChartUtils.calYMaxWithSpace(yMax, yMin, maxRange);
        float yMinWithSpace = ChartUtils.calYMinWithSpace(yMaxWithSpace, yMin, maxRange);

        if (yMinWithSpace < 0) {//最小值不能小于0
            yMinWithSpace = 0;
        }

        float space = (yMaxWithSpace - yMinWithSpace) / (maxRange - 1);
        List<String> leftYList = new ArrayList<>();
        for (int i = 0; i < maxRange; i++) {
            float value = yMaxWithSpace - i * space;
            leftYList.add(value + "");
        }

        List<String> rightYList = new ArrayList<>();
        Map<String, List<String>> dataList = new HashMap<>();
        dataList.put(KEY_LEFT_SCALE, leftYList);
        dataList.put(KEY_RIGHT_SCALE, rightYList);
        return dataList;
    }

    /**
     * 通过二次计算显示值，使得结果更合理
     * @param maxRange 最大显示单位数
     * @param max 最大值
     * @param min 最小值
     * @return 各指标的显示单位值列表
     */
    public static List<String> getKScaleTwice(int maxRange,
                                              float max, float min) {
        Map<String, List<String>> scaleMap = getKScale(maxRange, max+"", min+"");
        List<String> scaleList = scaleMap.get(KEY_LEFT_SCALE);

        String yMaxStr = (scaleList == null) ? QuoteUtils.getPrice(max, 3) : scaleList.get(0);
        String yMinStr = (scaleList == null) ? QuoteUtils.getPrice(min, 3) : scaleList.get(scaleList.size() - 1);

        scaleMap = getKScale(maxRange, yMaxStr, yMinStr);
        return scaleMap.get(KEY_LEFT_SCALE);
    }

    /**
     * 根据索引获取分时数据
     * @param indexPos 索引位置
     * @return 获取指定位置的分时数据
     */
    public TrendData getTimeSharingByIndex(int indexPos) {
        // Only the one-day and five-day tabs have trend points; in K-line modes and before any
        // fetch this returns null.
        if(this.currentFetch == FETCH_ONE_DAY_QUOTATION) {
            synchronized (syncObject) {
                return findTrendDataByIndex(this.oneDay.getDataSet(), indexPos);
            }
        }

        if(this.currentFetch == FETCH_FIVE_DAY_QUOTATION) {
            synchronized (syncObject) {
                return findTrendDataByIndex(this.fiveDay.getDataSet(), indexPos);
            }
        }
        return null;
    }

    /**
     * Copies the set to an array in its iteration order and scans it. The effect is td[index] when
     * index is in range, and null for a negative or too large index.
     */
    private TrendData findTrendDataByIndex(AbstractSet<TrendData> dataSet, int index) {
        try {
            final TrendData[] td = dataSet.toArray(new TrendData[dataSet.size()]);
            int iK = 0;
            for (int k = td.length; iK < k; iK++) {
                if(iK == index){
                    return td[iK];
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据索引获取K线图数据
     * @param index 索引位置
     * @return 指定索引的K线数据
     */
    public CandleLineSet getCandleSetByIndex(int index){
        CandleLineSet lineSet = new CandleLineSet();
        try {
            mLock.lock();
            if(index < candleLineBeanList.size()){
                CandleLine.CandleLineBean  clb = candleLineBeanList.get(index);
                lineSet.mCandle = clb;
            }
        } finally {
            mLock.unlock();
        }
        return lineSet;
    }

    /**
     * 获取K线图数据，最后一条数据
     * @return K线数据
     */
    public CandleLineSet getCandleSetByLastIndex(){
        CandleLineSet lineSet = new CandleLineSet();
        try {
            mLock.lock();
            int index = candleLineBeanList.size() -1;
            if(index != -1){
                CandleLine.CandleLineBean  clb = candleLineBeanList.get(index);
                lineSet.mCandle = clb;
            }
        } finally {
            mLock.unlock();
        }
        return lineSet;
    }
    
    /**
     * 回调方式返回分时数据
     * @param data 分时数据
     */
    private void updateTrendData(TrendHelper data) {
        // A null listener or a listener exception is printed and swallowed; updateFiveDay handles
        // it the same way.
        try {
            mOnDataUpdateListener.updateOneDayData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 回调方式返回五日分时数据
     * @param data 五日分时数据
     */
    private void updateFiveDay(TrendHelper data) {
        try {
            mOnDataUpdateListener.updateFiveDayData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 更新K线主图数据信息
     * @param candle K线集合
     * @param transferList 主指标数据集合
     * @param type K线类型
     * @param addIndex 添加数据到主图的位置索引
     * @param isFirst 是否第一次添加
     * @param onlyUpdateSKillChart 是否只更新主图指标，不更新K线数据
     */
    private void updateKData(List<CandleLine.CandleLineBean> candle,
                             List<IndexTransfer> transferList,
                             int type, int addIndex, boolean isFirst, boolean onlyUpdateSKillChart){

        mHandler.post(() -> {
            try{
                IndexCacheUtils.mCandleConnector.set(StockBigChartManager.this);
                String candleTime = getCandleTime(candle);
                if(onlyUpdateSKillChart) {
                    mOnDataUpdateListener.updateSpecialIndex(candle, transferList, candleTime, isFirst);
                } else {
                    if (mOnDataUpdateListener.
                            updateKData(candle, type, addIndex, isFirst)
                            ) {
                        //更新主图指标数据
                        mOnDataUpdateListener.updateSpecialIndex(candle, transferList, candleTime, isFirst);
                    }
                }

                if(onlyUpdateSKillChart) {
                    LogUtils.DEBUG.e(TAG, "只更新主图指标，不更新K线数据 >>");
                }
            } catch (Exception e) {
                LogUtils.ERROR.e(TAG, "更新K线数据异常 >>" + e.getMessage(), e);
            }
        });
    }

    /**
     * 获取K线的时间集合
     * @param list K线集合
     * @return K线的时间集合
     */
    private String getCandleTime(List<CandleLine.CandleLineBean> list) {
        // Formats the candle times with the yyyy-MM-dd pattern and passes the result to
        // updateSpecialIndex alongside the candles.
        return ChartUtils.getCandleTime(list, "yyyy-MM-dd");
    }
    
    /**
     * 更新KDJ指标的数据
     * @param k K数据
     * @param d D数据
     * @param j J数据
     * @param addIndex 专用于添加数据的位置索引
     * @param isFirst 是否第一次添加
     */
    private void updateKDJData(List<String> k,
                               List<String> d,
                               List<String> j, int addIndex, boolean isFirst) {
        try {
            mOnDataUpdateListener.updateKDJData(k, d, j, addIndex, isFirst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 更新MACD指标的数据
     * @param dif DIF数据
     * @param dea DEA数据
     * @param macd MACD数据
     * @param addIndex 专用于添加数据的位置索引
     * @param isFirst 是否第一次添加
     */
    private void updateMACDData(List<String> dif,
                                List<String> dea,
                                List<MacdHistogram.MacdBean> macd, int addIndex, boolean isFirst) {
        try {
            mOnDataUpdateListener.updateMACDData(dif, dea, macd, addIndex, isFirst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新RSI指标的数据
     * @param rsi1 RSI1数据
     * @param rsi2 RSI2数据
     * @param rsi3 RSI3数据
     * @param addIndex 专用于添加数据的位置索引
     * @param isFirst 是否第一次添加
     */
    private void updateRSIData(List<String> rsi1,
                               List<String> rsi2,
                               List<String> rsi3, int addIndex, boolean isFirst) {
        try {
            mOnDataUpdateListener.updateRSIData(rsi1, rsi2, rsi3, addIndex, isFirst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除K线等相关的数据
     */
    private void clearData() {
        // Clears only the candle list; the trend sets and the MACD field lists keep their
        // contents.
        try {
            mLock.lock();
            candleLineBeanList.clear();
        }finally {
            mLock.unlock();
        }
    }

    /**
     * 解析K线的结果数据
     * @param list K线数据结果
     * @param kp 拉取K线的参数
     */
    @SuppressWarnings("unchecked")
    private void analysisKlineResult(List<CandleLine.CandleLineBean> list,
                                     KParameter kp){
        LogUtils.DEBUG.d(TAG, "analysisKlineResult() Thread=" + Thread.currentThread().getName());
        List<String> mainSkillList = getNewSkillListBy(kp.mainSkillList, true);
        int addIndex = 0;

        String skill = kp.skill;
        boolean isFirst = kp.isFirst;
        int KType = kp.klineType;

        try {
            try {
                mLock.lock();
                if (!isFirst) {
                    //将原来的对象集合转换成map，方便后面筛选相同的时间数据
                    Map<String, ? super KeyMark> map = TransferUtils.transferListToMap(getCandleLineBeanList());

                    //判断拉取来的行情数据是否过时，本地若已存在，则丢弃
                    for (int i = list.size() -1; i >= 0; i--) {
                        CandleLine.CandleLineBean bean = list.get(i);

                        if (!map.containsKey(bean.getKey())) {
                            candleLineBeanList.add(0, bean);
                            addIndex++;
                        }
                    }

                    list.clear();
                    list = candleLineBeanList;
                } else {
                    if(candleLineBeanList == null) {
                        candleLineBeanList = new CopyOnWriteArrayList<>();
                    }
                    candleLineBeanList.clear();
                    candleLineBeanList.addAll(list);
                    addIndex = list.size();
                }
            }catch (Exception e1){
                addIndex = 0;
                LogUtils.DEBUG.d(TAG, "追加/添加K线异常。", e1);
            }finally {
                mLock.unlock();
            }

            // Nothing new was added, or the merge failed, so the listener is told to cancel the
            // pending update and push reception is turned back on.
            if(addIndex == 0){
                try {
                    mOnDataUpdateListener.cancelKlineDataUpdate();
                } catch (Exception e2) {
                    e2.printStackTrace();
                } finally {
                    doReceiveKlinePushing();
                }
            }else{
                // The cell carries copies of kp, the indicator list and the candles, so the worker
                // thread does not share lists that a later fetch or push changes.
                KlineCell kc = new KlineCell();
                kc.kp = new KParameter();
                kc.kp.copy(kp);
                kc.addIndex = addIndex;
                kc.isFirst = isFirst;
                kc.indexType = skill;
                kc.klineType = KType;
                
                kc.mainSkillList = new ArrayList<>(mainSkillList.size());
                kc.mainSkillList.addAll(mainSkillList);

                kc.candleList = new ArrayList<>(list.size());
                kc.candleList.addAll(list);

                Message msg = Message.obtain();
                msg.what = WHAT_UPDATE_KLINE;
                msg.obj = kc;

                // sendMessage returns false once the worker looper has quit; the update then runs
                // on the calling thread.
                boolean needRun = handler.sendMessage(msg);
                if(!needRun) {
                    LogUtils.ERROR.e(TAG, "更新K线数据的handle thread已经结束了，更新交由原来的线程【"
                            + Thread.currentThread().getName() + "】处理。");
                    updateKlineResult(kc);
                }
            }

        } catch (Exception e) {
            throw new RuntimeException("解析K线失败 >>" + e.getMessage(), e);
        }
    }

    /**
     * When the checked-index callback gives a non-null list that ListUtils.compare reports as
     * different, oldList is overwritten in place, which also changes the KParameter that owns it;
     * a null oldList is replaced by a new list. The result is never null: with no list at all, an
     * empty list comes back.
     */
    private List<String> getNewSkillListBy(List<String> oldList, boolean isMainSkill) {
        // 通过获取指标界面的选中情况，来决策是否使用新列表
        if(mIGetCheckedIndexCallback != null) {
            List<String> mainSkillList = isMainSkill
                    ? mIGetCheckedIndexCallback.getMainSkillList() : mIGetCheckedIndexCallback.getSubSkillList();
            if(mainSkillList != null) {
                if(!ListUtils.compare(mainSkillList, oldList)) {
                    if (oldList == null) {
                        oldList = new ArrayList<>(mainSkillList.size());
                    }
                    oldList.clear();
                    oldList.addAll(mainSkillList);
                    LogUtils.printList("使用最新指标", oldList);
                }
            }
        }

        return (oldList == null) ? new ArrayList<>(0) : oldList;
    }

    /**
     * Runs on the worker thread. Each main-chart indicator is computed with the converted period
     * code, and null results are skipped. An exception stops the remaining main indicators, but
     * the candles are still sent. Sub-charts then use the currently checked list, or, when that is
     * empty, the single default kc.indexType. A null name there throws from the string switch.
     */
    private void updateKlineResult(KlineCell kc) {
        int klineType = IndexMathTool.getIndexKlineType(kc.klineType);
        //刷新K线主图指标
        //通知副图更新数据并重绘
        List<IndexTransfer> transferList = new ArrayList<>(3);
        try {
            Finance finance = getFinance();
            for (String mainSkill : kc.mainSkillList) {
                LogUtils.DEBUG.e(TAG, "分析主图指标：" + mainSkill);
                IndexTransfer it = IndexMathTool.getMainIndex(kc.candleList, mainSkill, klineType, finance);
                if(it != null) {
                    transferList.add(it);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        updateKData(kc.candleList, transferList, kc.klineType, kc.addIndex, kc.isFirst, false);

        List<String> subSkillList = getNewSkillListBy(kc.kp.subSkillList, false);
        //刷新副图
        if(subSkillList.size() > 0) {
            for(String skill : subSkillList) {
                LogUtils.DEBUG.e(TAG, "分析副图指标：" + skill);
                calculateSubSkillIndex(kc.candleList, skill, kc.addIndex, kc.isFirst);
            }
        }else {
            LogUtils.DEBUG.e(TAG, "分析默认副图指标：" + kc.indexType);
            calculateSubSkillIndex(kc.candleList, kc.indexType, kc.addIndex, kc.isFirst);
        }
    }

    /**
     * Suspends push handling, drops queued work and raises the main-indicator flag before queuing
     * the change with a 50 ms delay. If the worker has quit, the same work is posted to the main
     * thread with the same delay, and the flag is cleared there instead.
     */
    public void fetchMainSkillIndexInThread(String index, List<String> mainSkillList, boolean isRemove) {
        Constant.doNotReceiveKlinePushing(true);
        cleanHandleThreadQueue();
        Constant.setUpdateMainSkill(true);

        HandlerCell kc = new HandlerCell();
        kc.mainSkillList = new CopyOnWriteArrayList<>();
        kc.mainSkillList.addAll(mainSkillList);
        kc.isRemove = isRemove;
        kc.mainSkill = index;

        Message msg = Message.obtain();
        msg.obj = kc;
        msg.what = WHAT_FETCH_MAIN_SKILL;

        boolean needRun = handler.sendMessageDelayed(msg, 50);
        if(needRun) {
            LogUtils.DEBUG.i(TAG, "更新主图指标的message我已经发往handler了>>" + index
                    + " remove>>" + isRemove);
        } else {
            mHandler.postDelayed(() -> {
                LogUtils.ERROR.e(TAG, "更新主图指标的handle thread已经结束了，现在将Message提交到主线程处理。["
                        + kc.mainSkill + ", " + kc.isRemove + "]");
                Constant.setUpdateMainSkill(false);
                fetchMainSkillIndex(kc.mainSkill, kc.mainSkillList, kc.isRemove);
            }, 50);
        }
    }
    
    /**
     * 为K线主图添加或移除指标数据，最后会通过Handler返回到主线程处理
     * @param index 指标名
     * @param mainSkillList 当前已经存在主图的指标清单
     * @param isRemove 是否移除
     */
    private void fetchMainSkillIndex(String index, List<String> mainSkillList, boolean isRemove){
        //刷新整个主图
        int klineType = KlineType.getKlineTypeByIndex(mIndexKlineType);
        List<CandleLine.CandleLineBean> candles = this.getCandleLineBeanList();
        mParameter.mainSkill = index;

        List<IndexTransfer> transferAll = new ArrayList<>(1);

        try {
            if(candles.size() > 0 && mainSkillList != null && mainSkillList.size() > 0) {
                mParameter.mainSkillList = mainSkillList;
                Finance finance = getFinance();

                if(isRemove) {
                    //删除主图的数据
                    IndexTransfer item = new IndexTransfer();
                    item.skillOfMain = index;
                    item.isRemove = true;
                    item.isOnlyUpdateSkill = true;
                    transferAll.add(item);

                    LogUtils.DEBUG.d("IndexCacheUtils", "我要删除主图指标了，创建一个空的IndexTransfer对象");
                } else {
                    //添加新指标的
                    IndexTransfer item = IndexMathTool.getMainIndex(candles, index, mIndexKlineType, finance);
                    if(item != null) {
                        item.isRemove = false;
                        item.skillOfMain = index;
                        item.isOnlyUpdateSkill = true;
                        transferAll.add(item);
                    }
                    LogUtils.DEBUG.d("IndexCacheUtils", "我要添加新主图指标了，计算得到IndexTransfer对象>>" + item
                            + ", skillOfMain=" + index);
                }
            }

        } catch (Exception e) {
            transferAll.clear();
            LogUtils.DEBUG.d("IndexCacheUtils", "我在去更新K线主图指标的路上出了状况！", e);
        } finally {
            mHandler.post(() -> Constant.doNotReceiveKlinePushing(false));
        }

        LogUtils.DEBUG.d("IndexCacheUtils", "我要去更新K线主图指标了，加油！");
        updateKData(candles, transferAll, klineType, 0, false, true);
    }
    
    /**
     * 副图指标计算
     * @param list K线数据集合
     * @param skill 副图指标名
     * @param addIndex 专用于添加数据的位置
     * @param isFirst 是否第一次添加
     */
    private void calculateSubSkillIndex(List<CandleLine.CandleLineBean> list, String skill, int addIndex, boolean isFirst) {
        switch (skill) {
            case "MACD":
                //计算MACD
                fetchMACDQuotation(list, addIndex, isFirst);
                break;
            case "KDJ":
                //计算KDJ
                fetchKDJQuotation(list, addIndex, isFirst);
                break;
            case "ASI":
                fetchOtherIndex(list, "ASI", INDEX_CODE_ASI, "ASI", addIndex, isFirst);
                break;
            case "RSI":
                //计算RSI
                fetchRSIQuotation(list, addIndex, isFirst);
                break;
            case "CR":
                fetchOtherIndex(list, "CR", INDEX_CODE_CR, "CR", addIndex, isFirst);
                break;
            case "PSY":
                fetchOtherIndex(list, "PSY", INDEX_CODE_PSY, "PSY", addIndex, isFirst);
                break;
            case "KD":
                fetchOtherIndex(list, "KD", INDEX_CODE_KD, "KD", addIndex, isFirst);
                break;
            case "VR":
                fetchOtherIndex(list, "VR", INDEX_CODE_VR, "VR", addIndex, isFirst);
                break;
            case "BRAR":
                fetchOtherIndex(list, "BRAR", INDEX_CODE_BRAR, "BRAR", addIndex, isFirst);
                break;
            case "成交量":
                //计算成交量
                fetchVOLQuotation(list, addIndex, isFirst);
                break;
            case "主力出货":
                fetchOtherIndex(getCandleLineBeanList(), "主力出货", INDEX_CODE_ZLCH, "主力出货", addIndex, isFirst);
                break;
            case "主力吸筹":
                fetchOtherIndex(list, "主力吸筹", INDEX_CODE_ZLXC, "主力吸筹", addIndex, isFirst);
                break;
            case "三线出击":
                fetchOtherIndex(list, "三线出击", INDEX_CODE_SXCJ, "三线出击", addIndex, isFirst);
                break;
            case "庄家抬轿":
                fetchOtherIndex(list, "庄家抬轿", INDEX_CODE_ZJTJ, "庄家抬轿", addIndex, isFirst);
                break;
            case "趋势柱线":
                fetchOtherIndex(list, "趋势柱线", INDEX_CODE_QSZX, "趋势柱线", addIndex, isFirst);
                break;
            default:
                fetchOtherIndex(list, skill, INDEX_CODE_OTHERS, skill, addIndex, isFirst);
                break;
        }
    }

    /**
     * Recomputes one indicator over all held candles as a first load, with addIndex 0.
     */
    public void fetchIndexDataBy(String skill) {
        int code = getIndexCodeBy(skill);
        fetchOtherIndex(getCandleLineBeanList(), skill, code, skill, 0, true);
    }

    /**
     * The same name-to-code mapping as calculateSubSkillIndex, except that MACD, KDJ, RSI and
     * volume fall to the catch-all code.
     */
    private int getIndexCodeBy(String skill) {
        switch (skill) {
            case "主力出货":
                return INDEX_CODE_ZLCH;
            case "主力吸筹":
                return INDEX_CODE_ZLXC;
            case "三线出击":
                return INDEX_CODE_SXCJ;
            case "庄家抬轿":
                return INDEX_CODE_ZJTJ;
            case "趋势柱线":
                return INDEX_CODE_QSZX;
            case "BRAR":
                return INDEX_CODE_BRAR;
            case "VR":
                return INDEX_CODE_VR;
            case "KD":
                return INDEX_CODE_KD;
            case "CR":
                return INDEX_CODE_CR;
            case "PSY":
                return INDEX_CODE_PSY;
            case "ASI":
                return INDEX_CODE_ASI;
            default:
                return INDEX_CODE_OTHERS;
        }
    }

    /**
     * 获取并计算其他相关指标
     * @param list k线集合
     * @param skill 指标名
     * @param code 指标code
     * @param key 指标名
     * @param addIndex 添加的索引位置
     */
    private void fetchOtherIndex(List<CandleLine.CandleLineBean> list,
                                 String skill, int code,
                                 String key, int addIndex, boolean isFirst) {

        // An empty name is ignored. The callback reports success and forwards data only when the
        // result is not null, but it logs in every case.
        if (!TextUtils.isEmpty(skill)) {
            fetchOtherIndex(list, skill, (data, code1, message) -> {
                if(data != null) {
                    notifyRequestSuccess(code1, key);

                    updateOtherIndex(data, skill, addIndex, isFirst);
                }
                LogUtils.DEBUG.i("拉取副图指标数据：" + skill + ", " + code);
            });
        }
    }

    private void fetchOtherIndex(List<CandleLine.CandleLineBean> list, String skill,
                                 Callback<IndexResult> callback) {
        // A null or empty candle list starts no computation, so the callback never runs.
        if (list != null && list.size() > 0) {
            ComputeIndexRequestWrapper computeIndexRequest =
                    new ComputeIndexRequestWrapper(list, skill, mIndexKlineType);
            computeIndexRequest.computeTechIndex(getFinance(), callback);
        }
    }

    /**
     * 回调通知图表数据请求失败
     * @param code http code or pb code
     * @param msg 错误信息
     */
    private void notifyRequestFailed(int code, String msg, Object data) {
        // Errors go to onFailed together with any payload; a null listener or a listener exception
        // is printed and swallowed.
        try {
            mOnDataUpdateListener.onFailed(code, msg, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 图表数据请求成功的回调
     * @param code http code or pb code
     * @param key 哪一个指标
     */
    private void notifyRequestSuccess(int code, String key) {
        try {
            mOnDataUpdateListener.onSuccess(code, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置回调Listener对象
     * @param listener 回调的接口
     */
    public void setOnDataUpdateListener(OnChartDataUpdateListener listener){
        this.mOnDataUpdateListener = listener;
    }

    /**
     * 更新副图数据
     * @param data 副图数据
     * @param skill  指标名
     * @param addIndex  添加的索引位置
     * @param isFirst 是否首次添加
     */
    private void updateOtherIndex(IndexResult data, String skill, int addIndex, boolean isFirst) {
        try {
            if(mOnDataUpdateListener != null) {
                mOnDataUpdateListener.updateOtherIndex(data, skill, addIndex, isFirst);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回分时图是否请求完成
     * @return 分时图请求完成是否
     */
    public boolean isFinishRequestOneDayQuotation() {
        return this.finishRequestOneDayQuotation;
    }

    /**
     * 判断股票代码是否有有效的K线数据
     * @return 是否有K线数据
     */
    public boolean hasKlineData() {
        try {
            mLock.lock();
            // The check runs under the lock so that it sees a settled list and not one in the
            // middle of a clear or merge.
            return this.candleLineBeanList != null && this.candleLineBeanList.size() > 0;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * 获取K线清单的副本
     * @return K线数据的副本
     */
    private List<CandleLine.CandleLineBean> getCandleLineBeanList() {
        // Copies the list under the lock and never returns null. The copy is shallow, so candle
        // objects changed in place by a push are seen through earlier copies.
        try {
            mLock.lock();
            List<CandleLine.CandleLineBean> candles;
            if(this.candleLineBeanList == null || this.candleLineBeanList.size() <= 0) {
                candles = new ArrayList<>(0);
            } else {
                candles = new ArrayList<>(this.candleLineBeanList.size());
                candles.addAll(this.candleLineBeanList);
            }
            return candles;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * 处理推送
     * @param symbol 推送的行情
     * @param timeMode 时间取整的单位（毫秒）
     * @param timePeriod K线的周期（毫秒）
     * @param mCandleCountResult 计算原先总共的K线数与新拉取的K线数
     */
    public void updateKlinePush(Symbol symbol, long timeMode, long timePeriod, int[] mCandleCountResult) {
        KParameter kp = mParameter;
        try {
            mLock.lock();

            if (timeMode > 1000) {
                if(mCalculateKlinePushTime == null) {
                    mCalculateKlinePushTime = new CalculateKlinePushTime();
                }
                if(kp == null || this.candleLineBeanList == null || this.candleLineBeanList.size() <= 0) {
                    return;
                }

                List<CandleLine.CandleLineBean> candleBeanList2 = this.candleLineBeanList;

                //要看当前的时间点在交易时间之中，才用新推送的数据新增或更新原有K线
                int candleCount = candleBeanList2.size();
                long currentServerTime = DateTimeUtils.convert2Time(symbol.time, "yyyy-M-d H:m:s");
                CandleLine.CandleLineBean lineBean = candleBeanList2.get(candleCount - 1);

                long lastKlineTime = DateTimeUtils.convert2Time(lineBean.getTime(), "yyyy-M-d H:m:s");
                MarketInfo marketInfo = MarketUtils.get(mContext, symbol.market);

                if(!isTradeTime(marketInfo, symbol.time)) {
                    return;
                }

                if(symbol.isPushingNothing()) {
                    return;
                }

                SymbolOCTime symbolOCTime = MarketUtils.getTradeTime(tradeTimeId);
                // Opening minute taken from the symbol's hours, then the market's, and 90 when
                // neither exists; it decides isIntegralPoint in the calculator.
                int firstOpenTime = symbolOCTime != null ? symbolOCTime.getFirstOpen()
                        : marketInfo != null ? marketInfo.getFirstOpen() : 90;

                mCalculateKlinePushTime.setOCTime(marketInfo, symbolOCTime);
                mCalculateKlinePushTime.reset(currentServerTime, lastKlineTime, timeMode, timePeriod, firstOpenTime);
                if(mCalculateKlinePushTime.isSameTimeKline()) {

                    long klineTime = mCalculateKlinePushTime.getKlineTime();
                    // Updates the last candle in place and moves its time to the bucket's close
                    // time, so copies holding the same object see the change.
                    lineBean.update(symbol);
                    lineBean.setTime(DateTimeUtils.getTime(klineTime));
                    lineBean.setTimeMills(klineTime);
                } else {
                    if(mCalculateKlinePushTime.isNewTimeKline()) {

                        long klineTime = mCalculateKlinePushTime.getKlineTime();

                        CandleLine.CandleLineBean clb = new CandleLine.CandleLineBean();
                        // The new candle is seeded from the previous candle's yesterday price,
                        // close price and type before the push values are applied.
                        clb.updateForAddition(symbol, lineBean.getYesterdayPrice(),
                                lineBean.getClosePrice(), lineBean.getType());


                        clb.setTime(DateTimeUtils.getTime(klineTime));
                        clb.setTimeMills(klineTime);
                        //增加到集合尾部
                        candleBeanList2.add(clb);

                        // Counts appended candles in slot 0 of the caller's array; isFirst
                        // compares slots 0 and 1 with the list size.
                        mCandleCountResult[0]++;
                        LogUtils.DEBUG.d("[PUSH]", "追加一根新K线:" + clb.getShowString());
                        // Queued refreshes that were built before this candle existed are dropped,
                        // so an older candle set cannot be drawn after the new one.
                        cleanHandleThreadQueue();
                    }
                }

                //更新当前屏K线的数据
                updateKlineForPushing(candleBeanList2, kp, isFirst(mCandleCountResult, candleBeanList2.size()));
            }

        } finally {
            mLock.unlock();
        }
    }

    /**
     * 在子线程分析K线的数据，并通知主线程更新图表
     * @param list K线数据集合
     * @param kp 拉取K线的参数
     * @param isFirst 是否第一次更新
     */
    private void updateKlineForPushing(List<CandleLine.CandleLineBean> list, KParameter kp, boolean isFirst) {
        HandlerCell hc = new HandlerCell();
        hc.candleList = new CopyOnWriteArrayList<>();
        hc.candleList.addAll(list);
        hc.kp = new KParameter();
        hc.kp.copy(kp);
        hc.isFirst = isFirst;

        Message msg = Message.obtain();
        msg.obj = hc;
        msg.what = WHAT_UPDATE_PUSH;

        boolean needRun = handler.sendMessage(msg);
        if(!needRun) {
            LogUtils.ERROR.e(TAG, "更新K线推送的handle thread已经结束了，推送交由主线程处理。");
            doPush(list, hc.kp, isFirst);
        }
    }

    /**
     * Like updateKlineResult, but always with addIndex 0. Every main indicator result is added as
     * returned, including null. Sub-charts are refreshed only for an explicitly checked list;
     * there is no fallback to a default indicator.
     */
    private void doPush(List<CandleLine.CandleLineBean> candleList, KParameter kp, boolean isFirst) {
        List<String> mainSkillList = getNewSkillListBy(kp.mainSkillList, true);

        List<IndexTransfer> itList;
        int KType = kp.klineType;
        int klineType = IndexMathTool.getIndexKlineType(KType);
        try {
            if (mainSkillList.size() > 0) {
                itList = new ArrayList<>(mainSkillList.size());
                Finance finance = getFinance();
                for (String mainSkill : mainSkillList) {
                    LogUtils.DEBUG.e(TAG, "doPush() mainSkill=" + mainSkill);
                    itList.add(IndexMathTool.getMainIndex(candleList, mainSkill, klineType, finance));
                }
            } else {
                LogUtils.DEBUG.e("doPush() >>main skill list size=0");
                itList = new ArrayList<>(0);
            }
        } catch (Exception e1) {
            LogUtils.DEBUG.e("doPush() >> " + e1.getMessage());
            itList = new ArrayList<>(0);
        }

        updateKData(candleList, itList, KType, 0, isFirst, false);

        List<String> subSkillList = getNewSkillListBy(kp.subSkillList, false);
        //刷新副图
        try {
            if (subSkillList.size() > 0) {
                for(String skill : subSkillList) {
                    calculateSubSkillIndex(candleList, skill, 0, isFirst);
                }
            }
        } catch (Exception e) {
            LogUtils.DEBUG.d(TAG, "推送中刷新副图指标异常：" + e.toString());
        }
    }

    /**
     * Uses the symbol's own trading hours when MarketUtils has them, and the market's otherwise;
     * the push time is reduced to a minute count and checked by validTrendData.
     */
    private boolean isTradeTime(MarketInfo markInfo, String time) {
        SymbolOCTime symbolTime = MarketUtils.getTradeTime(BUtils.getApp(), this.tradeTimeId);

        ITradeTime tradeTime = (symbolTime == null) ? markInfo : symbolTime;
        return PointSupplement.getInstance().validTrendData(tradeTime, Stocks.getMinute(time));
    }

    /**
     * Example: counts of 2 and 98 with 100 candles give true; the same counts with 101 candles
     * give false.
     */
    private boolean isFirst(int[] mCandleCountResult, int size) {
        return (mCandleCountResult[0] + mCandleCountResult[1] >= size);
    }

    public BroadcastRegister getRegister() {
        return this.mRegister;
    }

    private void onReceive(Intent intent) {

    }

    /**
     * Removes the name from the stored parameters only; the chart is not redrawn here.
     */
    public void removeMainSkill(String skill) {
        if(mParameter != null && mParameter.mainSkillList != null) {
            mParameter.mainSkillList.remove(skill);
        }
    }

    /**
     * Payload of worker messages; which fields are filled depends on the message kind.
     */
    private static class HandlerCell {
        List<CandleLine.CandleLineBean> candleList;
        KParameter kp;
        boolean isFirst;
        List<String> mainSkillList;
        String mainSkill;
        boolean isRemove=false;
    }

    /**
     * K线更新处理的消息对象
     */
    private static class KlineCell extends HandlerCell{
        String indexType;
        int klineType;
        int addIndex;
    }

    /**
     * Drops pending work and then quits once the queue is empty. Later sends return false, and the
     * callers fall back to running inline; fetchMainSkillIndexInThread instead posts to the main
     * thread.
     */
    public void quitHandlerThread() {
        handler.removeCallbacksAndMessages(null);
        handlerThread.quitSafely();
    }

    public void cleanHandleThreadQueue() {
        // Removes every pending message and callback; a message already being handled runs to the
        // end.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Replaces the stored indicator lists in place. The first entry becomes mainSkill or skill,
     * and an empty list sets it to null. A null argument leaves that side unchanged, and nothing
     * happens before the first K-line fetch.
     */
    public void updateKlineParameter(List<String> mainSkillList,
                                     List<String> subSkillList) {

        if(mParameter != null) {
            if(mainSkillList != null) {
                if(mParameter.mainSkillList == null) {
                    mParameter.mainSkillList = new ArrayList<>();
                }

                mParameter.mainSkillList.clear();
                mParameter.mainSkillList.addAll(mainSkillList);
                mParameter.mainSkill = (mainSkillList.size() > 0) ? mainSkillList.get(0) : null;
            }

            if(subSkillList != null) {
                if(mParameter.subSkillList == null) {
                    mParameter.subSkillList = new ArrayList<>();
                }

                mParameter.subSkillList.clear();
                mParameter.subSkillList.addAll(subSkillList);
                mParameter.skill = (subSkillList.size() > 0) ? subSkillList.get(0) : null;
            }

        }
    }

    public void setIGetPageDataListener(IGetPagerData data) {
        this.mIGetPageDataListener = data;
    }



    public void setIGetCheckedIndexCallback(IGetCheckedIndexCallback callback) {
        this.mIGetCheckedIndexCallback = callback;
    }

    private Finance getFinance() {
        // Sets the P/E on the Finance object returned by the listener, from the quote price and
        // perIncome, or to 0 without a quote; without a listener this returns null.
        if(this.mIGetPageDataListener != null) {
            Finance finance = this.mIGetPageDataListener.getFinance();
            Symbol symbol = this.mIGetPageDataListener.getSymbol();

            if(finance != null) {
                finance.setPe(symbol != null
                        ? QuoteUtils.getPe(symbol.price, finance.perIncome)
                        : 0);
            }

            return finance;
        }
        return null;
    }

    /**
     * 根据每根K线的涨跌计算颜色及涨跌标记
     */
    @Override
    public ICandleLineConnector.Connector getConnector() {
        List<CandleLine.CandleLineBean> candles = getCandleLineBeanList();
        ICandleLineConnector.Connector connector = new ICandleLineConnector.Connector();
        if(!candles.isEmpty()) {
            int size = candles.size();
            int upColor = ChartUtils.getColorByAttr(mContext, R.attr.up_color);
            int downColor = ChartUtils.getColorByAttr(mContext, R.attr.down_color);
            double[] isUps = new double[size];
            int[] colors = new int[size];
            for (int i = 0; i < size; i++) {
                CandleLine.CandleLineBean bean = candles.get(i);
                double isUp = 0;
                colors[i] = upColor;
                if (bean.getOpenPrice() < bean.getClosePrice()) {
                    colors[i] = upColor;
                    isUp = 1;
                } else if (bean.getOpenPrice() > bean.getClosePrice()) {
                    colors[i] = downColor;
                    isUp = -1;
                } else if (bean.getClosePrice() > bean.getYesterdayPrice()) {
                    //开盘价等于收盘价时，与昨收价比较
                    colors[i] = upColor;
                    isUp = 1;
                } else if (bean.getClosePrice() < bean.getYesterdayPrice()) {
                    colors[i] = downColor;
                    isUp = -1;
                }
                isUps[i] = isUp;
            }
            connector.isUps = isUps;
            connector.colors = colors;
        }
        return connector;
    }

    /**
     * 计算k线推送的时间
     */
    private static class CalculateKlinePushTime{
        private long serverTime;
        private long timeMode;
        private long timePeriod;
        private long lastKlineTime;
        //时间的偏移
        private long offset;
        /**
         * True when the first opening minute falls on the hour, such as 540; false for 570. Only
         * 60-minute candles use it.
         */
        private boolean isIntegralPoint=true;
        private ITradeTime tradeTime;
        private MarketInfo marketInfo;

        CalculateKlinePushTime() {}

        void setOCTime(MarketInfo info, SymbolOCTime time) {
            this.tradeTime = (time == null) ? info : time;
            this.marketInfo = info;
        }

        /**
         * 重置时间为每次收到推送的时间
         * @param serverTime 当前的服务器时间
         * @param lastKlineTime 最后一根K线的时间
         * @param timeMode 时间取整的单位（毫秒）
         * @param timePeriod K线的周期（毫秒）
         * @param firstOpenTime 第一个开盘时间（分钟）
         */
        void reset(long serverTime, long lastKlineTime, long timeMode, long timePeriod,
                   int firstOpenTime) {
            this.serverTime = serverTime;
            this.lastKlineTime = lastKlineTime;
            this.timeMode = timeMode;
            this.timePeriod = timePeriod;
            offset = (timeMode == 60000L) ? timeMode : 0; //对于一分钟的k线，需要计算往后偏移一分钟，而其他的则不偏移
            // firstOpenTime is in minutes, so a multiple of 60 means the session opens on the
            // hour.
            isIntegralPoint = ((firstOpenTime % 60) == 0);
        }

        /**
         * 1-minute candles compare whole minutes after the offset. For example, a push at 9:30:20
         * becomes 9:31:20, which matches a last candle stamped 9:31. Daily candles compare
         * calendar dates, and other periods compare the computed close time with the last candle
         * time exactly.
         */
        private boolean isSameTimeKline() {
            boolean isSameTime;

            if(timePeriod == 60000L) {
                long klineTime = getKlineTime();
                // A bucket of 0, meaning a time under one timeMode, never counts as the same
                // candle.
                isSameTime = (klineTime / timeMode == lastKlineTime / timeMode)
                        && klineTime / timeMode != 0;
            } else if(timePeriod == 86400000L) {
                String day1 = DateTimeUtils.convertToDate(getKlineTime(), "yyyy-MM-dd");
                String day2 = DateTimeUtils.convertToDate(lastKlineTime, "yyyy-MM-dd");
                isSameTime = TextUtils.equals(day1, day2);
            } else {
                isSameTime = getNewTimeByPeriod() == lastKlineTime;
            }

            return isSameTime;
        }

        /**
         * Mirrors isSameTimeKline but needs a strictly later minute, date or close time; a push
         * older than the last candle gives false from both methods.
         */
        private boolean isNewTimeKline() {
            boolean isNew;

            if(timePeriod == 60000L) {
                long klineTime = getKlineTime();

                long dayTime = klineTime / timeMode;
                long lastKlineDayTime = lastKlineTime / timeMode;

                LogUtils.DEBUG.i("test", "serverTime=" + klineTime + "/" + DateTimeUtils.getTime(klineTime)
                + ",lastKlineTime=" + lastKlineTime + "/" + DateTimeUtils.getTime(lastKlineTime) +
                        ",timeMode=" + timeMode);
                LogUtils.DEBUG.i("test", "dayTime=" + dayTime + ", lastKlineDayTime=" + lastKlineDayTime);
                isNew = dayTime > lastKlineDayTime;
            } else if(timePeriod == 86400000L) {
                String day1 = DateTimeUtils.convertToDate(getKlineTime(), "yyyy-MM-dd");
                String day2 = DateTimeUtils.convertToDate(lastKlineTime, "yyyy-MM-dd");
                isNew = !TextUtils.equals(day1, day2)
                        && DateTimeUtils.convert2Time(day1, "yyyy-MM-dd")
                        > DateTimeUtils.convert2Time(day2, "yyyy-MM-dd");
            } else {
                isNew = getNewTimeByPeriod() > lastKlineTime;
            }

            return isNew;
        }

        /**
         * 计算当前的K线对应的时间（毫秒）
         * @return 当前K线时间闭合的时间
         */
        private long getKlineTime() {
            if(timePeriod == 60000L) {
                return serverTime + offset;
            }

            if(timePeriod == 86400000L) {
                return getKlineTimeInDay();
            }
            return getNewTimeByPeriod();
        }

        /**
         * Minutes since the trade-day start are compared with the last close. Past the close, with
         * a night session, the candle moves to the trade-day start plus one day. For example, a
         * difference of 1260 minutes with a last close of 900 and a night session moves to the
         * next day.
         */
        private long getKlineTimeInDay() {
            long newTime;
            long tradeDay = getTradeDayTime();
            int diff = (int) ((serverTime - tradeDay) / (60 * 1000));
            if(tradeTime != null && diff > tradeTime.getLastClose() && tradeTime.hasNightPlate()) {
                //有夜盘且已过收市时间，K线算到下一个交易日
                newTime = tradeDay + 24*60*60*1000;
            } else {
                newTime = serverTime + offset;
            }
            return newTime;
        }

        /**
         * Prefers the session-aware close minute. Without one, the default rounds up to the next
         * multiple of the period: with 5-minute candles, 10:07 gives 10:10. The 60-minute fallback
         * rounds up to the hour when the session opens on the hour, so 10:10 gives 11:00.
         * Otherwise it uses half-hour boundaries: 10:10 gives 10:30 and 10:40 gives 11:30.
         * Boundaries are multiples of epoch milliseconds.
         */
        private long getNewTimeByPeriod() {
            long originTime = ((serverTime / timeMode) * timeMode);
            int timeInMin = getKlineTimeInMinute(0);

            if (this.timePeriod == 3600000L) {
                if(timeInMin != -1) {
                    return getTradeDayTime() + (timeInMin*60*1000);
                }
                if(isIntegralPoint) {
                    return originTime / timePeriod * timePeriod + timePeriod;
                }
                //计算半点钟的时间
                long halfTime1 = (1000 * 60 * 30);
                long halfTime = originTime / halfTime1 * halfTime1;
                if (originTime % timePeriod >= halfTime1) {
                    return halfTime + 3600000L;
                } else {
                    return halfTime + halfTime1;
                }
            }

            if(timeInMin != -1) {
                return getTradeDayTime() + (timeInMin*60*1000);
            }
            return originTime / timePeriod * timePeriod + timePeriod;
        }

        /**
         * 计算当前时间所在K线的收市时间（分钟）
         * @param diyTime 在交易时间上增加的分钟数
         * @return K线收市的分钟数，无法计算时返回-1
         */
        private int getKlineTimeInMinute(int diyTime) {
            if(tradeTime != null) {
                int ts = tradeTime.getOCTimeCount();
                int minute = (int) Stocks.getMinute(DateTimeUtils.getTime(serverTime));
                int period = (int) (timePeriod/(60000));

                LogUtils.PUSH.i("servertime="+minute+", period="+period);
                int lastCloseTime = -1;
                int counter = 0;
                int _firstOpen = -1;
                for(int i=0; i<ts; i++) {
                    IOCTime temp = tradeTime.findOCTimeBy(i);
                    if(temp == null) return -1;

                    int firstOpen = temp.getOpen() + diyTime;
                    int firstClose = temp.getClose() + diyTime;
                    counter++;
                    if(i == 0) {
                        if(minute < firstOpen) {
                            return -1;
                        }
                    } else {//上一段最后一根K线不满一个周期时，把本段开市时间往后推
                        int lastLength = lastCloseTime - _firstOpen;
                        if(lastLength != period) {
                            int partialEnd = firstOpen + (period - lastLength);
                            if (minute >= firstOpen && minute < partialEnd) {
                                return lastCloseTime;
                            }
                            firstOpen = partialEnd;
                        }
                    }

                    if(firstOpen != -1) {
                        for(int temp1 = firstOpen; ; temp1 = temp1 + period) {
                            int candleEndTime = temp1 + period;

                            if(minute >= temp1 && minute < candleEndTime) {
                                return Math.min(candleEndTime, firstClose);
                            }

                            if(minute >= firstClose && counter == ts) {
                                if(tradeTime.hasNightPlate()) {
                                    //有夜盘时，加一天再计算
                                    return getKlineTimeInMinute(diyTime + 24*60);
                                } else {
                                    return firstClose;
                                }
                            }

                            if(candleEndTime >= firstClose) {
                                lastCloseTime = firstClose;
                                _firstOpen = temp1;
                                break;
                            }
                        }
                    } else {
                        lastCloseTime = firstOpen;
                        _firstOpen = lastCloseTime;
                    }
                }
                return -1;
            }
            return -1;
        }

        /**
         * 取得交易日的时间
         * @return 交易日的时间
         */
        private long getTradeDayTime() {
            if(marketInfo != null) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-M-d H:m:s", Locale.getDefault());
                String serverTime = df.format(new Date(this.serverTime));
                String _tradeDay = marketInfo.getCurrentTradeDay(serverTime);

                try {
                    Date d = df.parse(_tradeDay);
                    if (d != null) {
                        return d.getTime();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            return (this.serverTime / 86_400_000) * 86_400_000;
        }
    }
}
