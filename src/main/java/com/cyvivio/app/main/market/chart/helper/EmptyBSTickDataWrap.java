/*
 * Stands in for a tick panel with a bare TextView as its layout and ignores bid/ask updates, while
 * the base class still loads ticks into its adapter.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

public class EmptyBSTickDataWrap extends BSTickDataWrap {
    EmptyBSTickDataWrap(Context context, ViewGroup parent, BaseStock stock) {
        super(context, parent, stock);
    }

    @Override
    public View inflate() {
        // Each call builds a new TextView and replaces mRootLayout.
        isInflated = true;
        mRootLayout = new TextView(mContext);
        return mRootLayout;
    }

    @Override
    public void updateBSPriceVolumeData(Symbol symbol) {

    }
}
