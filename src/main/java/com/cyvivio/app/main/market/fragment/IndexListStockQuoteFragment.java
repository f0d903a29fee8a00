/*
 * Shows a ranked list of international indices that is loaded page by page through
 * IndexStocksPresenter, with sorting done on the server. Each loaded page triggers a second
 * request for up/down counts, which are copied into the same Symbol objects before the right
 * adapter is refreshed. Pushes are registered by market and code and merged into the right adapter
 * unless sideways scrolling or interception is active.
 */
package com.cyvivio.app.main.market.fragment;

import com.cyvivio.R;
import com.cyvivio.app.main.market.adapter.IndexListRightAdapter;
import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.presenter.IndexStocksPresenter;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.UpDownNum;
import com.cyvivio.app.widget.quote.LeftAdapter;
import com.cyvivio.app.widget.quote.RightAdapter;
import com.cyvivio.app.widget.quote.SimpleSymbolLeftAdapter;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.common.UpdatableAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 指数行情列表
 */
public class IndexListStockQuoteFragment extends AbsListStockQuoteFragment<Symbol> {

    protected IndexStocksPresenter mPresenter;

    @Override
    protected LeftAdapter<Symbol> createLeftAdapter() {
        return new SimpleSymbolLeftAdapter(getContext(), this);
    }

    @Override
    protected RightAdapter<Symbol> createRightAdapter() {
        return new IndexListRightAdapter(mActivity, this);
    }

    @Override
    protected void request(int start, int end) {
        Field field = mField;
        // No request is made until a sort field exists.
        if (field == null) {
            return;
        }
        int quote = SubscribeUtils.getQuote(mActivity, mStocks);
        // The sort type is turned into the server's sort field, and the requested range and
        // direction are passed through so the server returns the ordered page.
        mPresenter.requestSymbolRankingList(mStocks, Stocks.getSortFieldBySortType(field.getSortType()), start, end, field.getDesc(), quote);
    }

    @Override
    protected void setPresenter() {
        mPresenter = new IndexStocksPresenter(this);
    }

    @Override
    public void updatePushList(List<Symbol> list) {
        if (isLeftRightScrolling() || isNeedInterceptPush())
            return;

        handleSymbolPushing(list, getRightAdapter());
    }

    @Override
    protected List<SymbolMark> createPushStockList(List<Symbol> list) {
        // Unlike the futures page, a null list is not checked here, and the plain SymbolMark type
        // is used.
        List<SymbolMark> marks = new ArrayList<>(list.size());
        for (Symbol symbol: list) {
            marks.add(new SymbolMark(symbol.market, symbol.code));
        }
        return marks;
    }

    @Override
    public void onUpdateDataList(List<Symbol> mStockList, int what, String tab) {
        super.onUpdateDataList(mStockList, what, tab);
        // The same Symbol objects shown by the base class get the up/down data, so only a redraw
        // is needed afterwards.
        mPresenter.requestMarketUpDownList(mStockList, new UpdatableAdapter<UpDownNum>() {
            @Override
            public void onUpdateDataList(List<UpDownNum> list, int what, String tab) {
                for (Symbol byMark : mStockList) {
                    for (UpDownNum upDownNum : list) {
                        // Each symbol's copy is called with every returned entry.
                        byMark.copy(upDownNum);
                    }
                }
                // The redraw is posted through the fragment handler instead of running inside the
                // callback.
                getHandler().post(() -> getRightAdapter().notifyDataSetChanged());
            }
        });
    }

    @Override
    protected String getFrom() {
        return "international index";
    }

    @Override
    protected int getTitleStringArrayId() {
        return R.array.index_titles;
    }
}
