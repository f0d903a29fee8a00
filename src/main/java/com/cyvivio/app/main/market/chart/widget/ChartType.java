/*
 * Lists the chart kinds, each with a point count and, for indicator kinds, a label string. The
 * K-line and indicator kinds take their count from one of three base kinds (SMALL, BIG,
 * AB_HANDICAP), so each size family shares one value. Kinds built without a label keep a null
 * skill.
 */
package com.cyvivio.app.main.market.chart.widget;

public enum ChartType {
    SMALL(90),
    BIG(120),
    MIN_NUMBER(30),
    AB_HANDICAP(60),
    ONE_DAY(240),
    FIVE_DAY(1200),

    HK_ONE_DAY(330),
    HK_FIVE_DAY(1650),
    US_ONE_DAY(390),
    US_FIVE_DAY(1950),


    /**
     * Earlier constants are fully built before later ones, so reading SMALL's count here is legal.
     * The int is copied when the class loads, so a later setPointNum on SMALL does not reach these
     * constants.
     */
    K_DAY_SMALL(SMALL.getPointNum()),
    K_MONTH_SMALL(SMALL.getPointNum()),
    K_WEEK_SMALL(SMALL.getPointNum()),
    K_MINUTES_SMALL(SMALL.getPointNum()),
    KDJ_SMALL("KDJ",SMALL.getPointNum()),
    VOL_SMALL("成交量",SMALL.getPointNum()),
    RSI_SMALL("RSI",SMALL.getPointNum()),
    MACD_SMALL("MACD",SMALL.getPointNum()),
    TREND_SMALL("TREND",SMALL.getPointNum()),
    METHOD_SMALL("战法",SMALL.getPointNum()),
    OTHERS_SMALL(SMALL.getPointNum()),

    K_DAY_BIG(BIG.getPointNum()),
    K_MONTH_BIG(BIG.getPointNum()),
    K_WEEK_BIG(BIG.getPointNum()),
    K_MINUTES_BIG(BIG.getPointNum()),
    KDJ("KDJ",BIG.getPointNum()),
    VOL("成交量",BIG.getPointNum()),
    RSI("RSI",BIG.getPointNum()),
    MACD("MACD",BIG.getPointNum()),
    TREND("TREND",BIG.getPointNum()),
    METHOD("战法",BIG.getPointNum()),
    OTHERS(BIG.getPointNum()),

    K_DAY_ABH(AB_HANDICAP.getPointNum()),
    K_MONTH_ABH(AB_HANDICAP.getPointNum()),
    K_WEEK_ABH(AB_HANDICAP.getPointNum()),
    K_MINUTES_ABH(AB_HANDICAP.getPointNum()),
    KDJ_ABH("KDJ",AB_HANDICAP.getPointNum()),
    VOL_ABH("成交量",AB_HANDICAP.getPointNum()),
    RSI_ABH("RSI",AB_HANDICAP.getPointNum()),
    MACD_ABH("MACD",AB_HANDICAP.getPointNum()),
    TREND_ABH("TREND",AB_HANDICAP.getPointNum()),
    METHOD_ABH("战法",AB_HANDICAP.getPointNum()),
    OTHERS_ABH(AB_HANDICAP.getPointNum()),
    ;
    /**
     * Both fields are mutable state on enum constants, so a setter call changes the value for
     * every user of that constant in the process.
     */
    private int pointNum;
    private String skill;

    ChartType(int pointNum) {
        this.pointNum = pointNum;
    }

    ChartType(String skill, int pointNum) {
        this.skill = skill;
        this.pointNum = pointNum;
    }

    public int getPointNum() {
        return pointNum;
    }

    public void setPointNum(int pointNum) {
        this.pointNum = pointNum;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }
}
