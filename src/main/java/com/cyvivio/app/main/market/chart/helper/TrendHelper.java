/*
 * Holds one trend chart's minute points together with a running max and min price and a lastClose
 * baseline, and turns them into what the chart draws: times, prices, averages, volume bars and the
 * y-axis scale. The constructor scans the points for the price extremes. Live pushes through
 * updateOneDayTrendPush either update the last point or append a new one, and each valid price
 * widens the extremes. replacePriceData overwrites prices in order and resets the extremes from
 * the new prices. breakPoints is filled only by parseTimeSharingTimeMills, so that method must run
 * before getBreakPoints is read.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.content.Context;

import com.cyvivio.app.main.market.chart.adapter.BigChartOneDayScaleAdapter;
import com.cyvivio.app.main.market.chart.entity.StockChartBean;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.widget.TrendChartViewItem;
import com.cyvivio.app.main.market.chart.widget.chartview.Histogram;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.PointSupplement;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.OCTime;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TrendData;
import com.cyvivio.common.listener.Callback;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TrendHelper {

    /**
     * The data set's iteration order is treated as time order; the last element is taken as the
     * newest point.
     */
    private final StockChartBean<TrendData> trendData;

    /**
     * Positions where a new calendar day starts; rebuilt on each call to
     * parseTimeSharingTimeMills.
     */
    private final List<Integer> breakPoints = new ArrayList<>();

    private final boolean isOneDay;

    /**
     * Seeded by the constructor scan; setMaxPrice and setMinPrice can only widen the range
     * afterwards.
     */
    private double maxPrice;

    private double minPrice;

    private double lastClose;

    /**
     * isOneDay and lastClose are assigned before the scan because parseTimeSharingMaxMinPrice
     * reads both to stand in for zero prices.
     */
    public TrendHelper(StockChartBean<TrendData> trendData, double lastClose, boolean isOneDay) {
        this.trendData = trendData;
        this.isOneDay = isOneDay;
        this.lastClose = lastClose;
        Map<String, String> trendMaxMinPriceMap = parseTimeSharingMaxMinPrice(trendData);
        maxPrice = NumberUtils.toDouble(trendMaxMinPriceMap.get("maxPrice"));
        minPrice = NumberUtils.toDouble(trendMaxMinPriceMap.get("minPrice"));


        // A NaN close falls back to the midpoint of the scanned range; for a max of 12 and a min
        // of 10 the baseline becomes 11.
        if (Double.isNaN(lastClose)) {

            this.lastClose = (maxPrice + minPrice) / 2;
        }
    }

    public Map<String, List<String>> getTimeSharingScale(int mYscaleNum, int mChartDataMaxLength) {
        // The left scale is read as bottom-to-top: entry 0 is taken as the minimum and the last
        // entry as the maximum, so it needs at least one entry.
        Map<String, List<String>> coorMap = ChartUtils.getTimeSharingScale(mYscaleNum, "" + getMaxPrice(), "" + getMinPrice(), "" + getLastClose());

        List<String> scaleList = coorMap.get("leftscale");
        float maxPercent = NumberUtils.toFloat(scaleList.get(scaleList.size() - 1));
        float minPercent = NumberUtils.toFloat(scaleList.get(0));

        // Only the two end labels are recomputed from the ends of the left scale and formatted to
        // mChartDataMaxLength; the inner labels keep the values ChartUtils returned.
        String newTop = NumberUtils.format(ChartUtils.calYMaxWithSpace(maxPercent, minPercent, mYscaleNum, 30), mChartDataMaxLength, true);
        String newBottom = NumberUtils.format(ChartUtils.calYMinWithSpace(maxPercent, minPercent, mYscaleNum, 30), mChartDataMaxLength, true);
        scaleList.set(0, newBottom);
        scaleList.set(scaleList.size() - 1, newTop);
        coorMap.put("leftscale", scaleList);
        return coorMap;
    }

    /**
     * Returns the largest turnover as a string. Equal or larger values replace the current
     * maximum; turnovers 5, 9 and 3 give "9.0". An empty set gives "0.0", and a missing bean gives
     * "".
     */
    private String parseTimeSharingMaxTurnover() {
        if (trendData == null) {
            return "";
        }
        AbstractSet<TrendData> dataSet = trendData.getDataSet();
        float lastPrice = 0f;
        float maxTurnover = 0f;
        int i = 0;
        try {
            for (TrendData item : dataSet) {
                if (i == 0) {
                    lastPrice = NumberUtils.toFloat(item.getNowPrice());
                    maxTurnover = NumberUtils.toFloat(item.getTurnover());
                } else {
                    float curTurnover = NumberUtils.toFloat(item.getTurnover());
                    if (!(maxTurnover > curTurnover)) {
                        maxTurnover = NumberUtils.toFloat(item.getTurnover());
                    }
                }
                Histogram.HistogramBean histogramBean = new Histogram.HistogramBean(NumberUtils.toFloat(item.getNowPrice()) - lastPrice, NumberUtils.toFloat(item.getTurnover()));
                lastPrice = NumberUtils.toFloat(item.getNowPrice());
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return maxTurnover + "";
    }

    /**
     * 复制 TrendHelper（深拷贝分时数据）
     */
    public TrendHelper copy() {

        // The copy rescans its own points, so its extremes come from the data alone, not from any
        // widening done by pushes. Its breakPoints stay empty until it is parsed.
        StockChartBean<TrendData> trendData = new StockChartBean<>();
        LinkedHashSet<TrendData> dataSet = new LinkedHashSet<>();
        for (TrendData item : this.trendData.getDataSet()) {
            dataSet.add(new TrendData(item));
        }
        trendData.setDataSet(dataSet);

        return new TrendHelper(trendData, this.lastClose, this.isOneDay);
    }

    public void replacePriceData(List<Double> priceList, List<OCTime> ocTimeList) {
        int nowPriceSize = priceList.size();
        AbstractSet<TrendData> dataSet = trendData.getDataSet();


        // With trading windows given, only points that fall inside some window are kept. A window
        // with open 570 and close 690 keeps minutes 571 through 691, because open is exclusive and
        // close is extended by one.
        if (ocTimeList != null && !ocTimeList.isEmpty()) {

            List<TrendData> pointList = new ArrayList<>();

            int size = ocTimeList.size();
            for (TrendData trendData : dataSet) {

                for (int i = 0; i < size; i++) {

                    int openTime = ocTimeList.get(i).open;
                    int closeTime = ocTimeList.get(i).close + 1;


                    long currMinutes = trendData.getTimeMills();

                    if (currMinutes > openTime && currMinutes <= closeTime) {
                        pointList.add(trendData);
                    }
                }
            }

            // The shared set inside the bean is changed in place, so every holder of that bean
            // sees the filtered points.
            dataSet.clear();
            dataSet.addAll(pointList);
        }

        // Prices are assigned by position. With three points and two prices, the third point keeps
        // its old price; extra prices are ignored.
        int j = 0;
        for (TrendData td : dataSet) {

            if (j < nowPriceSize) {
                td.setNowPrice(String.valueOf(priceList.get(j)));
                j++;
            }
        }
        // An empty priceList (no minute yet, as at the open) keeps the old extremes. Otherwise the
        // last price becomes the new lastClose baseline.
        if (priceList.isEmpty()) return;
        // The new extremes come from priceList alone, unlike the constructor scan, which also
        // counts average prices.
        maxPrice = Collections.max(priceList);
        minPrice = Collections.min(priceList);
        lastClose = priceList.get(priceList.size() - 1);
    }

    /**
     * Returns the raw minute offsets; parseTimeSharingTimeMills returns full timestamps instead.
     */
    public List<Long> getTrendTimeList() {
        if (trendData == null) return new ArrayList<>(0);
        List<Long> timeList = new ArrayList<>();
        for (TrendData trendData : this.trendData.getDataSet()) {
            timeList.add(trendData.getTimeMills());
        }
        return timeList;
    }

    /**
     * Turns each point's minute offset into a timestamp on its trade day; minute 570 adds
     * 34,200,000 ms. Day comparisons use the default time zone, because the locale passed to
     * Calendar does not set it.
     */
    public List<Long> parseTimeSharingTimeMills() {
        if (trendData == null) {
            return new ArrayList<>(0);
        }
        AbstractSet<TrendData> dataSet = trendData.getDataSet();


        // Cleared first so repeated calls do not pile up stale positions.
        breakPoints.clear();
        List<Long> timeList = new ArrayList<>();
        Calendar d2 = Calendar.getInstance(Locale.CHINA);
        Calendar d1 = Calendar.getInstance(Locale.CHINA);
        int index = 0;
        for (TrendData trendData : dataSet) {
            long minutes = trendData.getTimeMills();
            long time = DateTimeUtils.getTime(trendData.getTradeDay(), minutes * 60000);
            d2.setTimeInMillis(time);
            timeList.add(time);
            // The first point only sets the reference day, so index 0 is never a break.
            if (index == 0) {
                d1.setTimeInMillis(time);
            } else {

                // A break is recorded when the day or the year differs from the current day.
                if (!(d2.get(Calendar.DAY_OF_YEAR) == d1.get(Calendar.DAY_OF_YEAR) && d2.get(Calendar.YEAR) == d1.get(Calendar.YEAR))) {

                    breakPoints.add(index);
                    // The reference moves to the new day so each boundary is recorded once; points
                    // on days A, A, B, B, C give breaks [2, 4].
                    d1.setTimeInMillis(time);
                }
            }
            index++;
        }
        return timeList;
    }

    public List<String> parseTimeSharingPrice() {
        if (trendData == null) {
            return new ArrayList<>(0);
        }
        AbstractSet<TrendData> dataSet = trendData.getDataSet();
        List<String> priceList = new ArrayList<>();
        for (TrendData trendData : dataSet) {
            priceList.add(trendData.getNowPrice());
        }
        return priceList;
    }

    public List<String> parseTimeSharingAverage() {
        if (trendData == null) {
            return new ArrayList<>(0);
        }
        AbstractSet<TrendData> dataSet = trendData.getDataSet();
        List<String> priceList = new ArrayList<>();
        for (TrendData trendData : dataSet) {
            priceList.add(trendData.getAveragePrice());
        }
        return priceList;
    }

    /**
     * Each bar pairs a point's turnover with its price change from the previous point. The first
     * point is compared with the bean's yesterday close; with a close of 10 and prices 10.2 and
     * 10.1, the changes are 0.2 and -0.1.
     */
    public List<Histogram.HistogramBean> parseTimeSharingTurnover() {
        if (trendData == null) {
            return new ArrayList<>(0);
        }
        AbstractSet<TrendData> dataSet = trendData.getDataSet();
        List<Histogram.HistogramBean> turnoverList = new ArrayList<>();
        int i = 0;
        float lastPrice = 0f;
        for (TrendData trendData : dataSet) {
            if (i == 0) {
                lastPrice = NumberUtils.toFloat(this.trendData.getYesterdayClose());
            }
            Histogram.HistogramBean histogramBean = new Histogram.HistogramBean(NumberUtils.toFloat(trendData.getNowPrice()) - lastPrice, NumberUtils.toFloat(trendData.getTurnover()));
            turnoverList.add(histogramBean);
            lastPrice = NumberUtils.toFloat(trendData.getNowPrice());
            i++;
        }
        return turnoverList;
    }

    private Map<String, String> parseTimeSharingMaxMinPrice(StockChartBean<TrendData> trendData) {

        if (trendData == null) {
            return new HashMap<>(0);
        }

        AbstractSet<TrendData> dataSet = trendData.getDataSet();

        // Double.MIN_VALUE is the smallest positive double, not the most negative one. Here it
        // serves only as the marker for "no point seen", so an empty set returns "0.0" for both
        // values.
        double maxPrice = Double.MIN_VALUE;
        double minPrice = Double.MAX_VALUE;
        int index = 0;
        for (TrendData item : dataSet) {
            double nowPrice = NumberUtils.toDouble(item.getNowPrice());
            double avgPrice = NumberUtils.toDouble(item.getAveragePrice());

            // In one-day mode a zero price is replaced by lastClose, or by the average price when
            // lastClose is illegal, so missing prices do not pull the minimum to zero.
            if (isOneDay && nowPrice == 0) {
                if (!QuoteUtils.illegal(lastClose)) {
                    nowPrice = lastClose;
                } else {
                    nowPrice = avgPrice;
                }
            }

            double bigger = Math.max(nowPrice, avgPrice);
            double smaller = Math.min(nowPrice, avgPrice);

            // The first point seeds both values. After that, the max takes the larger of price and
            // average, and the min accepts only positive values. For points (10.0, 9.8) and (10.3,
            // 10.1), the max is 10.3 and the min is 9.8.
            if (index != 0) {
                maxPrice = Math.max(bigger, maxPrice);
                //当最小值不大于0时，舍弃
                if (smaller < minPrice && smaller > 0) {
                    minPrice = smaller;
                }
            } else {
                maxPrice = bigger;
                minPrice = smaller;
            }
            index++;
        }

        Map<String, String> map = new HashMap<>();
        map.put("maxPrice", (maxPrice == Double.MIN_VALUE ? 0 : maxPrice) + "");
        map.put("minPrice", (minPrice == Double.MAX_VALUE ? 0 : minPrice) + "");
        return map;
    }

    /**
     * Copies the whole set to an array on each call to reach the last element. Returns null when
     * the bean is missing or has no points.
     */
    public TrendData getLastTrendData() {
        if (trendData != null && trendData.getDataSet().size() > 0) {
            int size = trendData.getDataSet().size();
            if (size > 0) {
                TrendData[] data = trendData.getDataSet().toArray(new TrendData[size]);
                return data[size - 1];
            }
        }
        return null;
    }


    /**
     * Appends at the end of the set, so the new point becomes the one getLastTrendData returns.
     * Does nothing when the bean is missing.
     */
    public void appendTrend(TrendData trendData) {
        if (this.trendData != null) {
            this.trendData.getDataSet().add(trendData);
        }
    }


    /**
     * Returns the live list, not a copy; its contents change on the next call to
     * parseTimeSharingTimeMills.
     */
    public List<Integer> getBreakPoints() {
        return breakPoints;
    }

    public boolean isOneDay() {
        return isOneDay;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    /**
     * Only widens the maximum and ignores NaN: with a max of 10.5, a push of 10.2 leaves it at
     * 10.5.
     */
    public void setMaxPrice(double currentMaxPrice) {
        if (!Double.isNaN(currentMaxPrice)) {
            this.maxPrice = Math.max(currentMaxPrice, this.maxPrice);
        }
    }

    public double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(double currentMinPrice) {
        if (!Double.isNaN(currentMinPrice)) {
            this.minPrice = Math.min(currentMinPrice, this.minPrice);
        }
    }

    public double getMaxTurnover() {
        return NumberUtils.toDouble(parseTimeSharingMaxTurnover());
    }

    public double getLastClose() {
        return lastClose;
    }


    public void updateOneDayTrendPush(Context context, Symbol symbol, Callback callback) {
        try {
            if (symbol == null || !isOneDay) {
                return;
            }

            PointSupplement pointSupplement = PointSupplement.getInstance();
            String serverTime = symbol.serverTime;
            String day = pointSupplement.getDayByServerTime(serverTime);

            String dayStartTime = serverTime;
            // Minutes from the day start to the server time, counted from 1 because of the +1. If
            // day parses to midnight of the same date, 09:30:20 gives 570 whole minutes, plus 1,
            // so 571.
            long minutes = (DateTimeUtils.getTime(dayStartTime) - DateTimeUtils.getTime(day)) / 60 / 1000 + 1;

            TrendData latestTrendData = getLastTrendData();
            if (latestTrendData != null) {

                long lastPointTimePoint = latestTrendData.getTimeMills();

                // A newer minute starts a new point, the same minute updates the last point in
                // place, and an older minute is only logged.
                if (minutes > lastPointTimePoint) {
                    appendTrend(createTrendData(minutes, day, symbol, latestTrendData));
                } else if (lastPointTimePoint == minutes) {
                    updateTrendData(latestTrendData, symbol);
                } else {
                    LogUtils.DEBUG.e("push trend 推送时间比最一根分时线要小，时间异常。");
                }
            } else {

                // With no points yet, a point is started only while PointSupplement reports trade
                // time for the symbol's market.
                if (pointSupplement.isTradeTime(MarketUtils.get(context, symbol.market), serverTime)) {
                    appendTrend(createTrendData(minutes, day, symbol, null));
                }
            }

            // The callback runs after any of these branches, but an early return or a caught
            // exception skips it.
            if (callback != null) {
                callback.nextStep(0, "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private TrendData createTrendData(long minutes, String day, Symbol symbol, TrendData last) {
        // The new point starts from a copy of the last one with volume and amount cleared, and
        // then this minute's volume and amount are added onto it.
        TrendData trendData = new TrendData(last);
        trendData.setTurnover("0");
        trendData.setAmount("0");
        trendData.setTimeMills(minutes);
        trendData.setTradeDay(day);
        updateTrendData(trendData, symbol);
        // Minute values of 1440 and above are only logged; the point is still returned and
        // appended.
        if (minutes >= 1440) {

            LogUtils.DEBUG.e("TREND_PUSH", "minute>>" + minutes);
        }
        return trendData;
    }

    private void updateTrendData(TrendData trendData, Symbol symbol) {


        // A valid price updates the point and also widens the helper's max and min.
        if (!QuoteUtils.illegal(symbol.price)) {
            trendData.setNowPrice(String.valueOf(symbol.price));
            setMaxPrice(symbol.price);
            setMinPrice(symbol.price);
        }

        if (!QuoteUtils.illegal(symbol.average)) {
            trendData.setAveragePrice(String.valueOf(symbol.average));
        }

        // Volume accumulates. Amount grows by price times volume, using the price just set above.
        // For a turnover of 100, a volume of 20 and a price of 10, turnover becomes 120 and amount
        // grows by 200.
        if (!QuoteUtils.illegal(symbol.currVolume)) {
            double price = NumberUtils.toDouble(trendData.getNowPrice());
            trendData.setTurnover(String.valueOf(
                    NumberUtils.toDouble(trendData.getTurnover()) + symbol.currVolume
            ));
            trendData.setAmount(String.valueOf(
                    NumberUtils.toDouble(trendData.getAmount()) + price * symbol.currVolume
            ));
        }
        //指数
        if (Stocks.isIndex(symbol.market) && !QuoteUtils.illegal(symbol.amount)) {
            // For index markets the symbol's own amount replaces the accumulated amount computed
            // above.
            trendData.setAmount(String.valueOf(symbol.amount));
        }
    }

    public void updateView(TrendChartViewItem trendChartViewItem, int yScaleNum, int precise) {
        // precise is passed on as the label length used when formatting the scale ends.
        Map<String, List<String>> scaleData = getTimeSharingScale(yScaleNum, precise);
        List<String> leftScale = scaleData.get("leftscale");
        List<String> rightScale = scaleData.get("rightscale");
        try {
            // If the coordinate adapter is not a BigChartOneDayScaleAdapter, the cast fails, the
            // error is printed and the scale labels are left unchanged.
            BigChartOneDayScaleAdapter adapter = (BigChartOneDayScaleAdapter) trendChartViewItem.getCoordinates().getCoordinateScaleAdapter();
            adapter.setLeft(leftScale);
            adapter.setRight(rightScale);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
