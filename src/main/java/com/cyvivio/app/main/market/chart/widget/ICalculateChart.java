/*
 * Declares two hooks over a candle bean list: one builds an IndexTransfer for a pixel value, the
 * other recalculates the kline draw index.
 */
package com.cyvivio.app.main.market.chart.widget;

import com.cyvivio.app.main.market.chart.presenter.IndexTransfer;
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;

import java.util.List;

public interface ICalculateChart {

    IndexTransfer createIndexTransfer(int pixel, List<CandleLine.CandleLineBean> list);

    int recalculateKlineDrawIndex(int totalCount, int drawCount, List<CandleLine.CandleLineBean> list);
}
