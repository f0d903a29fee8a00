/*
 * Sends ranking and finance requests through a fresh QuotationPresenter inside
 * ThreadUtils.requestSync. Ranking results go straight to the BridgeListener, which is itself an
 * IUpdatable of Symbol, and finance results go through onUpdateFinanceList. The stock given at
 * construction, or EMPTY when null, is the only entry in mStocks, the list passed to every ranking
 * request.
 */
package com.cyvivio.app.main.market.hkstock.hkhs.presenter;

import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.common.BasePresenter;
import com.velvono.common.BaseView;
import com.velvono.common.IUpdatable;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class HSHKPresenter implements BasePresenter {
    /**
     * Page size used by the paged ranking requests.
     */
    private static final int COUNT = 20;

    final BridgeListener mListener;
    private final List<SimpleStock> mStocks;
    private final SimpleStock mStock;

    public HSHKPresenter(SimpleStock stock, BridgeListener view) {
        // A null stock is replaced with SimpleStock.EMPTY, so mStock.marketId can be read later
        // without a null check.
        if (stock == null) {
            stock = SimpleStock.EMPTY;
        }
        mStock = stock;
        mListener = view;
        mStocks = new ArrayList<>(4);
        mStocks.add(stock);
    }

    public void requestSymbolRankingList(final int type, final int order) {
        requestMoreSymbolRankingList(0, type, order);
    }

    /**
     * A negative pos is clamped to 0. pinFlag is read for mStock's market on the calling thread
     * before the request is queued.
     */
    public void requestMoreSymbolRankingList(final int pos,
                                             final int type,
                                             final int order) {
        final int position = pos < 0 ? 0 : pos;
        final int pinFlag = SubscribeUtils.getQuote(BUtils.getApp(), mStock.marketId);

        ThreadUtils.requestSync(() -> {
            QuotationPresenter presenter = new QuotationPresenter();
            presenter.requestSymbolRankingList(mStocks, type, position, COUNT, order, pinFlag, mListener);
        });
    }

    /**
     * Unpaged variant with fixed arguments: type 54, start 0, count 1000, order 0 and pinFlag 0.
     */
    public void requestSymbolRankingList() {
        ThreadUtils.requestSync(() -> {
            QuotationPresenter presenter = new QuotationPresenter();
            presenter.requestSymbolRankingList(
                    mStocks,
                    54,
                    0,
                    1000,
                    0,
                    0,
                    mListener
            );
        });
    }

    public void requestFinanceList(List<SimpleStock> stockList) {
        ThreadUtils.requestSync(() -> {
            QuotationPresenter presenter = new QuotationPresenter();
            presenter.requestFinanceData(stockList, new UpdatableAdapter<Finance>(){
                @Override
                public void onUpdateDataList(List<Finance> list, int retCode, String retMsg) {
                    // The adapter's default handling runs first, then the list is forwarded.
                    super.onUpdateDataList(list, retCode, retMsg);
                    if (mListener != null) {
                        mListener.onUpdateFinanceList(list);
                    }
                }
            });
        });
    }

    /**
     * The view for HSHKPresenter. It receives ranking symbols via IUpdatable and finance data via
     * onUpdateFinanceList.
     */
    public interface BridgeListener extends BaseView<HSHKPresenter>, IUpdatable<Symbol> {
        void onUpdateFinanceList(List<Finance> list);
    }
}
