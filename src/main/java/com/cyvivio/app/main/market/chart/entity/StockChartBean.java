/*
 * Holds a stock's chart entries in an insertion-ordered set, together with the previous close as a
 * string that defaults to "0".
 */
package com.cyvivio.app.main.market.chart.entity;

import com.cyvivio.app.entity.BaseStock;

import java.util.AbstractSet;
import java.util.LinkedHashSet;

public class StockChartBean<T> extends BaseStock {
    /**
     * LinkedHashSet keeps entries in insertion order and ignores an entry equal to one already
     * present; setDataSet replaces the set object itself.
     */
    private AbstractSet<T> dataSet = new LinkedHashSet<>();
    private String yesterdayClose = "0";

    public AbstractSet<T> getDataSet() {
        return dataSet;
    }

    public void setDataSet(AbstractSet<T> dataSet) {
        this.dataSet = dataSet;
    }

    public String getYesterdayClose() {
        return yesterdayClose;
    }

    public void setYesterdayClose(String yesterdayClose) {
        this.yesterdayClose = yesterdayClose;
    }
}
