/*
 * Sub-chart indicator types, each with a point count read through getPointNum: 60 for the _SMALL
 * variants and 100 for the rest.
 */
package com.cyvivio.app.main.market.chart.widget;

/**
 * 副图的类型
 */
public enum SubChartType {
    /**
     * 小趋势小图显示，非大图模式
     */
    KDJ_SMALL(60),
    VOL_SMALL(60),
    RSI_SMALL(60),
    BOLL_SMALL(60),
    MACD_SMALL(60),
    BANKERLURK_SMALL(60),
    THREEFRONTSSHOT_SMALL(60),
    SXCJ_SMALL(60),
    ZLXC_SMALL(60),
    ZLCH_SMALL(60),
    ZJTJ_SMALL(60),

    /**
     * 大趋势小图显示，非大图模式
     */
    KDJ(100),
    VOL(100),
    RSI(100),
    BOLL(100),
    MACD(100),
    BANKERLURK(100),
    THREEFRONTSSHOT(100),
    SXCJ(100),
    ZLXC(100),
    ZLCH(100),
    ZJTJ(100),;
    /**
     * Set once by the constructor, so the 0 initializer is always overwritten.
     */
    private int pointNum = 0;
    SubChartType(int num) {
        pointNum = num;
    }
    public int getPointNum(){
        return pointNum;
    }
}
