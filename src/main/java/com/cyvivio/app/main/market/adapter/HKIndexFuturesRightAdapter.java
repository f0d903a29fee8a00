/*
 * Adds no behaviour to NewSimpleSymbolRightAdapter; it passes the context and Symbol converter
 * straight to the superclass constructor.
 */
package com.cyvivio.app.main.market.adapter;

import android.content.Context;

import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.widget.quote.IConvert;
import com.cyvivio.app.widget.quote.NewSimpleSymbolRightAdapter;

public class HKIndexFuturesRightAdapter extends NewSimpleSymbolRightAdapter {
    public HKIndexFuturesRightAdapter(Context context, IConvert<Symbol> convert) {
        super(context, convert);
    }
}
