/*
 * Holds money-flow figures for four order-size groups. Each group is a Value with net funds,
 * inflow and outflow ratios, and inflow and outflow turnover.
 */
package com.cyvivio.app.main.info.bean;

/**
 * {"data":{"LittleGrp":{"NetFunds":398319200,"OutRatio":1341.62,"InRatio":1341.62,"TurnoverIn":1327731000,"TurnoverOut":1327731000},"MediumGrp":{"NetFunds":-827279400,"OutRatio":2935.74,"InRatio":2935.74,"TurnoverIn":2906457000,"TurnoverOut":2906457000},"LargeGrp":{"NetFunds":153780300,"OutRatio":1237.15,"InRatio":1237.15,"TurnoverIn":1225771000,"TurnoverOut":1225771000},"SuperGrp":{"NetFunds":275179900,"OutRatio":1497.75,"InRatio":1497.75,"TurnoverIn":1483830000,"TurnoverOut":1483830000}},"errorCode":0,"TimeTag":20160114}
 */

public class FundBean {
    /**
     * Any group that was never set stays null, so readers must check before reading a Value.
     */
    public Value littleGrp;
    public Value mediumGrp;
    public Value largeGrp;
    public Value superGrp;

    public class Value {
        public int netFunds;//"NetFunds":398319200,
        public float outRatio;//"OutRatio":1341.62,
        public float inRatio;//"InRatio":1341.62,
        public float turnoverIn;//流入
        public float turnoverOut;//流出
    }
}
