/*
 * Shows a ranking list of Symbol rows, using a request path chosen by mField's type. Type 1 asks
 * for an index's constituents, type 5 pages locally through mStocks and fetches only that slice,
 * type 6 uses the web-socket index request, and any other type ranks mStocks on the server. Every
 * result passes through onUpdateDataList. That method sorts type-5 data locally, hands it to the
 * base list, then requests finance data, whose arrival triggers a partial refresh of the right
 * adapter. createPushStockList turns each batch into push marks and also asks for symbol details.
 */
package com.cyvivio.app.main.market.fragment;

import com.cyvivio.R;
import com.cyvivio.app.main.market.adapter.MoreRankingRightAdapter;
import com.cyvivio.app.main.market.presenter.IndexStocksPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.widget.quote.LeftAdapter;
import com.cyvivio.app.widget.quote.RightAdapter;
import com.cyvivio.app.widget.quote.SimpleSymbolLeftAdapter;
import com.cyvivio.common.Constant;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MoreRankingStockQuoteFragment extends AbsListStockQuoteFragment<Symbol> {
    /**
     * Created in setPresenter and used by every request branch; subclasses reach it through
     * super.setPresenter.
     */
    protected IndexStocksPresenter mPresenter;

    @Override
    protected LeftAdapter<Symbol> createLeftAdapter() {
        return new SimpleSymbolLeftAdapter(getContext(), this);
    }

    @Override
    protected RightAdapter<Symbol> createRightAdapter() {
        return new MoreRankingRightAdapter(mActivity, this);
    }

    @Override
    protected int getTitleStringArrayId() {
        return R.array.ranking_titles;
    }

    @Override
    public void onUpdateDataList(List<Symbol> data, int offset, String msg) {
        // type 5: the list is sorted locally
        if (mField.getType() == 5) {
            // Sorting happens before super so the base list receives rows already ordered by the
            // current sort type and direction.
            Collections.sort(data, new Constant.SymbolComparator(getContext(),
                    mField.getSortType(), mField.getDesc()));
        }
        super.onUpdateDataList(data, offset, msg);

        // Runs after super so the rows are already in the adapter when the finance callback
        // refreshes them.
        requestFinanceList(data);
    }

    @Override
    protected void setPresenter() {
        mPresenter = new IndexStocksPresenter(this);
    }

    @Override
    protected void request(int offset, int count) {
        // Without a field description nothing can be requested, so the call is ignored.
        if (mField == null) {
            return;
        }

        // The subscription flag is computed once for all branches; the type-5 branch passes it as
        // a boolean (flag == 1).
        int subscribe = SubscribeUtils.getQuote(mActivity, mStocks);
        if (mField.getType() == 1) {

            // The first entry of mStocks is taken as the index, so mStocks must not be empty here.
            mPresenter.requestIndexStocksList(mStocks.get(0), offset, count,
                    Stocks.getSortFieldBySortType(mField.getSortType()),
                    mField.getDesc(), subscribe);
        } else if (5 == mField.getType()) {
            try {
                int begin = offset;
                int end = begin + count;
                // Clamps the slice to the list end. With 45 stocks, offset 40 and count 20, end is
                // 60, so count becomes 5 and the slice covers 40 to 45. An offset past the end
                // makes count negative; subList then throws and the catch below handles it.
                if (end > mStocks.size()) {
                    count = mStocks.size() - begin;
                }
                List<SimpleStock> requestStock = mStocks.subList(begin, begin + count);
                // Copies the subList view so the presenter gets a list separate from mStocks.
                List<SimpleStock> data = new ArrayList<>(requestStock);
                if (data.size() > 0) {
                    mPresenter.requestSymbolListBy(data,
                            subscribe == 1);
                } else {
                    // An empty slice (offset equal to the list size) ends the load-more state and
                    // tells the user there is nothing more.
                    setGettingMore(false);
                    finishLoadingMore();
                    CommonUtils.toast(getContext(), R.string.loading_no_more);
                }
            } catch (Exception e) {
                // Bounds errors from subList also end the load-more state, so the footer does not
                // stay busy.
                setGettingMore(false);
                finishLoadingMore();
                e.printStackTrace();
            }
        } else if (6 == mField.getType()) {
            SimpleStock stock = mStocks.get(0);
            // Web-socket requests use the first stock's market id and code and their own
            // sort-field mapping.
            mPresenter.requestWebSocketIndexStocks(stock.marketId, stock.code, mField.getDesc(),
                    Stocks.getWebSocketSortFieldBySortType(mField.getSortType()), offset, count);
        } else {
            mPresenter.requestSymbolRankingList(mStocks,
                    Stocks.getSortFieldBySortType(mField.getSortType()), offset,
                    count, mField.getDesc(), subscribe);
        }
    }

    @Override
    public void updatePushList(List<Symbol> data) {
        // Pushes are dropped during horizontal scrolling or while the base class asks to intercept
        // them.
        if(isLeftRightScrolling() || isNeedInterceptPush()) {
            return;
        }

        handleSymbolPushing(data, getRightAdapter());
    }

    @Override
    protected List<SymbolMark> createPushStockList(List<Symbol> data) {
        List<SymbolMark> markList = new ArrayList<>(data.size());
        List<SimpleStock> detailList = new ArrayList<>(data.size());
        for (Symbol s : data) {
            markList.add(new SymbolMark(s.market, s.code));
            detailList.add(new SimpleStock(s.market, s.code));
        }
        // Every pushed symbol also gets a detail request alongside its mark.
        requestSymbolDetail(detailList);

        return markList;
    }

    private void requestFinanceList(List<Symbol> dataList) {
        requestFinanceList(dataList, new UpdatableAdapter<Symbol>() {
            @Override
            public void onUpdateDataList(List<Symbol> data, int offset, String msg) {
                // The refresh is posted through the fragment's handler, and it is skipped when no
                // right adapter exists.
                getHandler().post(() -> {
                    if (getRightAdapter() != null) {
                        getRightAdapter().notifyPartialDataChanged();
                    }
                });
            }
        });
    }

}
