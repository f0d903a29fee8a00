/*
 * Data holder grouping a candle bean, a trader-line bean, three moving-average strings and a cycle
 * number that defaults to 0.
 */
package com.cyvivio.app.main.market.chart.entity;

import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;
import com.cyvivio.app.main.market.chart.widget.chartview.TraderLine;

public class CandleLineSet {
    public CandleLine.CandleLineBean mCandle;
    public TraderLine.CandleLineBean jjsOpt;
    public String mMa10;
    public String mMa20;
    public String mMa5;
    public int klineCircle = 0;
}
