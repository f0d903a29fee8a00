/*
 * Holds the shared state that cross-line detail panels use to format the values under the chart
 * cursor: previous close, decimal places, market id, the market's hour offset and unit labels.
 * Subclasses build their layout in the abstract inflate(LayoutInflater). The final inflate() calls
 * it once and caches the result in mRootView, so updateView implementations need inflate() to have
 * run first.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.util.IUpdateView;

public abstract class AbsCrossLineHelper<T> implements IUpdateView<T> {
    protected Context mContext;
    protected String[] unit;
    protected View mRootView;
    protected double lastClose;
    protected int dec = 2;
    protected int marketId;
    protected boolean isHK = false;
    protected int timeZone = 0;
    protected String timePattern;

    protected AbsCrossLineHelper(Context context) {
        this.mContext = context;
        // Loaded once here; subclasses pass these labels to volume and amount formatting.
        this.unit = context.getResources().getStringArray(R.array.number_unit);
    }

    public void setLastClose(double lastClose) {
        this.lastClose = lastClose;
    }

    /**
     * Also derives timeZone and isHK from the market id, so call this again whenever the market
     * changes.
     */
    public void setMarketId(int marketId, int dec) {
        this.marketId = marketId;
        this.dec = dec;
        this.timeZone = MarketUtils.getTimeZone(mContext, marketId);
        this.isHK = Stocks.isUsingHKUnit(marketId);
    }

    public void setTimePattern(String timePattern){
        this.timePattern = timePattern;
    }

    public int getDec() {
        return dec;
    }

    public final View inflate() {
        if (mRootView == null) {
            mRootView = inflate(LayoutInflater.from(mContext));
        }
        return mRootView;
    }

    protected abstract View inflate(LayoutInflater inflater);
}
