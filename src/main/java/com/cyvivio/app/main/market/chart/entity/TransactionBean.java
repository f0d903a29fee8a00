/*
 * Held in KLineBean.record; any entry makes KLineChartView draw 榜.
 */
package com.cyvivio.app.main.market.chart.entity;

/**
 * K线上某日的一条交易标记，type 为标记类型（龙虎榜详情用 2 标记上榜日）。
 */
public class TransactionBean {
    public int type;

    public TransactionBean(int type) {
        this.type = type;
    }
}
