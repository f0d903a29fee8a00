/*
 * Right-hand quote adapter for the connect lists; it adds nothing to NewSimpleSymbolRightAdapter
 * and only passes on the context and convert listener.
 */
package com.cyvivio.app.main.market.hkstock.hkhs.adapter;

import android.content.Context;

import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.widget.quote.IConvert;
import com.cyvivio.app.widget.quote.NewSimpleSymbolRightAdapter;

public class HSHKRightAdapter extends NewSimpleSymbolRightAdapter {
    public HSHKRightAdapter(Context context, IConvert<Symbol> iOptionalWidgetListener) {
        super(context, iOptionalWidgetListener);
    }
}
