/*
 * Plain daily-candle holder for KLineChartView, which reads open, high, low, close and record. The
 * constructor leaves record null, which the chart treats the same as an empty list: no listing
 * that day.
 */
package com.cyvivio.app.main.market.chart.entity;

import java.util.List;

/**
 * 一根日K线，供龙虎榜详情的K线图使用；record 为该日的上榜记录，空表示当日未上榜。
 */
public class KLineBean {
    public String date;
    public float open;
    public float high;
    public float low;
    public float close;
    public float yesterdayClose;
    public List<TransactionBean> record;

    public KLineBean(String date, float open, float high, float low, float close, float yesterdayClose) {
        this.date = date;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.yesterdayClose = yesterdayClose;
    }
}
