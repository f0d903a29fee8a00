/*
 * Lists a fixed set of eight Hong Kong index futures contracts, current and next month for four
 * indices, and keeps them sorted on the client. Every request fetches the whole set at once, so
 * load-more is turned off and sorting is done locally by getComparator instead of on the server.
 * Data is requested each time the fragment is shown, not at creation. Pending handler work is
 * cleared when it is hidden. Pushes are ignored while scrolling sideways or when the base class
 * intercepts them.
 */
package com.cyvivio.app.main.market.fragment;

import android.os.Bundle;
import android.widget.ListView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.adapter.HKIndexFuturesRightAdapter;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.StockType;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.widget.quote.LeftAdapter;
import com.cyvivio.app.widget.quote.RightAdapter;
import com.cyvivio.app.widget.quote.SimpleSymbolLeftAdapter;
import com.cyvivio.app.widget.quote.TitleCell;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 港股-港股期指行情
 */
public class HKIndexFuturesQuoteFragment extends AbsListStockQuoteFragment<Symbol> {

    /**
     * Always holds the same eight contracts; readBundle clears it first, so reading the bundle
     * again does not duplicate entries.
     */
    private final List<SimpleStock> mStockList = new ArrayList<>(8);

    @Override
    protected void readBundle(Bundle bundle) {
        super.readBundle(bundle);

        mStockList.clear();
        mStockList.add(new SimpleStock(StockType.HK_INDEX_STOCK_FUTURES, "THSIC0"));//HSI 恒指当月
        mStockList.add(new SimpleStock(StockType.HK_INDEX_STOCK_FUTURES, "THSIC1"));//HSI 恒指次月

        mStockList.add(new SimpleStock(StockType.HK_INDEX_STOCK_FUTURES, "TMHIC0"));//MHI 小恒指当月
        mStockList.add(new SimpleStock(StockType.HK_INDEX_STOCK_FUTURES, "TMHIC1"));//MHI 小恒指次月

        mStockList.add(new SimpleStock(StockType.HK_INDEX_STOCK_FUTURES, "THHIC0"));//HHI 国企指数当月
        mStockList.add(new SimpleStock(StockType.HK_INDEX_STOCK_FUTURES, "THHIC1"));//HHI 国企指数次月

        mStockList.add(new SimpleStock(StockType.HK_INDEX_STOCK_FUTURES, "TMCHC0"));//MCH 小H股当月
        mStockList.add(new SimpleStock(StockType.HK_INDEX_STOCK_FUTURES, "TMCHC1"));//MCH 小H股次月
    }

    @Override
    protected void initChildData() {
        super.initChildData();
        //港股期指不需要加载更多
        setLoadMoreEnable(false);
        // The top root layout is made transparent here.
        getTopRootLayout().setBackgroundColor(UIUtils.getColor(getContext(), R.color.transparent));
    }

    @Override
    protected int getTitleLayoutColor() {
        return UIUtils.getColorByAttr(getContext(), R.attr.future_index_hk_list_title_bg);
    }

    /**
     * start and end are ignored because the whole contract list is fetched each time.
     */
    @Override
    protected void request(int start, int end) {
        //加载数据
        boolean isQuote = SubscribeUtils.getQuote(getContext(), 2015) == 1;
        QuotationPresenter presenter = new QuotationPresenter();
        presenter.requestSymbolDetail(mStockList, isQuote, this);
    }

    @Override
    protected List<SymbolMark> createPushStockList(List<Symbol> list) {
        // A null input returns null rather than an empty list.
        if (list != null) {
            List<SymbolMark> marks = new ArrayList<>(list.size());
            for (Symbol symbol : list) {
                marks.add(new SimpleStock(symbol.market, symbol.code));
            }
            LogUtils.DEBUG.d("HKIndexFuturesQuoteFragment",
                    "创建推送列表，列表数量=" + marks.size());
            return marks;
        }

        return null;
    }

    @Override
    public void onUpdateDataList(List<Symbol> list, int what, String tab) {
        //排序处理
        Collections.sort(list, getComparator());

        super.onUpdateDataList(list, what, tab);
    }

    private Comparator<Symbol> getComparator() {
        return (symbol, symbol2) -> {
            // Sort type 0 orders by code string, 1 by price, 2 by change percent and 3 by change;
            // any other value gives equal keys, so the order is left unchanged.
            int index = mField.getSortType();
            boolean isDesc = mField.getDesc() == 1;
            double v1;
            double v2;
            switch (index) {
                case 1:
                    // A NaN price falls back to the last close, e.g. price NaN with lastClose 12.5
                    // sorts as 12.5.
                    v1 = Double.isNaN(symbol.price) ? symbol.lastClose : symbol.price;
                    v2 = Double.isNaN(symbol2.price) ? symbol2.lastClose : symbol2.price;
                    break;

                case 3:
                    v1 = symbol.getChange(getContext());
                    v2 = symbol2.getChange(getContext());
                    break;
                case 2:
                    v1 = symbol.getChangePct(getContext());
                    v2 = symbol2.getChangePct(getContext());
                    break;

                case 0:
                    // The code comparison returns at once, so the NaN handling below never applies
                    // to it.
                    return isDesc ? symbol2.code.compareTo(symbol.code) : symbol.code.compareTo(symbol2.code);

                default:
                    v1 = 0;
                    v2 = 0;
                    break;
            }

            //数据正确性判断
            v1 = Double.isNaN(v1) ? 0 : v1;
            // Missing values count as 0, so they sort among zero changes instead of breaking
            // Double.compare ordering.
            v2 = Double.isNaN(v2) ? 0 : v2;
            return isDesc ? Double.compare(v2, v1) : Double.compare(v1, v2);
        };
    }

    @Override
    public void onSort(TitleCell cell, String from, int sort) {
        // Only "D" turns on descending order; "A" and any other value give ascending.
        boolean order = false;
        if ("D".equals(from))
            order = true;
        else if ("A".equals(from))
            order = false;

        mField.setDesc(order ? 1 : 0);
        // A sort of -1, meaning the sort was cleared, falls back to type 0, which orders by code.
        mField.setSortType(sort == -1 ? 0 : sort);

        final Comparator<Symbol> comparator = getComparator();
        // Both adapter lists are sorted with the same comparator so the left name column and the
        // right data columns keep the same row order.
        Collections.sort(getLeftAdapter().getList(), comparator);
        Collections.sort(getRightAdapter().getList(), comparator);

        getLeftAdapter().notifyDataSetChanged();
        getRightAdapter().notifyDataSetChanged();
    }

    @Override
    public void updatePushList(List<Symbol> list) {
        if (isLeftRightScrolling() || isNeedInterceptPush())
            return;

        // handleSymbolPushing merges the pushed symbols into the right adapter.
        handleSymbolPushing(list, getRightAdapter());
    }


    @Override
    protected LeftAdapter<Symbol> createLeftAdapter() {
        return new SimpleSymbolLeftAdapter(getContext(), this);
    }

    @Override
    protected RightAdapter<Symbol> createRightAdapter() {
        return new HKIndexFuturesRightAdapter(getContext(), this);
    }

    @Override
    protected void onFragmentHidden(boolean hidden) {
        super.onFragmentHidden(hidden);

        //隐藏认为不在当前Activity，回调同样需要清除。
        getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    protected void onFragmentShown(boolean hidden) {
        super.onFragmentShown(hidden);

        // Data is reloaded each time the fragment is shown, because needCallRequestWhileCreating
        // skips the request at creation.
        request(0);
    }

    @Override
    protected boolean isFragmentShownWhilingPushing() {
        //认为Fragment被选中
        return isFragmentShown;
    }

    @Override
    protected void setListViewHeight(ListView view, int heightPx) {
        // The list height is made one pixel taller than requested.
        super.setListViewHeight(view, heightPx + 1);
    }

    public void requestIndexFuturesSymbolAndUpdate() {
        // Fetches the same contract list off the calling path and sends the result to
        // HKIndexFuturesPushCallback instead of to this fragment's list update.
        ThreadUtils.requestSync(()-> {
            boolean isQuote = SubscribeUtils.getQuote(getContext(), 2015) == 1;
            QuotationPresenter presenter = new QuotationPresenter();
            presenter.requestSymbolDetail(mStockList, isQuote, new HKIndexFuturesPushCallback(this));
        });
    }

    @Override
    protected boolean needCallRequestWhileCreating() {
        return false;
    }

    @Override
    protected int getTitleStringArrayId() {
        return R.array.hk_index_futures_titles;
    }

    @Override
    protected void setPresenter() {

    }
}
