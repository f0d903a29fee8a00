/*
 * Adds no behaviour of its own: it takes Symbol rows and leaves every column to
 * NewSimpleSymbolRightAdapter.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

/**
 * 股票右侧各列：与 NewSimpleSymbolRightAdapter 相同的列数据。
 */
public class SimpleSymbolRightAdapter extends NewSimpleSymbolRightAdapter {

    public SimpleSymbolRightAdapter(Context context, IConvert<Symbol> iConvert) {
        super(context, iConvert);
    }
}
