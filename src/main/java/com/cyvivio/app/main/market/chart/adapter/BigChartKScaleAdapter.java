/*
 * Supplies axis labels for the large candlestick chart. Left labels come from a preset list if one
 * was set, otherwise from values computed from the visible candles by ChartUtils. Bottom labels
 * appear only on the first, last and middle ticks and show candle times shifted by the market's
 * time zone. klineType picks the date pattern, and the right axis is always empty.
 */
package com.cyvivio.app.main.market.chart.adapter;

import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;
import com.cyvivio.app.main.market.chart.widget.chartview.Coordinates;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.common.BUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 大图k线的坐标轴
 */

public class BigChartKScaleAdapter extends Coordinates.CoordinateScaleAdapter<CandleLine.CandleLineBean> {

    /**
     * 股票的类型
     */
    private int stockType;
    /**
     * k线的类型
     */
    private int klineType = 10;
    /**
     * 要显示的y轴值
     */
    private List<String> yScaleList;
    /**
     * 市场类型
     */
    private int marketId;
    /**
     * 精度
     */
    private int dec;

    public BigChartKScaleAdapter(int stockType, int marketId, int dec) {
        this.stockType = stockType;
        this.marketId = marketId;
        this.dec = dec;
    }

    @Override
    public String getYLeftScaleString(List<CandleLine.CandleLineBean> values, int min, int size, int index, int count) {
        // Only even ticks and the middle tick are labelled. For example, count 5 labels indices 0,
        // 2 and 4, while count 6 labels 0, 2, 3 and 4.
        if (index % 2 == 0 || index == count / 2) {
            List<String> scaleList = yScaleList;
            if (scaleList == null) {
                // Without a preset list, the values are recomputed on every call from the visible
                // window.
                scaleList = ChartUtils.getYLeftValues(values, min, size, count, dec);
            }
            if (!scaleList.isEmpty()) {
                // Unlike the one-day and five-day adapters, the list is read top-down by tick
                // index.
                return NumberUtils.format(scaleList.get(index), dec, true);
            }
        }
        return "";
    }

    @Override
    public String getXBottomScaleString(List<CandleLine.CandleLineBean> values, int min, int size, int index, int count) {
        try {
            // The zone value is treated as hours; for example, 8 gives an offset of 28,800,000 ms
            // added to every candle time.
            long offset = 60L * 60 * 1000 * MarketUtils.getTimeZone(BUtils.getApp(), marketId);
            List<Long> list = new ArrayList<Long>();
            for (CandleLine.CandleLineBean candleLineBean : values) {
                list.add(candleLineBean.getTimeMills() + offset);
            }
            int length = list.size();
            // This is the index of the last visible candle; for example, min 10 and size 50 give
            // 59.
            int minus = min + size - 1;
            SimpleDateFormat dateFormat = new SimpleDateFormat(getPattern(), Locale.CHINA);
            // The first tick shows the first visible candle, but only if that candle exists.
            if (index == 0 && length > min) {
                return dateFormat.format(new Date(list.get(min)));
            } else if (index == count - 1) {
                // The last tick shows the last visible candle, or the final candle when the window
                // reaches past the end of the data.
                return (minus + 1) < length ? dateFormat.format(new Date(list.get((minus))))
                        : dateFormat.format(new Date(list.get(length - 1)));
            } else if (index == count / 2) {
                if ((minus + 1) < length) {
                    // This uses integer division. For example, size 50, count 5 and min 10 give 12
                    // * 2 + 10 = 34, and the label then shows candle 35. A result equal to min is
                    // left blank.
                    index = (int) ((size / (count - 1)) * index + min);
                } else {
                    index = (int) (min + ((length - min) / (count - 1)) * index);
                }
                if (index == min) {
                    return "";
                }
                return dateFormat.format(new Date(list.get(index + 1)));
            }
        } catch (Exception e) {
            // Any failure, such as an index past the end of the list, is logged, and the tick gets
            // an empty label.
            LogUtils.DEBUG.e("KScaleAdapter","getXBottomScaleString()>>"+e.toString());
        }
        return "";
    }

    public String getPattern() {
        // Types 1 to 6 show month, day and time. Any other type, including the default 10, shows
        // the full date.
        switch (klineType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // 展示：月-日 时:分
                return "MM-dd HH:mm";
            default:
                // 展示：年-月-日
                return "yyyy-MM-dd";
        }
    }

    @Override
    public String getYRightScaleString(List<CandleLine.CandleLineBean> lists, int min, int size, int index, int count) {
        return "";
    }

    public int getStockType() {
        return stockType;
    }

    public void setStockType(int stockType) {
        this.stockType = stockType;
    }


    public void setKlineType(int klineType) {
        this.klineType = klineType;
    }

    public void setYScaleList(List<String> yScaleList) {
        this.yScaleList = yScaleList;
    }
}
