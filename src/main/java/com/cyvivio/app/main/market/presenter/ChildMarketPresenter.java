/*
 * Loads the data blocks of a market page and pushes each result to one IChildMarketView: index
 * quotes, up/down counts, hot industry lists and ranking lists. Every request runs inside
 * ThreadUtils.requestSync and creates a fresh QuotationPresenter or CompositePresenter per call,
 * so requests share nothing but the view. Failures are reported through onErrorReceived with a
 * fixed code per block: 0 for index quotes, 1 for up/down counts, 2 for hot lists and 3 for
 * rankings. The index and up/down blocks also get placeholder data so the view still has something
 * to draw.
 */
package com.cyvivio.app.main.market.presenter;

import android.util.SparseArray;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.entity.RankingStock;
import com.cyvivio.app.main.market.quotation.Parameter;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.UpDownNum;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.common.BUtils;
import com.velvono.common.IUpdatable;
import com.velvono.util.ThreadUtils;

import java.util.List;

public class ChildMarketPresenter implements QuotationContract.IChildMarketPresenter {

    /**
     * May be null. Every callback checks it before touching the view, so with a null view all
     * results are dropped.
     */
    final QuotationContract.IChildMarketView mListener;

    public ChildMarketPresenter(QuotationContract.IChildMarketView listener) {
        mListener = listener;
    }

    @Override
    public void requestIndex(final List<SimpleStock> list) {
        ThreadUtils.requestSync(() -> {
            QuotationPresenter presenter = new QuotationPresenter();
            presenter.requestSymbolQuotation(list, new IUpdatable<Symbol>() {
                @Override
                public void onUpdateDataList(List<Symbol> list, int dataSourceType, String message) {
                    if (mListener != null) {
                        List<BaseStock> baseStocks = TransferUtils.transferSymbol(list);
                        mListener.updateStockIndex(baseStocks);
                    }
                }
                @Override
                public void onUpdateEmptyList(String message) {
                    if (mListener != null) {
                        // An empty reply still fills the index area with three placeholder stocks
                        // from BaseStock.createEmptyList(3).
                        List<BaseStock> baseStocks = BaseStock.createEmptyList(3);
                        mListener.updateStockIndex(baseStocks);
                    }
                }
                @Override
                public void onUpdateError(int code, String msg) {
                    if (mListener != null) {
                        // On error the same three placeholders are shown first, then error code 0
                        // is reported.
                        List<BaseStock> baseStocks = BaseStock.createEmptyList(3);
                        mListener.updateStockIndex(baseStocks);
                        mListener.onErrorReceived(0);
                    }
                }
            });
        });
    }

    @Override
    public void requestHotSymbolList(final SparseArray<Parameter> parameters) {
        ThreadUtils.requestSync(() -> {
            CompositePresenter presenter = new CompositePresenter();
            presenter.requestHotSymbolList(parameters, new IUpdatable<SparseArray<List<HotStock>>>() {
                @Override
                public void onUpdateDataList(List<SparseArray<List<HotStock>>> list, int dataSourceType, String message) {
                    if (mListener != null) {
                        // CompositePresenter wraps the whole hot-stock SparseArray as the single
                        // element of the list, so element 0 is the complete result.
                        SparseArray<List<HotStock>> hotArray = list.get(0);
                        mListener.updateHotStock(hotArray);
                    }
                }

                // An empty hot list leaves the view unchanged and reports nothing.
                @Override
                public void onUpdateEmptyList(String message) {
                }

                @Override
                public void onUpdateError(int code, String msg) {
                    if (mListener != null) {
                        mListener.onErrorReceived(2);
                    }
                }
            });
        });
    }

    @Override
    public void quitSafely() {

    }

    @Override
    public void requestMarketUpDown(final int marketId) {
        ThreadUtils.requestSync(() -> {
            QuotationPresenter presenter = new QuotationPresenter();
            presenter.requestIndexUpDown(marketId, new IUpdatable<UpDownNum>() {
                @Override
                public void onUpdateDataList(List<UpDownNum> list, int dataSourceType, String message) {
                    if (mListener != null) {
                        // Only the first UpDownNum is used, so this expects at least one entry.
                        UpDownNum upDownNum = list.get(0);
                        mListener.updateMarketUpDown(upDownNum);
                    }
                }

                @Override
                public void onUpdateEmptyList(String message) {
                    if (mListener != null) {
                        // Empty replies and errors both fall back to an UpDownNum with the fixed
                        // values 50 and 50 for the requested market.
                        UpDownNum upDownNum = new UpDownNum(marketId,50,50);
                        mListener.updateMarketUpDown(upDownNum);
                    }
                }

                @Override
                public void onUpdateError(int code, String msg) {
                    if (mListener != null) {
                        UpDownNum upDownNum = new UpDownNum(marketId,50,50);
                        mListener.updateMarketUpDown(upDownNum);
                        mListener.onErrorReceived(1);
                    }
                }
            });
        });
    }

    @Override
    public void requestSymbolRankingList(final SparseArray<Parameter> parameterSparseArray, List<SimpleStock> assignStock) {
        // A null array makes the call a no-op. Otherwise one ranking request is sent per key, all
        // on the same QuotationPresenter inside one requestSync task.
        if (parameterSparseArray != null) {
            ThreadUtils.requestSync(() -> {
                QuotationPresenter presenter = new QuotationPresenter();
                for (int key : BUtils.keys(parameterSparseArray)) {
                    final Parameter parameter = parameterSparseArray.get(key);
                    List<SimpleStock> stocks;
                    // A non-empty assignStock replaces the stock list for every key and is also
                    // written into each Parameter, so the caller's Parameter objects keep it for
                    // later calls. With a null or empty assignStock, each Parameter's own stocks
                    // are used.
                    if (assignStock != null && assignStock.size() > 0) {
                        stocks = assignStock;
                        parameter.stocks = assignStock;
                    } else {
                        stocks = parameter.stocks;
                    }
                    presenter.requestSymbolRankingList(stocks, parameter.sortFieldType, parameter.begin, parameter.count, parameter.desc, parameter.getQuote, new IUpdatable<Symbol>() {
                        @Override
                        public void onUpdateDataList(List<Symbol> symbols, int dataSourceType, String message) {
                            if (mListener != null) {
                                // Each key's result reaches the view on its own in a one-entry
                                // SparseArray keyed like the request, so the view is updated once
                                // per key. For example, key 2 yields {2: rankings}.
                                SparseArray<List<RankingStock>> array = new SparseArray<>(1);
                                array.put(key, RankingStock.transferSymbol(key,symbols));
                                mListener.updateRankingStock(array);
                            }
                        }

                        @Override
                        public void onUpdateError(int code, String msg) {
                            if (mListener != null) {
                                mListener.onErrorReceived(3);
                            }
                        }

                        @Override
                        public void onUpdateEmptyList(String message) {
                        }
                    });
                }
            });
        }
    }
}
