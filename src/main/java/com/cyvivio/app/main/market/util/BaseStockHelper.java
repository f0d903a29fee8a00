/*
 * Writes a stock's price, change and change percent into three text views, all in one colour taken
 * from the change. updateView formats the stock's own values. updateViewForOption first blanks all
 * three for an option without a price and otherwise does the same as updateView. The views are
 * fixed at construction, and any of them may be null, in which case it is skipped.
 */
package com.cyvivio.app.main.market.util;

import android.content.Context;
import android.widget.TextView;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.common.BUtils;
import com.velvono.util.QuoteUtils;

/**
 * Shows a stock's price, change and change percent in three text views, coloured by the
 * direction of the change.
 */
public class BaseStockHelper implements IUpdateView<BaseStock> {

    private static final String EMPTY = "--";

    private final Context mContext;
    private final TextView mPriceView;
    private final TextView mChangeView;
    private final TextView mChangePctView;

    public BaseStockHelper(Context context, TextView priceView, TextView changeView, TextView changePctView) {
        mContext = context;
        mPriceView = priceView;
        mChangeView = changeView;
        mChangePctView = changePctView;
    }

    @Override
    public void updateView(BaseStock stock) {
        if (stock == null) {
            return;
        }
        show(stock.price, stock.getChange(), stock.getChangePct(), stock.dec);
    }

    /**
     * An option without a trade today has no price: all three show "--".
     */
    public void updateViewForOption(BaseStock stock) {
        if (stock == null) {
            return;
        }
        // A missing price sends NaN for all three values, whatever the stock's change fields hold.
        if (stock.isPriceNaN()) {
            show(Double.NaN, Double.NaN, Double.NaN, stock.dec);
        } else {
            updateView(stock);
        }
    }

    private void show(double price, double change, double changePct, int dec) {
        // A NaN change is coloured as a zero change, so blanked rows get BUtils' colour for 0.
        int color = BUtils.getColor(mContext, Double.isNaN(change) ? 0 : change);
        setText(mPriceView, Double.isNaN(price) ? EMPTY : QuoteUtils.getPrice(price, dec), color);
        setText(mChangeView, QuoteUtils.getWithSign(change, dec), color);
        setText(mChangePctView, QuoteUtils.getPercentWithSign(changePct, 2), color);
    }

    private static void setText(TextView view, String text, int color) {
        if (view != null) {
            view.setText(text);
            view.setTextColor(color);
        }
    }
}
