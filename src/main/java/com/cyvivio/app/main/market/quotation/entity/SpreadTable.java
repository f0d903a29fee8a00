/*
 * Price spread table for one instrument, keyed by market and code, used to find the price step for
 * a given price. toJsonString writes code, numofitems, pricefrom, size and spreadtable, but not
 * market.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.cyvivio.app.main.market.quotation.Stocks;
import com.velvono.common.KeyMark;
import com.velvono.http.HttpContentParams;
import com.velvono.util.QuoteUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;

public class SpreadTable implements KeyMark {
    /**
     * 标的代码
     */
    @SerializedName("code")
    public String code;

    /**
     * 市场
     */
    public int market;

    /**
     * 开始点位
     */
    @SerializedName("pricefrom")
    public double priceFrom;

    /**
     * 价差单元数量
     */
    @SerializedName("numofitems")
    public int number;

    /**
     * 每笔交易品种数
     */
    @SerializedName("size")
    public int size;

    /**
     * 价差表
     */
    @SerializedName("spreadtable")
    public List<SpreadItem> items;

    public String toJsonString() {
        HttpContentParams bodyRoot = new HttpContentParams();
        bodyRoot.put("code", this.code);
        bodyRoot.put("numofitems", this.number);
        bodyRoot.put("pricefrom", this.priceFrom);
        bodyRoot.put("size", this.size);

        JSONArray array = new JSONArray();
        if (items != null) {
            for (SpreadItem item : items) {
                HttpContentParams itemRoot = new HttpContentParams();
                itemRoot.put("price", item.price);
                itemRoot.put("spreadvalue", item.value);
                array.put(itemRoot.get());
            }
        }
        bodyRoot.put("spreadtable", array);

        return bodyRoot.get().toString();
    }

    /**
     * @param price 换算后的价格(STOCK: 3-dec  FUTURE: points)
     * @param isHsi 为 true 时区间上限包含在内
     */
    public double getValue(double price, boolean isHsi) {
        // Returns NaN when QuoteUtils.illegal rejects the price, when there are no items, or when
        // the scaled price is below priceFrom or above every band.
        if (!QuoteUtils.illegal(price) && this.items != null) {
            // Scales to the thousandths unit that priceFrom and item prices use, and the step is
            // divided back by 1000 on return.
            price *= 1000;
            if (price >= this.priceFrom) {
                // Takes the first band in list order whose upper bound fits, so bands must rise in
                // price for the nearest band to win. Example: price 1.5 becomes 1500; with bands
                // (1000, 1) and (2000, 5) the second matches, giving 0.005.
                for (SpreadItem item : this.items) {
                    double tickPrice = item.price; //代表区间
                    double value = item.value;
                    if (isHsi) {
                        // With isHsi, a price exactly on a band's upper bound (2000 above) uses
                        // that band; otherwise it moves to the next band.
                        if (price >= this.priceFrom && price <= tickPrice) {
                            return value / 1000;
                        }
                    } else {
                        if (price >= this.priceFrom && price < tickPrice) {
                            return value / 1000;
                        }
                    }
                }
            }
        }
        return Double.NaN;
    }

    /**
     * One band of the table: price is the band's upper bound and value its step, both in
     * thousandths.
     */
    public static class SpreadItem {
        /**
         * 价格上限 StockPrice
         */
        @SerializedName("price")
        public double price;

        /**
         * 证券价格的3位小数，也就是下一个价格对应的value值
         * 最小变动单位
         */
        @SerializedName("spreadvalue")
        public double value;
    }

    @Override
    public String getKey() {
        return Stocks.getKey(market, code);
    }
}
