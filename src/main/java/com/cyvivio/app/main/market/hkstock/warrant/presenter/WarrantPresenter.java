/*
 * Fetches warrant data by handing QuotationPresenter calls to ThreadUtils.requestSync. Warrant
 * lists go to the IUpdatable given at construction. A single symbol's quote goes to the
 * IUpdateView passed with each call, so the two requests rely on different constructors.
 */
package com.cyvivio.app.main.market.hkstock.warrant.presenter;

import android.content.Context;

import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.WarrantParameter;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Warrant;
import com.cyvivio.app.main.market.util.IUpdateView;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.common.BasePresenter;
import com.velvono.common.IUpdatable;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class WarrantPresenter implements BasePresenter {

    /**
     * Receives warrant lists. It stays null when the no-argument constructor is used and is then
     * passed on as null.
     */
    private IUpdatable<Warrant> mListener;
    public WarrantPresenter(IUpdatable<Warrant> listener) {
        this.mListener = listener;
    }

    public WarrantPresenter() {
    }

    public void requestWarrantSymbolList(final WarrantParameter parameter){
        ThreadUtils.requestSync(() -> new QuotationPresenter().requestWarrantSymbolList(parameter,mListener));
    }

    public void requestSymbolQuotation(Context context, SimpleStock stock, IUpdateView<Symbol> listener) {
        // Decided here on the calling thread from the stock's market id, before the work is handed
        // off.
        boolean needQuote = SubscribeUtils.needQuote(context,stock.marketId);
        List<SimpleStock> stocks = new ArrayList<>(1);
        stocks.add(stock);
        ThreadUtils.requestSync(() -> {
            new QuotationPresenter().requestSymbolDetail(stocks, needQuote, new UpdatableAdapter<Symbol>() {
                @Override
                public void onUpdateDataList(List<Symbol> list, int errorType, String message) {
                    if (listener != null) {
                        // Only the first Symbol is forwarded, so this expects a non-empty list for
                        // the one stock requested.
                        listener.updateView(list.get(0));
                    }
                }
            });
        });
    }
}
