package com.cyvivio.app.main.market.chart.presenter;

import com.cyvivio.app.main.market.chart.entity.IndexResult;
import com.cyvivio.app.main.market.chart.helper.TrendHelper;
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;
import com.cyvivio.app.main.market.chart.widget.chartview.MacdHistogram;

import java.util.List;

/**
 * Called by the chart presenter to push computed series into the chart views. The mapSize
 * parameters give the number of points drawn, and the updateMark flags control whether markers or
 * positions are refreshed.
 */
public interface OnChartDataUpdateListener {

    /**
     * 更新K线数据
     * @param candleLineBeans
     * @param maxValue
     * @param minValue
     * @param updateMark
     * @return
     */
    boolean updateKData(List<CandleLine.CandleLineBean> candleLineBeans, int maxValue,
                        int minValue, boolean updateMark);

    /**
     * 更新KDJ
     * @param kList
     * @param jList
     */
    void updateKDJData(List<String> kList, List<String> dList, List<String> jList, int mapSize, boolean
            updatePosition);

    /**
     * 更新DIF，MACD
     * @param difList
     * @param deaList
     * @param macdBeans
     * @param mapSize
     * @param updateMark
     */
    void updateMACDData(List<String> difList, List<String> deaList, List<MacdHistogram.MacdBean> macdBeans, int mapSize,
                        boolean updateMark);

    /**
     * 更新RSI
     * @param rsiFirstList 对应第一个数据
     * @param rsiSecondList 第二个数据
     * @param rsiThirdList 第三个数据
     */
    void updateRSIData(List<String> rsiFirstList, List<String> rsiSecondList, List<String> rsiThirdList, int maxValue, boolean updateMark);

    /**
     * 更新其他指标
     * @param otherIndex 其他指标的结果
     * @param pickSkillItem
     */
    void updateOtherIndex(IndexResult otherIndex, String pickSkillItem, int mapSize, boolean updateMark);

    /**
     * 更新主图技术指标
     * @param mainSkillList
     * @param pickSkillItem
     * @param updateMark
     */
    void updateSpecialIndex(List<CandleLine.CandleLineBean> candleLineBeans,
                            List<IndexTransfer> mainSkillList, String pickSkillItem,
                            boolean updateMark);

    /**
     * 以下为通知图表视图更新的方法
     * 1. 更新一天行情数据
     * @param trendHelper
     */
    void updateOneDayData(TrendHelper trendHelper);

    /**
     * 2. 更新五天行情数据
     * @param trendHelper
     */
    void updateFiveDayData(TrendHelper trendHelper);

    /**
     * 取消走势图表的数据更新
     */
    void cancelKlineDataUpdate();

    /**
     * indexId and indexName identify which index request the result belongs to.
     */
    void onSuccess(int indexId, String indexName, Object... datas);

    void onFailed(int indexId, String indexName, Object datas);
}
