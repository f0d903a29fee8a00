/*
 * Fills the left name/code cell for a Symbol. It converts the name with TransferUtils, sets 10 dp
 * of left padding and, for futures with a non-empty tradeCode, shows that in place of code. The
 * overload takes the name and code directly and always reports the cell as handled.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.common.BUtils;

/**
 * 股票左列的adapter展示
 */
public class SimpleSymbolLeftAdapter extends AbsSimpleLeftAdapter<Symbol> {

    public SimpleSymbolLeftAdapter(Context context, IConvert<Symbol> iConvert) {
        super(context, iConvert);
    }

    @Override
    protected boolean handleConvertItemView(LeftViewHold holder, Symbol t) {
        String name = TransferUtils.transferName(mContext, t);
        getHelper().setNameCodePadding(holder.itemView, BUtils.dp2px(10), 0, 0, 0);
        String code = t.code;
        // 期货合约，优先显示交易代码
        String realCode = Stocks.isFutures(t.market) && !TextUtils.isEmpty(t.tradeCode) ? t.tradeCode : code;
        // The helper's result decides whether LeftAdapter falls back to the IConvert.
        return getHelper().handleItemView(holder.itemView, name, realCode, null);
    }

    public boolean handleConvertItemView(LeftViewHold holder, String name, String code) {
        getHelper().setNameCodePadding(holder.itemView, BUtils.dp2px(10), 0, 0, 0);
        getHelper().handleItemView(holder.itemView, name, code, null);
        // Returns true whatever the helper returned, so no fallback follows.
        return true;
    }
}
