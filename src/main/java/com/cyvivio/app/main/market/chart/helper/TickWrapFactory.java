/*
 * Chooses the buy/sell tick-data wrapper for a stock from the stock type derived from its market
 * id. The screen type matters only for stock type 1.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.content.Context;
import android.view.ViewGroup;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.Stocks;

public class TickWrapFactory {

    public BSTickDataWrap createTickWrap(Context context, ViewGroup viewGroup, BaseStock baseStock, int screenType) {
        int stockType = Stocks.getStockType(baseStock.marketId);

        if (stockType == 8
                || stockType == 9
                || stockType == 19) {
            return new USBSTickDataWrap(context, viewGroup, baseStock);
        }
        if (stockType == 6) {
            return new HSFiveBSTickDataWrap(context, viewGroup, baseStock);
        }

        if (stockType == 3) {
            return new HKOptionFiveBSTickDataWrap(context, viewGroup, baseStock);
        }

        // Stock type 1 gets its own wrapper only when screenType is 1; with any other screen type
        // it falls through to the empty wrapper.
        if (stockType == 1 && screenType == 1) {
            return new HKLandscapeBSTickDataWrap(context, viewGroup, baseStock);
        }
        // Every unmatched case gets the empty wrapper, so callers never receive null from this
        // factory.
        return new EmptyBSTickDataWrap(context, viewGroup, baseStock);
    }
}
