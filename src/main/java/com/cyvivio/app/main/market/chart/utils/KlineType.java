/*
 * Holds the integer codes for the app's kline periods and price-adjustment modes, and maps a chart
 * index to a period code. These period codes are the ones that IndexMathTool.getIndexKlineType
 * converts into the indicator side's own numbering.
 */
package com.cyvivio.app.main.market.chart.utils;

public class KlineType {

    /** 未复权 */
    public static final int WEIGHT_TYPE_NO = 0;
    /** 前复权 */
    public static final int WEIGHT_TYPE_FORWARD = 1;
    /** 后复权 */
    public static final int WEIGHT_TYPE_BACKWARD = 2;

    /** K线类型,分钟KLINE */
    public static final int enEKLTMinute = 1;
    /** K线类型,5分钟KLINE */
    public static final int enEKLT5Minute = 2;
    /** K线类型,60分钟KLINE */
    public static final int enEKLT60Minute = 3;
    /** K线类型,3分钟KLINE */
    public static final int enEKLT3Minute = 4;
    /** K线类型,15分钟KLINE */
    public static final int enEKLT15Minute = 5;
    /** K线类型,30分钟KLINE */
    public static final int enEKLT30Minute = 6;
    /** K线类型,120分钟KLINE */
    public static final int enEKLT120Minute = 7;
    /** K线类型,日KLINE */
    public static final int enEKLTDay = 10;
    /** K线类型,周KLINE */
    public static final int enEKLTWeek = 11;
    /** K线类型,月KLINE */
    public static final int enEKLTMonth = 20;
    /** K线类型,季KLINE */
    public static final int enEKLTSeason = 21;
    /** K线类型,年KLINE */
    public static final int enEKLTYear = 30;

    /**
     * 图表序号转换成K线图的类型，未列出的序号按日K处理
     * @param type 图表序号
     * @return K线图的类型
     */
    public static int getKlineTypeByIndex(int type) {
        // Indexes 1 to 6 come back unchanged, since those period codes equal their index. Indexes
        // 8, 9 and 10 map to week 11, month 20 and 120-minute 7. Index 7, or any other value such
        // as 0, falls to day 10.
        switch (type) {
            case 1:
                return KlineType.enEKLTMinute;
            case 2:
                return KlineType.enEKLT5Minute;
            case 3:
                return KlineType.enEKLT60Minute;
            case 4:
                return KlineType.enEKLT3Minute;
            case 5:
                return KlineType.enEKLT15Minute;
            case 6:
                return KlineType.enEKLT30Minute;
            case 8:
                return KlineType.enEKLTWeek;
            case 9:
                return KlineType.enEKLTMonth;
            case 10:
                return KlineType.enEKLT120Minute;
            default:
                return KlineType.enEKLTDay;
        }
    }
}
