/*
 * Loads the quote list for a market on a ThreadUtils.requestSync task and passes at most
 * REQUEST_COUNT symbols to the view together with the market id.
 */
package com.cyvivio.app.main.market.presenter;

import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexMarketPresenter implements QuotationContract.IIndexMarketPresenter {

    private final QuotationContract.IIndexMarketView mListener;

    public IndexMarketPresenter(QuotationContract.IIndexMarketView listener) {
        mListener = listener;
    }

    @Override
    public void requestSymbolQuotation(final int market,final int count) {
        ThreadUtils.requestSync(() -> requestSymbolQuotationImpl(market, count));
    }

    private void requestSymbolQuotationImpl(final int market, int count) {
        // The quote flag comes from SubscribeUtils for this market. The list is requested from
        // position 0 with the caller's count.
        int getQuote = SubscribeUtils.getQuote(BUtils.getApp(),market);
        new QuotationPresenter().requestSymbolList(new SimpleStock(market,""),0,count,
                getQuote, 52, new UpdatableAdapter<Symbol>() {
                    @Override
                    public void onUpdateDataList(List<Symbol> resultList, int errorType, String message) {
                        if (mListener != null) {
                            // Only the first REQUEST_COUNT entries reach the view. With count 10
                            // and ten symbols returned, symbols 0 to 5 are sent; with four
                            // returned, all four pass through as is.
                            if (resultList.size() > REQUEST_COUNT) {
                                List<Symbol> list = new ArrayList<>(REQUEST_COUNT);
                                for (int i = 0;i < REQUEST_COUNT;i++) {
                                    list.add(resultList.get(i));
                                }
                                mListener.updateQuotation(market,list);
                            }else {
                                mListener.updateQuotation(market,resultList);
                            }
                        }
                    }
                });
    }

    /**
     * Upper bound on the symbols handed to the view, independent of the count requested.
     */
    private static final int REQUEST_COUNT = 6;
}
