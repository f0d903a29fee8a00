/*
 * Loads Symbol rows through a QuotationPresenter on the request thread pool. Type 1 asks for an
 * index's constituent stocks in the request language, and every other type ranks mStocks on the
 * server. The fragment itself is the callback, so results come back through onUpdateDataList. That
 * method shows the rows and, when needFinanceData allows it, fetches finance data and then
 * refreshes the right adapter. Push handling matches the ranking fragment: marks plus a detail
 * request per symbol.
 */
package com.cyvivio.app.main.market.fragment;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.widget.quote.LeftAdapter;
import com.cyvivio.app.widget.quote.RightAdapter;
import com.cyvivio.app.widget.quote.SimpleSymbolLeftAdapter;
import com.cyvivio.app.widget.quote.SimpleSymbolRightAdapter;
import com.cyvivio.common.SubscribeUtils;
import com.cyvivio.common.ThemeUtil;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 个股 -- 排名/指数
 */
public class SymbolListStockQuoteFragment extends AbsListStockQuoteFragment<Symbol> {
    /**
     * Created in setPresenter and used inside the background request task.
     */
    protected QuotationPresenter mPresenter;

    @Override
    protected LeftAdapter<Symbol> createLeftAdapter() {
        return new SimpleSymbolLeftAdapter(getContext(), this);
    }

    @Override
    protected RightAdapter<Symbol> createRightAdapter() {
        return new SimpleSymbolRightAdapter(mActivity, this);
    }

    @Override
    protected int getTitleStringArrayId() {
        return R.array.ranking_titles;
    }

    @Override
    public void onUpdateDataList(List<Symbol> data, int offset, String msg) {
        super.onUpdateDataList(data, offset, msg);
        // Subclasses can return false from needFinanceData to skip the extra finance request.
        if (needFinanceData()) {
            requestFinanceList(data, new UpdatableAdapter<Symbol>() {
                @Override
                public void onUpdateDataList(List<Symbol> data, int offset, String msg) {
                    // Refreshes the whole right adapter once the finance fields have arrived.
                    getRightAdapter().notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void setPresenter() {
        mPresenter = new QuotationPresenter();
    }

    @Override
    protected void request(int offset, int count) {
        // Without a field description nothing can be requested, so the call is ignored.
        if (mField == null) {
            return;
        }
        final int max = count;
        final int begin = offset;
        // The subscription flag is computed on the calling thread before the work moves to the
        // executor.
        final int subscribe = SubscribeUtils.getQuote(mActivity, mStocks);
        ThreadUtils.getRequestService().execute(() -> {
            // mField is read inside the task, so the type and sort in effect when it runs are
            // used, not those at the time of the call.
            if (mField.getType() == 1) {
                // 指数
                mPresenter.requestIndexStocksList(mStocks.get(0), begin, max,
                        Stocks.getSortFieldBySortType(mField.getSortType()),
                        mField.getDesc(), subscribe, ThemeUtil.getLanguageForRequest(mActivity), this);
            } else {
                // 排名
                mPresenter.requestSymbolRankingList(mStocks,
                        Stocks.getSortFieldBySortType(mField.getSortType()), begin,
                        max, mField.getDesc(), subscribe, this);
            }
        });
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
        // Requests details for the same symbols that get push marks.
        requestSymbolDetail(detailList);

        return markList;
    }

    /**
     * Defaults to true; override it to turn off the finance request after each update.
     */
    protected boolean needFinanceData() {
        return true;
    }
}
