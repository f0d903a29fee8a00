/*
 * Static helpers for the stock charts. Three maps turn an indicator label into the ChartType for
 * the small, big and ABH chart variants. Thin wrappers resolve colours, dimensions, strings and
 * unit conversions against the application context from BUtils. For the candle price axis,
 * getYLeftValues takes the high and low of the visible window from getKLineMaxMinValue, pads them
 * by 2% of the range with calYMaxWithSpace and calYMinWithSpace, and hands the result to
 * StockBigChartManager.getKScale. The time-sharing axis, date shifting and the 52-item high/low
 * are computed locally without shared state.
 */
package com.cyvivio.app.main.market.chart.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spanned;

import com.cyvivio.R;
import com.cyvivio.app.main.market.chart.presenter.StockBigChartManager;
import com.cyvivio.app.main.market.chart.widget.ChartType;
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;
import com.cyvivio.app.main.market.quotation.CleanTimer;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChartUtils {


    /**
     * Fraction of the price range added above the top and below the bottom of an axis. A range
     * from 10 to 12 is padded by 0.04 on each side.
     */
    final static float COORDINATION_ADDITION_RATE = 0.02f;

    /**
     * All three maps use the same seven label keys, so a label chosen in one chart size resolves
     * in the others. getDefaultChartType picks from the same three families.
     */
    public static final HashMap<String, ChartType>
            SMALL_CHART_TYPES = new HashMap<>(10),
            BIG_CHART_TYPES = new HashMap<>(10),
            ABH_CHART_TYPES = new HashMap<>(10);

    static {
        //小图
        SMALL_CHART_TYPES.put("成交量", ChartType.VOL_SMALL);
        SMALL_CHART_TYPES.put("MACD", ChartType.MACD_SMALL);
        SMALL_CHART_TYPES.put("KDJ", ChartType.KDJ_SMALL);
        SMALL_CHART_TYPES.put("RSI", ChartType.RSI_SMALL);
        SMALL_CHART_TYPES.put("TREND", ChartType.TREND_SMALL);
        SMALL_CHART_TYPES.put("战法", ChartType.METHOD_SMALL);
        SMALL_CHART_TYPES.put("OTHERS", ChartType.OTHERS_SMALL);

        //大图
        BIG_CHART_TYPES.put("成交量", ChartType.VOL);
        BIG_CHART_TYPES.put("MACD", ChartType.MACD);
        BIG_CHART_TYPES.put("KDJ", ChartType.KDJ);
        BIG_CHART_TYPES.put("RSI", ChartType.RSI);
        BIG_CHART_TYPES.put("TREND", ChartType.TREND);
        BIG_CHART_TYPES.put("战法", ChartType.METHOD);
        BIG_CHART_TYPES.put("OTHERS", ChartType.OTHERS);

        ABH_CHART_TYPES.put("成交量", ChartType.VOL_ABH);
        ABH_CHART_TYPES.put("MACD", ChartType.MACD_ABH);
        ABH_CHART_TYPES.put("KDJ", ChartType.KDJ_ABH);
        ABH_CHART_TYPES.put("RSI", ChartType.RSI_ABH);
        ABH_CHART_TYPES.put("TREND", ChartType.TREND_ABH);
        ABH_CHART_TYPES.put("战法", ChartType.METHOD_ABH);
        ABH_CHART_TYPES.put("OTHERS", ChartType.OTHERS_ABH);
    }

    ///////////////////////////////////////////////////////////////////////////
    // utils
    ///////////////////////////////////////////////////////////////////////////

    public static int dp2px(int dpValue) {
        // Uses the application context from BUtils, so it can be called where no Context is at
        // hand.
        return UIUtils.dp2px(BUtils.getApp(), dpValue);
    }

    public static int dp2px(Context context, int dpValue) {
        return UIUtils.dp2px(context, dpValue);
    }

    public static int px2dp(int dpValue) {
        return UIUtils.px2sp(BUtils.getApp(), dpValue);
    }


    public static int sp2px(int spValue) {
        return BUtils.sp2px(spValue);
    }


    public static int getColor(int colorRes) {
        return UIUtils.getColor(BUtils.getApp(), colorRes);
    }

    public static int getDimen(int dimenRes) {
        return BUtils.getDimen(dimenRes);
    }


    public static int getDimen(Context context, int dimenRes) {
        return BUtils.getDimen(context, dimenRes);
    }

    /**
     * 解析html转为spannable可变文本
     */
    public static Spanned fromHtml(String content) {
        return UIUtils.fromHtml(content);
    }

    public static int getColorByAttr(Context context, int resId) {
        return BUtils.getColorByAttr(context, resId);
    }


    public static String getString(int resId) {
        return UIUtils.getString(BUtils.getApp(), resId);
    }

    public static String getString(Context context, int resId) {
        return UIUtils.getString(context, resId);
    }


    /**
     * 获取手机当前时间，格式 {@code yyyy-MM-dd HH:mm:ss}
     */
    public static String getLocalTime() {
        // Formats the device clock in the JVM default time zone; Locale.CHINA only fixes the
        // digits and symbols.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CHINA).format(new Date());
    }

    /**
     * 返回 涨跌/昨收
     */
    public static double getChangPercent(double newest, double close) {
        return QuoteUtils.getChangPercent(newest, close);
    }

    /**
     * 返回 最新-昨收
     */
    public static double getChang(double newest, double close) {
        return QuoteUtils.getChang(newest, close);
    }


    public static String getDayOnly(String mStartDate) {
        return Stocks.getDayOnly(mStartDate);
    }


    public static float calYMaxWithSpace(float mTopPrice, float mBottomPrice, int decimal) {
        // Example: top 12, bottom 10 gives a padding of 2 * 0.02 = 0.04, so the axis top becomes
        // 12.04.
        float addTion = Math.abs(mTopPrice - mBottomPrice) * COORDINATION_ADDITION_RATE;
        return mTopPrice + addTion;
    }

    public static float calYMinWithSpace(float mTopPrice, float mBottomPrice, int decimal) {
        // With the same inputs the bottom becomes 9.96. The padding is symmetric because both use
        // the absolute range.
        float addTion = Math.abs(mTopPrice - mBottomPrice) * COORDINATION_ADDITION_RATE;
        return mBottomPrice - addTion;
    }

    /**
     * 计算坐标轴最大值
     *
     * @param max 最大值
     * @param min 最小值
     * @return 坐标轴最大值
     */
    public static float calYMaxWithSpace(float max, float min, int decimal, int rate) {
        float addTion = Math.abs(max - min) * COORDINATION_ADDITION_RATE;
        return max + addTion;
    }

    /**
     * 计算坐标轴最小值
     *
     * @param max 最大值
     * @param min 最小值
     * @return 坐标轴最小值
     */
    public static float calYMinWithSpace(float max, float min, int decimal, int rate) {
        float addTion = Math.abs(max - min) * COORDINATION_ADDITION_RATE;
        return min - addTion;
    }

    public static List<String> getYLeftValues(List<? extends CandleLine.CandleLineBean> dataList, int drawIndex, int drawCount, int decimal, int weightType) {
        // Returns an empty list when there is no data or the start index is past the end, so
        // callers must handle a scale with no labels.
        if (dataList == null || (dataList.size() <= drawIndex)) {
            return new ArrayList<>(0);
        }

        List<String> maxMinList = getKLineMaxMinValue(dataList, drawIndex, drawCount, weightType);
        // Guards against getKLineMaxMinValue returning its empty list instead of the two-element
        // max/min pair.
        if (maxMinList.size() != 2) {
            return new ArrayList<>(0);
        }

        // The max and min come back as formatted strings and are parsed again here, so they carry
        // the rounding applied by NumberUtils.format.
        float mTopPrice = NumberUtils.toFloat(maxMinList.get(0)),
                mBottomPrice = NumberUtils.toFloat(maxMinList.get(1));

        mTopPrice = ChartUtils.calYMaxWithSpace(mTopPrice, mBottomPrice, decimal);
        mBottomPrice = ChartUtils.calYMinWithSpace(mTopPrice, mBottomPrice, decimal);
        // 最大值与最小值相等的时候，视为0，前提最大值大于0
        if (mTopPrice == mBottomPrice && mTopPrice > 0) {
            mBottomPrice = 0;
        }

        Map<String, List<String>> scaleMap = StockBigChartManager.getKScale(decimal, mTopPrice + "", mBottomPrice + "");
        // Only the left-hand price labels of the scale map are returned.
        return scaleMap.get("leftscale");
    }


    /**
     * 获取CandlePlusDataSet最大最小数据
     *
     * @param index        开始索引
     * @param visableCount 可见数据的条数
     * @return 最大值和最小值
     */
    public static List<String> getKLineMaxMinValue(List<? extends CandleLine.CandleLineBean> entries, int index, int visableCount, int decimal) {
        if (entries == null || entries.size() <= index) {
            return new ArrayList<>(0);
        }
        // Clamps the window end to the list size: with 10 entries, index 8 and 5 visible, the
        // window is entries 8 and 9.
        int drawCount = Math.min(entries.size(), visableCount + index);
        List<? extends CandleLine.CandleLineBean> subList = entries.subList(index, drawCount);
        float maxValue = 0, minValue = 0;
        CandleLine.CandleLineBean entity;
        float highPrice, lowPrice;
        for (int i = 0; i < subList.size(); i++) {
            entity = subList.get(i);
            highPrice = entity.getHeightPrice();
            lowPrice = entity.getLowPrice();

            // The first candle seeds both extremes, even if its low is 0.
            if (i == 0) {
                maxValue = highPrice;
                minValue = lowPrice;
            } else {
                maxValue = Math.max(highPrice, maxValue);
                // Later lows only replace the minimum when they are positive, so a zero or
                // negative low never pulls the axis down.
                if (lowPrice < minValue && lowPrice > 0) {
                    minValue = lowPrice;
                }
            }
        }
        List<String> result = new ArrayList<>(2);
        // The fourth parameter is used as the number of decimals for both formatted values. Result
        // order is max then min, as getYLeftValues expects.
        result.add(NumberUtils.format(maxValue, decimal, true));
        result.add(NumberUtils.format(minValue, decimal, true));
        return result;
    }

    /**
     * 计算颜色，若不是可用数据返回灰色
     */
    public static int getColor(double percent) {
        // NaN and exactly 0 are both shown as unchanged (gray); a negative change is green and a
        // positive one red.
        if (Double.isNaN(percent) || percent == 0) {
            return UIUtils.getColor(BUtils.getApp(), R.color.stock_gray);
        } else if (percent < 0) {
            return UIUtils.getColor(BUtils.getApp(), R.color.stock_green);
        } else {
            return UIUtils.getColor(BUtils.getApp(), R.color.stock_red);
        }
    }

    public static String getMA(List<String> data, int decimal) {
        String result = "";
        try {
            // Takes only the last value of the series; an empty or null list throws, is logged,
            // and yields the empty string.
            result = NumberUtils.format(data.get(data.size() - 1), decimal, true);
        } catch (Exception e) {
            LogUtils.DEBUG.e("QuotationUtils", "计算MA失败：" + e.getMessage());
        }
        return result;
    }

    public static String getCandleTime(List<? extends CandleLine.CandleLineBean> list, String pattern) {
        try {
            if (list != null && list.size() > 0) {
                // Time of the latest candle in the caller's pattern; null, empty or a failing
                // conversion all yield the empty string.
                return list.get(list.size() - 1).getTime(pattern);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static Map<String, List<String>> getTimeSharingScale(int xCount, String mStockHigh, String mStockLow, String mStockClose) {
        float mClose = NumberUtils.toFloat(mStockClose);

        float high = Float.parseFloat(mStockHigh);
        float low = Float.parseFloat(mStockLow);
        // Percent change of the high and low relative to the close. If high, low and close are all
        // 0 the result is NaN, which is reset to 0 below.
        Float tmpTopChange = (high - mClose) / mClose * 100f, tmpBottomChange = (low - mClose) / mClose * 100f;
        // Keeps whichever of the two moves is larger in size, so the scale is symmetric around the
        // close and still covers the bigger move.
        Float percent = Math.abs(tmpTopChange) > Math.abs(tmpBottomChange) ? tmpTopChange : tmpBottomChange;
        if (percent.isNaN()) {
            percent = 0f;
        }

        if (high == 0 && low == 0) {
            percent = 0f;
        }

        List<String> leftAxisList = new ArrayList<>();
        List<String> rightAxisList = new ArrayList<>();
        // A zero change would collapse the scale, so it falls back to a span of ±2%.
        if (percent == 0) {
            percent += 2;
        }

        // Forces the percent negative so the loop runs from the lowest label up to the highest.
        percent = (percent > 0) ? -1 * (percent) : percent;
        for (int i = 0; i < xCount; i++) {
            // Steps evenly from -p to +p. Example: close 10, high 10.5, low 9.8 and xCount 5 give
            // p = 5, changes -5, -2.5, 0, 2.5, 5 and left values 9.5, 9.75, 10, 10.25, 10.5.
            String change = (percent - percent * 2 / (xCount - 1) * i) + "";
            float leftValue = mClose * Float.parseFloat(change) / 100f + mClose;

            leftAxisList.add(String.valueOf(leftValue));
            rightAxisList.add(change);
        }

        Map<String, List<String>> axisMap = new HashMap<>();
        axisMap.put("leftscale", leftAxisList);
        axisMap.put("rightscale", rightAxisList);
        return axisMap;
    }

    public static int getWeightType(Context context, String weightType) {
        Resources resources = context.getResources();
        // Compares against localized resource strings, so the caller must pass the label text in
        // the same language. Anything else, including null, maps to 0.
        if (resources.getString(R.string.forward_weight).equals(weightType)) {
            return 1;
        } else if (resources.getString(R.string.backward_weight).equals(weightType)) {
            return 2;
        } else {
            return 0;
        }
    }

    public static void sendLocalDisallowInterceptBroadcast(Context context) {
        AppUtil.sendLocalBroadcast(context, "Disallow ViewPager Intercept");
    }

    public static void sendLocalAllowInterceptBroadcast(Context context) {
        AppUtil.sendLocalBroadcast(context, "Allow ViewPager Intercept");
    }

    public static double[] get52WeekHighLow(List<CandleLine.CandleLineBean> list) {
        // Both values stay NaN for a null or empty list, because the sentinels below are only
        // copied when a candle changed them.
        double[] arrays = new double[]{Double.NaN, Double.NaN};
        if (list == null) {
            return arrays;
        }

        double max = Double.MIN_VALUE, min = Double.MAX_VALUE;
        double h, l;
        int count = 0;
        // 只取前52条数据
        for (CandleLine.CandleLineBean item : list) {
            // Only the first 52 items in list order are examined, whatever their dates.
            if (count >= 52) {
                break;
            }

            h = item.getHeightPrice();
            l = item.getLowPrice();

            max = Math.max(h, max);
            min = Math.min(l, min);

            count++;
        }

        if (max != Double.MIN_VALUE) {
            arrays[0] = max;
        }
        if (min != Double.MAX_VALUE) {
            arrays[1] = min;
        }

        return arrays;
    }

    public static String getServerTime() {
        return CleanTimer.getInstance().getServerTime();
    }

    /**
     * 减去 <strong>timezoneOffset</strong> 个小时并偏移 <strong>offset * pattern</strong> 分钟后的时间
     *
     * @param time   当前时间，解析失败时使用手机当前时间
     * @param offset 偏移份数，可以为负数
     * @return 偏移后时间
     */
    public static String getTime(String time, long offset, int pattern, int timezoneOffset) {
        // The same pattern is used for parsing and output, so single-digit months, days and hours
        // come back unpadded. Both directions use the JVM default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:mm:ss", Locale.CHINA);
        long min = 0;
        try {
            min = format.parse(time).getTime();
        } catch (Exception e) {
            min = System.currentTimeMillis();
        }
        // Example: time 10:00:00, timezoneOffset 8, offset 3, pattern 5 gives 10:00 minus 8 hours,
        // then plus 15 minutes, which is 02:15:00; the date part rolls back if needed.
        min -= timezoneOffset * 1000 * 60 * 60;

        long operate = offset * pattern;
        long newMin = min + operate * 1000 * 60;
        return format.format(new Date(newMin));
    }

    public static String getTime(String time, int timezoneOffset) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:mm:ss", Locale.CHINA);
        long min = 0;
        try {
            min = format.parse(time).getTime();
        } catch (Exception e) {
            // An unparsable or null time falls back to the device clock before the hour offset is
            // applied.
            min = System.currentTimeMillis();
        }
        min -= timezoneOffset * 1000 * 60 * 60;

        return format.format(new Date(min));
    }

    /**
     * 计算最大最小值
     *
     * @param data       数据
     * @param startIndex 起始索引
     * @param size       每份数据个数
     * @return 最大值和最小值
     */
    public static double[] getMaxMin(List<String> data, int startIndex, int size) {
        try {
            int length = data.size();
            // 最大值和最小值
            double max = -Double.MAX_VALUE;
            double min = Double.MAX_VALUE;

            double val;
            for (int i = startIndex; i < startIndex + size; i++) {
                // Indices past the end are skipped, so a last partial window is measured over the
                // items that exist.
                if (i < length) {
                    val = NumberUtils.toDouble(data.get(i));
                    max = Math.max(max, val);
                    min = Math.min(min, val);
                }

            }

            return new double[]{max, min};
        } catch (Exception e) {
        }

        // Reached only when the scan throws, for example on a null list or a negative start index.
        return new double[]{0, 0};
    }

    /**
     * 把int型颜色转成字符串
     *
     * @param color int型颜色{@code Color.WHITE}
     */
    public static String toStringColor(int color) {
        return UIUtils.toStringColor(color);
    }

    public static ChartType getDefaultChartType(int requestSource) {
        // Uses the same three families as the label maps: 1 means big, 2 means ABH, and any other
        // value means small.
        switch (requestSource) {
            case 1:
                return ChartType.OTHERS;
            case 2:
                return ChartType.OTHERS_ABH;
            default:
                return ChartType.OTHERS_SMALL;
        }
    }

    public static float getStrokeWidthScale(float scale) {
        // Example: 35 gives 3.5, while 15 gives 1.5, which is raised to the minimum width of 2.
        float newValue = scale / 10f;
        if (newValue <= 2f) {
            newValue = 2f;
        }

        return newValue;
    }
}
