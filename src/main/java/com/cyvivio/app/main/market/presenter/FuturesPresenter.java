/*
 * Implements the futures contract by running QuotationPresenter requests inside
 * ThreadUtils.requestSync and delivering the results to the view. Sub-market lists are filtered to
 * one parent market before delivery. Symbol rankings go straight to the view, which is itself the
 * IUpdatable<Symbol> callback.
 */
package com.cyvivio.app.main.market.presenter;

import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.FuturesSubMarket;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class FuturesPresenter implements FuturesContract.Presenter {

    /**
     * Page size for every futures ranking request, whatever begin is passed.
     */
    private static final int COUNT = 20;

    final FuturesContract.View mListener;

    public FuturesPresenter(FuturesContract.View listener) {
        mListener = listener;
    }

    @Override
    public void requestFuturesSubMarketList(int marketId) {
        ThreadUtils.requestSync(() -> {
            QuotationPresenter presenter = new QuotationPresenter();
            presenter.requestFuturesSubMarketList(new UpdatableAdapter<FuturesSubMarket>() {
                @Override
                public void onUpdateDataList(List<FuturesSubMarket> list, int errorType, String message) {
                    if (mListener != null) {
                        // Keeps only sub-markets whose parentMarketId equals the requested market.
                        // For marketId 5, a reply with parents 5, 5 and 7 yields two entries. The
                        // filtered list is delivered even when nothing matches.
                        ArrayList<FuturesSubMarket> subList = new ArrayList<>(list.size());
                        for (FuturesSubMarket subMarket : list) {
                            if (subMarket.parentMarketId == marketId) {
                                subList.add(subMarket);
                            }
                        }
                        mListener.onUpdateDataList(subList);
                    }
                }
            });
        });
    }

    @Override
    public void requestFuturesSymbolList(SimpleStock stock, int begin, int sortFieldType, int desc, int getQuote) {
        // The single stock is wrapped in a one-item list because requestSymbolRankingList takes a
        // list.
        List<SimpleStock> stocks = new ArrayList<>(1);
        stocks.add(stock);
        ThreadUtils.requestSync(() -> {
            QuotationPresenter presenter = new QuotationPresenter();
            presenter.requestSymbolRankingList(stocks,sortFieldType,begin,COUNT,desc,getQuote,mListener);
        });
    }
}
