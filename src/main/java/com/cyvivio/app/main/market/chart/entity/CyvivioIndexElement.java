/*
 * Holds one index point: a state code, a market state, the high and low around a kline, pressure
 * intensity and stability figures, and a line value. The boolean helpers sort the state code into
 * groups and directions. getColor maps the market state to a hex color string, and copy overwrites
 * every field from another element.
 */
package com.cyvivio.app.main.market.chart.entity;

public class CyvivioIndexElement {

    /**
     * Each constant carries an explicit code equal to its ordinal, 0 through 10. ESISCOUNT belongs
     * to none of the group or direction checks below.
     */
    public enum IndexState {
        ESISNONE(0),
        ESISKCGW(1),
        ESISDTOC(2),
        ESISDTCY(3),
        ESISDTCC(4),
        ESISDCKO(5),
        ESISKTOC(6),
        ESISKTCY(7),
        ESISKTCC(8),
        ESISKCDO(9),
        ESISCOUNT(10);

        private final int value;

        private IndexState(int value) {
            this.value = value;
        }

        int getValue() {
            return this.value;
        }
    }

    public enum MarketState  {
        ESMIDT,
        ESMIDH,
        ESMIKT,
        ESMIKH,
        ESMICOUNT
    }
    public IndexState indexState;
    public MarketState marketState;
    public double maxKlineValue;//某条k线中心上下最高点
    public double minKlineValue;//某条k线中心上下最低点
    public int intensityLevel;     // 压力强度等级
    public double intensity;       // 压力强度
    public double stability;       // 稳定性
    public int   isStability;     // 是否处于稳定阶段
    public double lineData;

    /**
     * The three group checks isA, isB and isC together cover every constant except ESISCOUNT, with
     * no overlap; a null state matches none of them.
     */
    public boolean isA() {
        return indexState == IndexState.ESISNONE ||
            indexState == IndexState.ESISKCGW ||
            indexState == IndexState.ESISDTCC ||
            indexState == IndexState.ESISKTCC;
    }
    public boolean isB() {
        return indexState == IndexState.ESISDTOC ||
            indexState == IndexState.ESISDTCY ||
            indexState == IndexState.ESISKCDO;
    }
    public boolean isC() {
        return indexState == IndexState.ESISKTOC ||
            indexState == IndexState.ESISKTCY ||
            indexState == IndexState.ESISDCKO;
    }
    /**
     * Direction checks cut across the groups: ESISDTOC is both isB and isDown, and ESISDTCC is
     * both isA and isUp. ESISNONE, ESISKCGW, ESISDTCY, ESISKTCY and ESISCOUNT are neither up nor
     * down.
     */
    public boolean isDown() {
        return indexState == IndexState.ESISDTOC ||
            indexState == IndexState.ESISKTCC ||
            indexState == IndexState.ESISKCDO;
    }
    public boolean isUp() {
        return indexState == IndexState.ESISDTCC ||
            indexState == IndexState.ESISKTOC ||
            indexState == IndexState.ESISDCKO;
    }
    /**
     * A null marketState or ESMICOUNT falls through to the gray default.
     */
    public String getColor() {
        if(marketState == MarketState.ESMIDT)
            return "#00FF00";
        else if(marketState == MarketState.ESMIDH)
            return "#0000FF";
        else if(marketState == MarketState.ESMIKT)
            return "#FF0000";
        else if(marketState == MarketState.ESMIKH)
            return "#FFFF00";
        else
            return "#666666";

    }
    /**
     * Copies all nine fields one by one into this instance; a null source leaves this element
     * unchanged.
     */
    public void copy(CyvivioIndexElement ele) {
        if(ele != null) {
            this.indexState = ele.indexState;
            this.marketState = ele.marketState;
            this.maxKlineValue = ele.maxKlineValue;
            this.minKlineValue = ele.minKlineValue;
            this.intensityLevel = ele.intensityLevel;
            this.intensity = ele.intensity;
            this.stability = ele.stability;
            this.isStability = ele.isStability;
            this.lineData = ele.lineData;
        }
    }
}
