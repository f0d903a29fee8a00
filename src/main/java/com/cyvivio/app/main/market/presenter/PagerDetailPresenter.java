/*
 * Serves a symbol detail page by turning each view request into one QuotationPresenter call and
 * pushing the result back to the view. Each method builds a fresh QuotationPresenter and an
 * anonymous callback, and unlike IndexStocksPresenter it calls it directly rather than through
 * ThreadUtils.requestSync. Errors are ignored throughout. Empty replies for up/down counts and
 * finance data are replaced by placeholder objects so the view still gets a value.
 */
package com.cyvivio.app.main.market.presenter;

import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.SymbolWarrant;
import com.cyvivio.app.main.market.quotation.entity.UpDownNum;
import com.velvono.common.IUpdatable;
import com.velvono.common.UpdatableAdapter;

import java.util.ArrayList;
import java.util.List;

public class PagerDetailPresenter implements QuotationContract.IPagerDetailPresenter {

    /**
     * Target of every update; it may be null, because each callback checks it before use.
     */
    private final QuotationContract.IPagerDetailView mPagerDetailView;

    public PagerDetailPresenter(QuotationContract.IPagerDetailView view) {
        mPagerDetailView = view;
    }

    @Override
    public void requestSymbolQuotation(SimpleStock simpleStock, boolean realtime) {
        // The single stock is wrapped in a one-element list because both QuotationPresenter calls
        // below take a list.
        List<SimpleStock> requestList = new ArrayList<SimpleStock>(1);
        requestList.add(simpleStock);
        // Declared with the raw IUpdatable type so the same instance can go to either request
        // below. Only a data reply reaches the view; errors and empty replies do nothing.
        IUpdatable updatable = new IUpdatable<Symbol>(){

            @Override
            public void onUpdateDataList(List<Symbol> dataList, int totalCount, String errorMsg) {
                if (mPagerDetailView != null) {
                    mPagerDetailView.updateSymbolQuotation(dataList);
                }
            }

            @Override
            public void onUpdateError(int code, String errorMsg) {

            }

            @Override
            public void onUpdateEmptyList(String errorMsg) {

            }
        };

        QuotationPresenter p = new QuotationPresenter();
        // When realtime is true, requestSymbolQuotation is used; otherwise requestSymbolDetail,
        // with the same list and callback.
        if (realtime) {
            p.requestSymbolQuotation(requestList, updatable);
        } else {
            p.requestSymbolDetail(requestList, updatable);
        }
    }

    @Override
    public void requestSymbolWarrant(SimpleStock simpleStock) {
        QuotationPresenter p = new QuotationPresenter();
        // UpdatableAdapter lets this callback override only the data method, and only the first
        // SymbolWarrant of the reply is passed to the view.
        p.requestSymbolOtherDetail(simpleStock,new UpdatableAdapter<SymbolWarrant>(){

            @Override
            public void onUpdateDataList(List<SymbolWarrant> dataList, int totalCount, String errorMsg) {
                if (mPagerDetailView != null) {
                    mPagerDetailView.updateSymbolWarrant(dataList.get(0));
                }
            }
        });
    }

    @Override
    public void requestMarketUpDown(int market) {
        QuotationPresenter p = new QuotationPresenter();
        // Only the first UpDownNum of a data reply is passed to the view.
        p.requestIndexUpDown(market,new IUpdatable<UpDownNum>(){

            @Override
            public void onUpdateDataList(List<UpDownNum> dataList, int totalCount, String errorMsg) {
                if (mPagerDetailView != null) {
                    mPagerDetailView.updateMarketUpDown(dataList.get(0));
                }
            }

            @Override
            public void onUpdateError(int code, String errorMsg) {
            }

            @Override
            public void onUpdateEmptyList(String errorMsg) {
                // An empty reply becomes new UpDownNum(market, 0, 0), so the view still receives
                // an object for this market.
                if (mPagerDetailView != null) {
                    mPagerDetailView.updateMarketUpDown(new UpDownNum(market,0,0));
                }
            }
        });
    }

    @Override
    public void requestFinanceData(SimpleStock simpleStock) {
        QuotationPresenter p = new QuotationPresenter();
        p.requestFinanceData(simpleStock,new IUpdatable<Finance>(){

            @Override
            public void onUpdateDataList(List<Finance> dataList, int totalCount, String errorMsg) {
                if (mPagerDetailView != null) {
                    mPagerDetailView.updateFinanceData(dataList.get(0));
                }
            }

            @Override
            public void onUpdateError(int code, String errorMsg) {

            }

            @Override
            public void onUpdateEmptyList(String errorMsg) {
                // An empty reply still updates the view, with a Finance built only from the
                // stock's market id and code.
                if (mPagerDetailView != null) {
                    mPagerDetailView.updateFinanceData(new Finance(simpleStock.marketId,simpleStock.code));
                }
            }
        });
    }

    @Override
    public void requestBlockUpDown(int block) {
        QuotationPresenter p = new QuotationPresenter();
        // The single block id is wrapped in a one-element array for requestBlockUpDown. Results go
        // to the same updateMarketUpDown the market request uses, and an empty reply becomes new
        // UpDownNum(block, 0, 0).
        p.requestBlockUpDown(new int[]{block},new IUpdatable<UpDownNum>(){

            @Override
            public void onUpdateDataList(List<UpDownNum> dataList, int totalCount, String errorMsg) {
                if (mPagerDetailView != null) {
                    mPagerDetailView.updateMarketUpDown(dataList.get(0));
                }
            }

            @Override
            public void onUpdateError(int code, String errorMsg) {
            }

            @Override
            public void onUpdateEmptyList(String errorMsg) {
                if (mPagerDetailView != null) {
                    mPagerDetailView.updateMarketUpDown(new UpDownNum(block,0,0));
                }
            }
        });
    }
}
