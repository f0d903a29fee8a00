/*
 * Interface a chart host implements so presenters can reach its chart view and manager, read the
 * checked index id, refresh what is shown, stop candle scrolling and receive index results.
 */
package com.cyvivio.app.main.market.chart.presenter;

import com.cyvivio.app.main.market.chart.widget.SimpleQuotationChartView;

public interface IChartView {
    SimpleQuotationChartView getChartView();

    StockBigChartManager getManager();

    int getCheckedIndexId();

    void updateDisplayChild();

    void updateSkillColorOfMain();

    void cancelCandleLineScroll();

    void onSuccess(int indexId, String indexName, Object... datas);

    void onFailed(int indexId, String indexName, Object datas);

}
