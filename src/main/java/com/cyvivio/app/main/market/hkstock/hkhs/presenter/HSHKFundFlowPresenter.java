/*
 * Fetches quotes and kline series for the Shanghai and Shenzhen connect channel symbols, turns
 * them into an HSHKBaseStock or FundFlowData lists, and pushes the results to the
 * IFundFlowListener. Each request creates a fresh QuotationPresenter inside
 * ThreadUtils.requestSync. Each callback copies kline close prices and times into points in order.
 * calculateFundFlowData then merges the two channel series into one net flow series scaled by 1e6,
 * optionally aligned to a stock series' time axis. Apart from the listener, no state is kept
 * between requests.
 */
package com.cyvivio.app.main.market.hkstock.hkhs.presenter;

import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;
import com.cyvivio.app.main.market.hkstock.hkhs.entity.HSHKBaseStock;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.StockType;
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.velvono.common.BasePresenter;
import com.velvono.common.IUpdatable;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HSHKFundFlowPresenter implements BasePresenter {
    /**
     * The same instance is returned for every "no data" result of calculateFundFlowData, so
     * anything added to it would show up in later results.
     */
    private static final List<FundFlowData> EMPTY_LIST = new ArrayList<>(0);

    /**
     * May be null; every callback checks it before use, so results are silently dropped without a
     * listener.
     */
    final IFundFlowListener mListener;

    public HSHKFundFlowPresenter(IFundFlowListener listener) {
        mListener = listener;
    }

    /**
     * isSH picks the channel symbol, and the same flag is passed back to onUpdateFundFlow so the
     * view knows which side was updated.
     */
    public void requestSymbolQuotation(final boolean isSH) {
        final SimpleStock stock = isSH ? StockType.HK_HKSH_STOCK : StockType.HK_HKSZ_STOCK;
        final List<SimpleStock> list = new ArrayList<>(1);
        // A new SimpleStock is built from marketId and code only, because the request needs a
        // list.
        list.add(new SimpleStock(stock.marketId, stock.code));

        ThreadUtils.requestSync(() -> {
            QuotationPresenter presenter = new QuotationPresenter();
            presenter.requestSymbolQuotation(list, new UpdatableAdapter<Symbol>(){
                @Override
                public void onUpdateDataList(List<Symbol> list, int retCode, String retMsg) {
                    // Relies on the reply holding at least one symbol; only the first is used.
                    Symbol data = list.get(0);
                    HSHKBaseStock stock = new HSHKBaseStock();
                    stock.copyOnly(list.get(0));
                    // restLimit and price both take the quoted price.
                    stock.restLimit = data.price;
                    stock.riseRate = data.riseRate;
                    stock.price = data.price;
                    // The base depends on stock.code as set by copyOnly. For example, a price of
                    // 1500 gives 40500 for "SHHK04" or "SZHK04", and 50500 for any other code.
                    if ("SHHK04".equals(stock.code)
                            || "SZHK04".equals(stock.code)) {
                        stock.netFundFlow = calculateNetFundFlow(stock.price);
                    } else {
                        stock.netFundFlow = calculateHSNetFundFlow(stock.price);
                    }
                    if (mListener != null) {
                        mListener.onUpdateFundFlow(stock, isSH);
                    }
                }
            });
        });
    }

    /**
     * Asks for klines of the given type up to the current time and reports close/time points
     * through onUpdateStockChart. Empty and error replies report an empty list instead.
     */
    public void requestKlineDataBy(final int type,
                                          final SimpleStock stock) {
        ThreadUtils.requestSync(() -> {
            QuotationPresenter presenter = new QuotationPresenter();
            presenter.requestKlineDataBy(stock, type, DateTimeUtils.getCurrentTimeString(), new IUpdatable<KlineDataSet>() {
                @Override
                public void onUpdateDataList(List<KlineDataSet> list, int retCode, String retMsg) {
                    KlineDataSet data = list.get(0);
                    // If the first data set has null or no klines, this path makes no listener
                    // call at all.
                    if (data.klines != null && data.klines.size() > 0) {
                        int size = data.klines.size();
                        List<FundFlowData> one = new ArrayList<>(size);
                        for (CandleLine.CandleLineBean k : data.klines) {
                            FundFlowData f = new FundFlowData();
                            f.price = k.getClosePrice();
                            f.time = k.getTime();
                            one.add(f);
                        }
                        if (mListener != null) {
                            mListener.onUpdateStockChart(one);
                        }
                    }
                }

                @Override
                public void onUpdateEmptyList(String retMsg) {
                    if (mListener != null) {
                        mListener.onUpdateStockChart(new ArrayList<>(0));
                    }
                }

                @Override
                public void onUpdateError(int retCode, String retMsg) {
                    if (mListener != null) {
                        mListener.onUpdateStockChart(new ArrayList<>(0));
                    }
                }
            });
        });
    }

    /**
     * 获取资金流动图标数据
     */
    public void requestFundFlowDataBy(final int type) {
        // Sends two requests, Shanghai then Shenzhen, each with its own callback carrying isSH.
        // Their results reach onUpdateFundChart separately, so the caller must collect both before
        // merging.
        ThreadUtils.requestSync(() -> {
            QuotationPresenter presenter = new QuotationPresenter();
            presenter.requestKlineDataBy(StockType.HK_HKSH_STOCK, type, DateTimeUtils.getCurrentTimeString(),
                    createListener(true));
            presenter.requestKlineDataBy(StockType.HK_HKSZ_STOCK, type, DateTimeUtils.getCurrentTimeString(),
                    createListener(false));
        });
    }

    /**
     * Unlike requestKlineDataBy, every outcome here, including a set with no klines, reaches
     * onUpdateFundChart, with an empty list when there are no points.
     */
    private IUpdatable<KlineDataSet> createListener(final boolean isSH) {
        return new IUpdatable<KlineDataSet>() {
            @Override
            public void onUpdateDataList(List<KlineDataSet> list, int retCode, String retMsg) {
                KlineDataSet data = list.get(0);
                if (data.klines != null && data.klines.size() > 0) {
                    int size = data.klines.size();
                    List<FundFlowData> one = new ArrayList<>(size);
                    for (CandleLine.CandleLineBean k : data.klines) {
                        FundFlowData f = new FundFlowData();
                        f.price = k.getClosePrice();
                        f.time = k.getTime();
                        one.add(f);
                    }
                    if (mListener != null) {
                        mListener.onUpdateFundChart(one, isSH);
                    }
                } else {
                    if (mListener != null) {
                        mListener.onUpdateFundChart(new ArrayList<>(0), isSH);
                    }
                }
            }

            @Override
            public void onUpdateEmptyList(String retMsg) {
                if (mListener != null) {
                    mListener.onUpdateFundChart(new ArrayList<>(0), isSH);
                }
            }

            @Override
            public void onUpdateError(int retCode, String retMsg) {
                if (mListener != null) {
                    mListener.onUpdateFundChart(new ArrayList<>(0), isSH);
                }
            }
        };
    }

    /**
     * Subtracts the price from a 52000 base; for example, 51000 gives 1000.
     */
    static double calculateHSNetFundFlow(double price) {
        return 52000.0 - price;
    }

    /**
     * Subtracts the price from a 42000 base; for example, 41990 gives 10. Both merge helpers use
     * this formula for both channels.
     */
    static double calculateNetFundFlow(double price) {
        return 42000.0 - price;
    }

    /**
     * 计算沪/深港通合计的净流入数据。
     * 若个股走势不为空，以个股走势的时间为基准合成；否则只用沪/深港通两边的数据合成。
     *
     * @param s  沪港通数据
     * @param ss 深港通数据
     * @param sz 个股走势数据（提供时间轴）
     * @return 合计的净流入数据，沪/深港通任一边为空时返回空集合
     */
    public List<FundFlowData> calculateFundFlowData(List<FundFlowData> s,
                                                    List<FundFlowData> ss,
                                                    List<FundFlowData> sz) {
        // If either channel is empty, the result is EMPTY_LIST even when sz has points.
        if (s.size() > 0 && ss.size() > 0) {
            if (sz.size() > 0) {
                return calculateNetFundFlowWithStockList(s, ss, sz);
            } else {
                return calculateNetFundFlowOnlyGgt(s, ss);
            }
        }
        return EMPTY_LIST;
    }

    /**
     * The output follows sz exactly: one point per sz entry, with the same time and order. A
     * channel's own prices only count where both channel maps hold that time.
     */
    private List<FundFlowData> calculateNetFundFlowWithStockList(List<FundFlowData> s,
                                                                 List<FundFlowData> ss,
                                                                 List<FundFlowData> sz) {
        int size = sz.size();
        // Channel points are looked up by exact time string, so sz times must use the same format
        // as the channel klines.
        Map<String, FundFlowData> mapS = toMap(s);
        Map<String, FundFlowData> mapSS = toMap(ss);
        List<FundFlowData> ff = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            FundFlowData data = sz.get(i);
            FundFlowData first = mapS.get(data.time);
            FundFlowData last = mapSS.get(data.time);
            if (first != null && last != null) {
                // Example: Shanghai 41990 and Shenzhen 41995 give d1 = 10 and d2 = 5, so the point
                // becomes 15 * 1e6 = 1.5e7.
                double d1 = calculateNetFundFlow(first.price);
                double d2 = calculateNetFundFlow(last.price);

                FundFlowData f = new FundFlowData();
                // The sum is scaled by 1e6 before it is stored.
                f.price = (d1 + d2) * 1e6;
                f.time = data.time;
                ff.add(f);
            } else {
                // 任一边缺少该时间点的数据时记为 0
                FundFlowData f = new FundFlowData();
                f.price = 0;
                f.time = data.time;
                ff.add(f);
            }
        }
        return ff;
    }

    private List<FundFlowData> calculateNetFundFlowOnlyGgt(List<FundFlowData> s,
                                                           List<FundFlowData> ss) {
        // 以较长的一边为时间基准，另一边缺少的时间点按 0 计
        int sSize = s.size();
        // Every point of the longer list is kept, in its own order and with its own times.
        int ssSize = ss.size();
        int size = Math.max(sSize, ssSize);
        // When the sizes are equal, ss is the base list and s is looked up by time.
        List<FundFlowData> l = sSize > ssSize ? s : ss;
        List<FundFlowData> e = sSize > ssSize ? ss : s;
        Map<String, FundFlowData> map = toMap(e);
        List<FundFlowData> ff = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            FundFlowData data = l.get(i);
            FundFlowData data1 = map.get(data.time);
            // The base side always counts. A missing time on the other side adds 0 rather than
            // zeroing the point, unlike the stock-aligned path. Example: base 41990 with no match
            // gives 10 * 1e6 = 1e7.
            double d1 = calculateNetFundFlow(data.price);
            double d2 = data1 == null ? 0 : calculateNetFundFlow(data1.price);

            FundFlowData f = new FundFlowData();
            f.price = (d1 + d2) * 1e6;
            f.time = data.time;
            ff.add(f);
        }
        return ff;
    }

    /**
     * Indexes points by time. If times repeat, the later entry overwrites the earlier one.
     */
    private Map<String, FundFlowData> toMap(List<FundFlowData> list) {
        Map<String, FundFlowData> map = new HashMap<>();
        for (FundFlowData data : list) {
            map.put(data.time, data);
        }
        return map;
    }
}
