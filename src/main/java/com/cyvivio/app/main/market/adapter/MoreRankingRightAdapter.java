/*
 * Right-hand column adapter for the "more" ranking page that adds nothing to
 * NewSimpleSymbolRightAdapter; it only passes the context and the Symbol converter on to it.
 */
package com.cyvivio.app.main.market.adapter;

import android.content.Context;

import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.widget.quote.IConvert;
import com.cyvivio.app.widget.quote.NewSimpleSymbolRightAdapter;

/**
 * 更多页面右边的适配器
 */

public class MoreRankingRightAdapter extends NewSimpleSymbolRightAdapter {

    public MoreRankingRightAdapter(Context context, IConvert<Symbol> converter) {
        super(context, converter);
    }
}
