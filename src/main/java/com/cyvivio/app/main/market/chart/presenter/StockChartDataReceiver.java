/*
 * Turns chart data callbacks into scale adapters, axis bounds and series data on one quotation
 * chart view. Intraday and five-day updates set the global chart type's point count from a market
 * or trading-session line count, build price and volume scales, and then hand over the trend data.
 * Candle updates are dropped when the selected tab does not match the kline type. Otherwise the
 * visible high and low are rounded to scale labels before the candles are set. KDJ, MACD, RSI and
 * other indicators get widened bounds and a sub-chart adapter through a posted task, plus a
 * listener that rescales when the visible window moves.
 */
package com.cyvivio.app.main.market.chart.presenter;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.index.IndexCacheUtils;
import com.cyvivio.app.main.index.entity.Index;
import com.cyvivio.app.main.index.entity.Line;
import com.cyvivio.app.main.market.chart.adapter.BigChartFiveDayScaleAdapter;
import com.cyvivio.app.main.market.chart.adapter.BigChartKScaleAdapter;
import com.cyvivio.app.main.market.chart.adapter.BigChartOneDayScaleAdapter;
import com.cyvivio.app.main.market.chart.adapter.OneDayVolumeScaleAdapter;
import com.cyvivio.app.main.market.chart.adapter.SubScaleAdapter;
import com.cyvivio.app.main.market.chart.entity.IndexResult;
import com.cyvivio.app.main.market.chart.helper.TrendHelper;
import com.cyvivio.app.main.market.chart.widget.ChartType;
import com.cyvivio.app.main.market.chart.widget.SimpleQuotationChartView;
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;
import com.cyvivio.app.main.market.chart.widget.chartview.MacdHistogram;
import com.cyvivio.app.main.market.chart.widget.chartview.ViewContainer;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 实时数据接收, 用于展示等等
 */
public class StockChartDataReceiver implements OnChartDataUpdateListener {
    private final SimpleStock mStock;
    private final IChartView mIChartView;
    private final BigChartOneDayScaleAdapter mOneDayScaleAdapter;
    private final OneDayVolumeScaleAdapter mOneDayVolumeAdapter;
    private final BigChartFiveDayScaleAdapter mFiveDayScaleAdapter;
    private final BigChartKScaleAdapter mKScaleAdapter;
    /**
     * Decimal places shared by every adapter and label; set once in the constructor.
     */
    private final int dec;
    private final int tradeTimeId;
    private final boolean isHK;
    private SimpleQuotationChartView mSqc;


    /**
     * Widening factors of plus and minus 0.05 percent, used to leave a small gap above and below
     * indicator curves.
     */
    private static final float MAX_ADD_RATE = 1.0005f;
    private static final float MIN_RED_RATE = 0.9995f;
    /**
     * Unit labels passed to QuoteUtils.getAmount for values of 10000 or more; read from resources
     * only when a host view is given.
     */
    private String[] units;

    /**
     * The chart view and units come from the host view, and all four adapters share the same
     * decimal count.
     */
    public StockChartDataReceiver(BaseStock stock, IChartView iChartView) {
        this.mStock = stock.getSimpleStock();
        // A stock on an HK-only market with 2 decimals is shown with 3, so dec 2 becomes 3; every
        // other stock keeps its own dec.
        this.dec = Stocks.isHKStockOnly(stock.marketId) && stock.dec == 2 ? 3 : stock.dec;
        this.tradeTimeId = stock.tradeTimeId;
        this.mIChartView = iChartView;
        isHK = Stocks.isUsingHKUnit(stock.marketId);
        if (iChartView != null) {
            this.mSqc = iChartView.getChartView();
            units = mSqc.getContext().getResources().getStringArray(R.array.number_unit);
        }

        final int marketId = stock.marketId;
        final int marketType = Stocks.getStockType(marketId);
        mOneDayScaleAdapter = new BigChartOneDayScaleAdapter(marketId, tradeTimeId, dec);
        mOneDayVolumeAdapter = new OneDayVolumeScaleAdapter(dec);
        mFiveDayScaleAdapter = new BigChartFiveDayScaleAdapter(dec);
        mKScaleAdapter = new BigChartKScaleAdapter(marketType, marketId, dec);

        mSqc.setMarketId(marketId);
    }

    @Override
    public void onSuccess(int operationType, String symbol, Object... objects) {
        if (mIChartView != null) {
            mIChartView.onSuccess(operationType, symbol, objects);
        }
    }

    @Override
    public void onFailed(int operationType, String symbol, Object data) {
        if (mIChartView != null) {
            mIChartView.onFailed(operationType, symbol, data);
        }
    }

    /**
     * Draws the intraday chart; with a host view it only proceeds while the one-day tab is
     * selected, and updateDisplayChild is called first.
     */
    @Override
    public void updateOneDayData(TrendHelper trendHelper) {
        //切换视图
        if (mIChartView != null) {
            if (mIChartView.getCheckedIndexId() != R.id.chart_one_day) {
                return;
            } else {
                mIChartView.updateDisplayChild();
            }
        }
        // HS stocks without a session id (tradeTimeId zero or below) lock on the class and take
        // the point count from market info, only when the chart type is ONE_DAY. All other cases
        // lock on this instance.
        if (Stocks.isHSMarket(mStock.marketId) && tradeTimeId <= 0) {
            synchronized (StockChartDataReceiver.class) {
                ChartType chartType = mSqc.getGlobalChartType();
                MarketInfo marketInfo = MarketUtils.get(mSqc.getContext(), mStock.marketId);
                if (marketInfo != null && chartType == ChartType.ONE_DAY) {
                    chartType.setPointNum(marketInfo.getLineCount());
                    mSqc.setGlobalChartType(chartType);
                }
            }
        }else {
            synchronized (this) {
                ChartType chartType = mSqc.getGlobalChartType();
                MarketInfo marketInfo = MarketUtils.get(mSqc.getContext(), mStock.marketId);
                SymbolOCTime symbolOCTime = MarketUtils.getTradeTime(tradeTimeId);
                int pointNum;
                // Id 0 uses the market's line count, any other id uses the session's line count. A
                // missing source gives 0, which leaves the chart type's point count unchanged.
                if (tradeTimeId == 0) {
                    pointNum = marketInfo == null ? 0 : marketInfo.getLineCount();
                } else {
                    pointNum = symbolOCTime == null ? 0 : symbolOCTime.getLineCount();
                }
                if (pointNum != 0 && (chartType == ChartType.HK_ONE_DAY
                        || chartType == ChartType.US_ONE_DAY
                        || chartType == ChartType.ONE_DAY)) {
                    chartType.setPointNum(pointNum);
                    mSqc.setGlobalChartType(chartType);
                }
            }
        }

        // Intraday data has no session breaks, so any breaks left by the five-day view are
        // cleared.
        mSqc.setLineBreakList(null);

        mSqc.setLongitudeNum(5);
        mSqc.setMainLatitudeNum(3);
        mSqc.setSubLatitudeNum(2);
        // The scale map is keyed by "leftscale" and "rightscale", sized to the main latitude count
        // just set.
        Map<String, List<String>> map = trendHelper.getTimeSharingScale(mSqc.getMainLatitudeNumber(), dec);
        List<String> left = map.get("leftscale");
        List<String> right = map.get("rightscale");
        mOneDayScaleAdapter.setLeft(left);
        mOneDayScaleAdapter.setRight(right);
        mOneDayVolumeAdapter.setMaxVolume("" + trendHelper.getMaxTurnover());

        if (left != null) {
            // The last left label is passed as the max and the first as the min, the same argument
            // order used for candle bounds.
            mSqc.setMainCoordinatesExtremum(left.get(left.size() - 1), left.get(0));
        }

        // The volume sub-chart (null type) runs from the largest turnover down to 0.
        mSqc.setSubCoordinatesExtremum(null, "" + trendHelper.getMaxTurnover(), "0");

        mSqc.setMainTrendScaleDataAdapter(mOneDayScaleAdapter);
        mSqc.setOneDayVolumeAdapter(mOneDayVolumeAdapter);
        mSqc.setPriceData(trendHelper);
    }

    /**
     * Time stamps are parsed before the tab check. Break points are only read when a host view
     * exists, so without one no line breaks are set.
     */
    @Override
    public void updateFiveDayData(TrendHelper trendHelper) {
        List<Long> timeMills = trendHelper.parseTimeSharingTimeMills();
        List<Integer> breakPoints = null;
        if (mIChartView != null) {
            if (mIChartView.getCheckedIndexId() != R.id.chart_five_day) {
                return;
            } else {
                mIChartView.updateDisplayChild();
                breakPoints = trendHelper.getBreakPoints();
            }
        }
        if (Stocks.isHSMarket(mStock.marketId) && tradeTimeId <= 0) {
            synchronized (StockChartDataReceiver.class) {
                ChartType chartType = mSqc.getGlobalChartType();
                MarketInfo marketInfo = MarketUtils.get(mSqc.getContext(), mStock.marketId);
                if (marketInfo != null && chartType == ChartType.FIVE_DAY) {
                    // Five days of points: a market reporting 240 lines per day gives 1200 points.
                    chartType.setPointNum(marketInfo.getLineCount() * 5);
                    mSqc.setGlobalChartType(chartType);
                }
            }
        } else {
            synchronized (this) {
                ChartType chartType = mSqc.getGlobalChartType();
                MarketInfo marketInfo = MarketUtils.get(mSqc.getContext(), mStock.marketId);
                SymbolOCTime symbolOCTime = MarketUtils.getTradeTime(tradeTimeId);
                int pointNum;
                if (tradeTimeId == 0) {
                    pointNum = marketInfo == null ? 0 : marketInfo.getLineCount();
                } else {
                    pointNum = symbolOCTime == null ? 0 : symbolOCTime.getLineCount();
                }
                if (pointNum != 0 && (chartType == ChartType.HK_FIVE_DAY
                        || chartType == ChartType.US_FIVE_DAY
                        || chartType == ChartType.FIVE_DAY)) {
                    // Same rule as the intraday case, multiplied by five days.
                    chartType.setPointNum(pointNum * 5);
                    mSqc.setGlobalChartType(chartType);
                }
            }
        }

        mSqc.setLineBreakList(breakPoints);

        // Six vertical grid lines instead of the five used intraday, one more than the five days.
        mSqc.setMainLongitudeNum(6);
        mSqc.setSubLongitudeNum(6);
        Map<String, List<String>> map = trendHelper.getTimeSharingScale(mSqc.getMainLatitudeNumber(), dec);
        List<String> left = map.get("leftscale");
        List<String> right = map.get("rightscale");
        mFiveDayScaleAdapter.setLeft(left);
        mFiveDayScaleAdapter.setRight(right);
        mFiveDayScaleAdapter.setTimeMills(timeMills);

        if (left != null) {
            mSqc.setMainCoordinatesExtremum(left.get(left.size() - 1) + "", left.get(0) + "");
        }

        // The intraday volume adapter is reused for the five-day volume sub-chart.
        mOneDayVolumeAdapter.setMaxVolume("" + trendHelper.getMaxTurnover());
        mSqc.setSubCoordinatesExtremum(null, trendHelper.getMaxTurnover() + "", "0");

        mSqc.setMainTrendScaleDataAdapter(mFiveDayScaleAdapter);
        mSqc.setOneDayVolumeAdapter(mOneDayVolumeAdapter);
        mSqc.setPriceData(trendHelper);
    }

    /**
     * Widens the visible KDJ range and then applies the scale, bounds and data in a task queued
     * through the view's post.
     */
    @Override
    public void updateKDJData(List<String> K, List<String> D, List<String> J, int position, boolean update) {
        float[] maxMin = calculateKDJMaxMin(K, D, J, position, update);
        // Positive max is raised by 0.05 percent, and a negative max is moved toward zero, which
        // also raises it. For example, 80 becomes 80.04 and -10 becomes -9.995.
        final float max = maxMin[0] >= 0 ? maxMin[0] * MAX_ADD_RATE : maxMin[0] * MIN_RED_RATE;
        //最小值，如果大于0，则需要乘以小于1的数字，这样向下的空隙较大；如果小于0，则要用大于1的数字，这样空隙还是较大
        final float min = maxMin[1] >= 0 ? maxMin[1] * MIN_RED_RATE : maxMin[1] * MAX_ADD_RATE;
        final SubScaleAdapter scaleAdapter = new SubScaleAdapter(dec);
        // When the visible window moves, the labels are rebuilt from the new bounds. The axis
        // takes the wider of the adapter's result and the new bounds.
        ViewContainer.OnCoordinateChangeListener listener = (oldMax1, oldMin1) -> {
            double[] doubles = setSubScaleAdapterForMoving(scaleAdapter, "KDJ", dec, oldMax1, oldMin1);
            mSqc.setSubCoordinatesExtremum("KDJ", Math.max(doubles[0], oldMax1) + "", Math.min(doubles[1], oldMin1) + "");

        };
        mSqc.post(() -> {
            // If a cached KDJ definition has reference lines, the bounds are stretched to include
            // them before being set on the axis.
            double[] doubles = setSubScaleAdapterForMoving(scaleAdapter, "KDJ", dec, max, min);
            mSqc.setSubScaleDataAdapter("KDJ", scaleAdapter);
            mSqc.setSubCoordinatesExtremum("KDJ", doubles[0] + "", doubles[1] + "");
            mSqc.setKDJData(K, D, J, listener);
        });
    }

    /**
     * Combines the three series: the highest of their maxima and the lowest of their minima over
     * the same visible window.
     */
    private float[] calculateKDJMaxMin(List<String> K, List<String> D, List<String> J, int position, boolean update) {
        float[] floats1 = calculateMaxMin(K, position, update);
        float[] floats2 = calculateMaxMin(D, position, update);
        float[] floats3 = calculateMaxMin(J, position, update);
        return new float[]{NumberUtils.max(floats1[0], floats2[0], floats3[0]),
                NumberUtils.min(floats1[1], floats2[1], floats3[1])};
    }

    /**
     * Builds a scale symmetric around zero so DIF, DEA and the histogram share one centre line.
     */
    @Override
    public void updateMACDData(List<String> DIF, List<String> DEA, List<MacdHistogram.MacdBean> macd, int position, boolean update) {
        float[] maxMin = calculateMACDMaxMin(DIF, DEA, macd, position, update);
        final float oldMax = maxMin[0];
        final float oldMin = maxMin[1];
        // The larger magnitude of the two extremes sets both ends. With max 0.8 and min -1.2, the
        // top is 1.2 × 1.0005 = 1.2006 and the bottom is -1.2006.
        float max = Math.abs(oldMin) > oldMax ? Math.abs(oldMin) : oldMax;
        max *= MAX_ADD_RATE;
        float min = -max;
        //设置左侧刻度
        final SubScaleAdapter adapter = new SubScaleAdapter(dec);
        // Because the range is symmetric, the middle label is always 0. The adapter is attached
        // right away, not inside the posted task.
        adapter.setLeft(getLeftValueList(max, (min + max) / 2.0f, min));
        mSqc.setSubScaleDataAdapter("MACD", adapter);
        // When the window moves, labels use the new bounds with a fixed 0 middle, and the axis is
        // set to those bounds unchanged.
        ViewContainer.OnCoordinateChangeListener listener1 = (oldMax1, oldMin1) -> {
            adapter.setLeft(getLeftValueList(oldMax1, 0, oldMin1));
            mSqc.setSubCoordinatesExtremum("MACD", oldMax1 + "", oldMin1 + "");
        };
        mSqc.post(() -> {
            mSqc.setMACDData(DIF, DEA, macd, listener1);
        });
    }

    /**
     * Histogram values are turned into strings so the same string-based max/min scan covers all
     * three series.
     */
    private float[] calculateMACDMaxMin(List<String> DIF, List<String> DEA, List<MacdHistogram.MacdBean> macd, int position, boolean update) {
        List<String> macdStr = new ArrayList<>();
        for (MacdHistogram.MacdBean bean : macd) {
            macdStr.add(bean.getMacd() + "");
        }
        float[] floats1 = calculateMaxMin(DIF, position, update);
        float[] floats2 = calculateMaxMin(DEA, position, update);
        float[] floats3 = calculateMaxMin(macdStr, position, update);
        return new float[]{NumberUtils.max(floats1[0], floats2[0], floats3[0]),
                NumberUtils.min(floats1[1], floats2[1], floats3[1])};
    }

    /**
     * Widens the visible RSI range by an offset tied to the maximum, then applies the scale in a
     * posted task.
     */
    @Override
    public void updateRSIData(List<String> rsi1, List<String> rsi2, List<String> rsi3, int position, boolean update) {

        float[] minMax1 = calculateMaxMin(rsi1, position, update);
        float[] minMax2 = calculateMaxMin(rsi2, position, update);
        float[] minMax3 = calculateMaxMin(rsi3, position, update);

        final float oldMax = NumberUtils.max(minMax1[0], minMax2[0], minMax3[0]);
        final float oldMin = NumberUtils.min(minMax1[1], minMax2[1], minMax3[1]);
        // 上下留白，均按最大值的万分之五计算
        final float offset = 0.0005f * oldMax;
        // With max 70 the offset is 0.035, so the top becomes 70.035. A negative max gives a
        // negative offset, and subtracting it raises the top.
        final float max = oldMax >= 0 ? (oldMax + offset) : (oldMax - offset);
        // With min 30 and max 70 the bottom becomes 29.965.
        final float min = oldMin - (oldMin >= 0 ? offset : Math.abs(offset));
        final double[] mm = {max, min};

        //设置左侧刻度
        final SubScaleAdapter scaleAdapter = new SubScaleAdapter(dec);
        ViewContainer.OnCoordinateChangeListener listener = (oldMax1, oldMin1) -> {
            // The labels are rebuilt from the initial widened range mm, not the moved bounds. The
            // axis takes the wider of that result and the new bounds.
            double[] doubles = setSubScaleAdapterForMoving(scaleAdapter, "RSI", dec, mm[0], mm[1]);
            mSqc.setSubCoordinatesExtremum("RSI", Math.max(doubles[0], oldMax1) + "", Math.min(doubles[1], oldMin1) + "");
        };

        mSqc.post(() -> {
            double[] doubles = setSubScaleAdapterForMoving(scaleAdapter, "RSI", dec, mm[0], mm[1]);
            mSqc.setSubCoordinatesExtremum("RSI", doubles[0] + "", doubles[1] + "");
            mSqc.setSubScaleDataAdapter("RSI", scaleAdapter);
            mSqc.setRSIData(rsi1, rsi2, rsi3, listener);
        });
    }

    /**
     * Scans the visible window [start, end) returned by the view. The first item seeds both
     * values, and an empty window returns {0, 0}.
     */
    private float[] calculateMaxMin(List<String> data, int position, boolean update) {
        int[] positions = mSqc.calculateDataPosition(position, update, data.size());
        int startPosition = positions[0];
        int endPosition = positions[1];
        float max = 0, min = 0;
        for (int i = startPosition; i < endPosition; i++) {
            float item = NumberUtils.toFloat(data.get(i));
            if (i == startPosition) {
                max = item;
                min = max;
            } else {
                max = Math.max(item, max);
                min = Math.min(item, min);
            }
        }
        return new float[]{max, min};
    }

    /**
     * Reuses the y scale the view already holds. The first entry goes in as the max and the last
     * as the min.
     */
    @Override
    public void updateSpecialIndex(List<CandleLine.CandleLineBean> kline, List<IndexTransfer> transfer, String type, boolean update) {
        List<String> yScale = mSqc.getYScaleList();
        mKScaleAdapter.setYScaleList(yScale);
        mSqc.setMainCoordinatesExtremum(yScale.get(0), yScale.get(yScale.size() - 1));
        mSqc.setIndexData(kline, transfer, update);
    }

    /**
     * Returns false without drawing when the selected period tab and the kline type code disagree.
     * Each listed tab accepts exactly one code, and other tabs pass.
     */
    @Override
    public boolean updateKData(List<CandleLine.CandleLineBean> beans, int klineType, int position, boolean update) {
        if (mIChartView != null) {
            int indexId = mIChartView.getCheckedIndexId();
            if ((indexId == R.id.chart_day_k && klineType != 10)
                    || (indexId == R.id.chart_week_k && klineType != 11)
                    || (indexId == R.id.chart_month_k && klineType != 20)
                    || (indexId == R.id.chart_1minute_k && klineType != 1)
                    || (indexId == R.id.chart_3minute_k && klineType != 4)
                    || (indexId == R.id.chart_5minute_k && klineType != 2)
                    || (indexId == R.id.chart_15minute_k && klineType != 5)
                    || (indexId == R.id.chart_30minute_k && klineType != 6)
                    || (indexId == R.id.chart_60minute_k && klineType != 3)
                    || (indexId == R.id.chart_120minute_k && klineType != 7)) {
                return false;
            }
        }
        mSqc.setLongitudeNum(5);
        mSqc.setMainLatitudeNum(3);
        mSqc.setSubLatitudeNum(2);
        //计算k线最大最小值
        int mainLatitudeNumber = mSqc.getMainLatitudeNumber();
        // The result holds the raw max, the raw min, the rounded top label and the rounded bottom
        // label, in that order.
        String[] calculateKlineMaxMin = calculateKlineMaxMin(mainLatitudeNumber, position, update, beans);
        String max = calculateKlineMaxMin[2];
        String min = calculateKlineMaxMin[3];

        mKScaleAdapter.setKlineType(klineType);
        // The draw index is the start of the visible window, the same window the high/low scan
        // used.
        int[] positions = mSqc.calculateDataPosition(position, update, beans.size());
        mSqc.setKlineChartViewDrawIndex(positions[0]);
        mSqc.setMainKlineScaleDataAdapter(mKScaleAdapter);
        mSqc.setMainCoordinatesExtremum(max, min);
        // Raw extremes go to setMaxMinPrice, while the axis above uses the rounded scale bounds.
        mSqc.setMaxMinPrice(calculateKlineMaxMin[0], calculateKlineMaxMin[1]);
        mSqc.setKData(beans, position, update, mKScaleAdapter.getPattern());
        // Requests a redraw of the main chart after all adapters and data are in place.
        mSqc.getMainChartView().postInvalidate();
        if (mIChartView != null) {
            mIChartView.updateSkillColorOfMain();
        }
        return true;
    }

    /**
     * Stops candle scrolling on the chart view and, when present, on the host view.
     */
    @Override
    public void cancelKlineDataUpdate() {
        mSqc.cancelCandleLineScroll();
        if (mIChartView != null) {
            mIChartView.cancelCandleLineScroll();
        }
    }

    /**
     * 计算k线最大最小值
     */
    private String[] calculateKlineMaxMin(int mainHorizontal, int position, boolean update, List<CandleLine.CandleLineBean> beans) {
        // The window comes from the same position call as in updateKData, so both methods agree on
        // the visible candles.
        int[] positions = mSqc.calculateDataPosition(position, update, beans.size());
        int startPosition = positions[0];
        int endPosition = positions[1];
        //根据默认范围内的k线获取每组的最大值和最小值
        float maxNum = 0;
        float minNum = 0;
        for (int i = startPosition; i < endPosition; i++) {
            CandleLine.CandleLineBean bean = beans.get(i);
            float heightPrice = bean.getHeightPrice();
            float lowPrice = bean.getLowPrice();
            // A candle seeds both extremes when it is the window's first one or index 0.
            if (i == startPosition || i == 0) {
                maxNum = heightPrice;
                minNum = lowPrice;
            } else {
                maxNum = Math.max(heightPrice, maxNum);
                // After the seed, lows of 0 or below are skipped so they cannot pull the floor
                // down. A seed low of 0 is still kept.
                if (lowPrice < minNum && lowPrice > 0) {
                    minNum = lowPrice;
                }
            }
        }
        // The scale is built twice: first from the raw extremes, then from that scale's end
        // labels. The returned bounds are the second scale's first and last labels.
        Map<String, List<String>> scale = StockBigChartManager.getKScale(mainHorizontal, maxNum + "", minNum + "");
        List<String> left = scale.get("leftscale");
        if (left != null) {
            scale = StockBigChartManager.getKScale(mainHorizontal, left.get(0), left.get(left.size() - 1));
            left = scale.get("leftscale");
            if (left != null) {
                return new String[]{maxNum + "", minNum + "", left.get(0), left.get(left.size() - 1)};
            }
        }
        // If either scale has no left list, the raw extremes double as the axis bounds.
        return new String[]{maxNum + "", minNum + "", maxNum + "", minNum + ""};
    }

    /**
     * Applies a generic indicator through a posted task. The indicator's own max/min is recomputed
     * for the visible window and stored back into indexResult.
     */
    @Override
    public void updateOtherIndex(IndexResult indexResult, String indexType, int position, boolean update) {
        final SubScaleAdapter scaleAdapter = new SubScaleAdapter(dec);
        scaleAdapter.setSkillType(indexType);

        // The listener ignores its arguments and rereads the visible positions from the view. When
        // there are none, it does nothing.
        ViewContainer.OnCoordinateChangeListener listener = (oldMin, oldMax) -> {
            //计算最大最小值
            int[] dataPosition = mSqc.calculateDataPosition();
            if (dataPosition != null) {
                double[] maxMin = indexResult.getMaxMin(dataPosition[0], dataPosition[1], true);
                double[] doubles = checkMaxMin(maxMin);
                float max = (float) doubles[0];
                float min = (float) doubles[1];
                indexResult.setMaxMin(max, min);
                setSubScaleAdapterForMoving(scaleAdapter, indexType, dec, max, min);
                mSqc.setSubCoordinatesExtremum(indexType, max + "", min + "");
            }

        };

        mSqc.post(() -> {
            //计算最大最小值
            double[] maxMin;
            int[] dataPosition = mSqc.calculateDataPosition();
            // With no visible positions, the whole-series extremes for this indicator type are
            // used instead.
            if (dataPosition == null) {
                maxMin = indexResult.getMaxMin(indexType);
            } else {
                maxMin = indexResult.getMaxMin(dataPosition[0], dataPosition[1], true);
            }
            maxMin = checkMaxMin(maxMin);
            indexResult.setMaxMin(maxMin[0], maxMin[1]);
            setSubScaleAdapterForMoving(scaleAdapter, indexType, dec, maxMin[0], maxMin[1]);
            mSqc.setSubCoordinatesExtremum(indexType, maxMin[0] + "", maxMin[1] + "");
            mSqc.setSubScaleDataAdapter(indexType, scaleAdapter);
            mSqc.setOtherIndexData(indexResult, indexType, listener);
        });
    }

    /**
     * When max holds the negative constant and min the positive one checked here, the range is
     * replaced with 100 to 0. The array is changed in place and returned.
     */
    private double[] checkMaxMin(double[] maxMin) {
        if (maxMin != null && maxMin[0] == -140737488355327.0 && maxMin[1] == 140737488355327.0) {
            maxMin[0] = 100;
            maxMin[1] = 0;
        }
        return maxMin;
    }


    /**
     * 移动修正Adapter，让它处理数字和金额刻度
     *
     * @param type 指标类型
     * @param dec  小数位
     * @return 最大值数组：[0]为数据计算出来的最大值，[1]为数据计算出来的最小值
     */
    private double[] setSubScaleAdapterForMoving(SubScaleAdapter adapter, String type, int dec,
                                                 double inMax, double inMin) {
        // When a cached index of this type has lines, their y values become the labels, formatted
        // to dec, and the bounds grow to include them. Lines at 20, 50 and 80 with bounds 70 and
        // 30 return {80, 20}. Otherwise the labels are max, midpoint and min, and the inputs come
        // back unchanged.
        Index index = IndexCacheUtils.getCacheIndexBy(type);
        double max = inMax;
        double min = inMin;
        if (index != null && index.lineList != null && index.lineList.size() > 0) {
            List<String> list = new ArrayList<>(index.lineList.size());
            for (Line line : index.lineList) {
                double y = NumberUtils.toDouble(line.y);
                list.add(QuoteUtils.getPrice(y, dec, false));
                max = Math.max(max, y);
                min = Math.min(min, y);
                LogUtils.DEBUG.d(type, "y=" + y);
            }
            adapter.setLeftValue(list);
        } else {
            adapter.setLeft(getLeftValueList(inMax, (inMax + inMin) / 2, inMin));
        }
        return new double[]{max, min};
    }

    //处理左侧刻度的数据
    private List<String> getLeftValueList(double... values) {
        // A value of 10000 or more is formatted as an amount using the units and the HK flag, and
        // smaller values (including any negative) as a price. Null or empty input gives an empty
        // list.
        List<String> leftValue = new ArrayList<>();
        if (values != null && values.length > 0) {
            for (double value : values) {
                //大于10000就以金额的模式处理
                if (value >= 10000) {
                    leftValue.add(QuoteUtils.getAmount(value, dec, isHK, units) + "");
                } else {
                    leftValue.add(QuoteUtils.getPrice(value, dec) + "");
                }
            }
        }
        return leftValue;
    }
}
