/*
 * Shows the top ten constituent stocks of the index or block held in mStock, with sortable price
 * and change-percent headers, and keeps the rows live through push updates. initLayout wires the
 * headers, the list and the loading helper; initData and the show callbacks decide when request()
 * runs; requestImpl picks one presenter call by market. The presenter answers through
 * onUpdateDataList, onUpdateEmptyList or onUpdateError, and a successful list is registered with
 * PushHelper so later quote pushes patch the adapter rows. Sort state lives in the header view
 * tags plus sortFieldType and desc, which every request reads.
 */
package com.cyvivio.app.main.market.fragment.page;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.base.recycler.SpaceItemDecoration;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.activity.SymbolListActivity;
import com.cyvivio.app.main.market.adapter.IndexStocksAdapter;
import com.cyvivio.app.main.market.presenter.IndexStocksPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.StockType;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.WebSocketContract;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.LoadingHelper;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.common.IUpdatable;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndexStocksFragment extends AbsCommonStockFragment implements IUpdatable<Symbol>, OnItemSelectedListener<BaseStock> {
    protected TextView mPriceTitleView;
    protected TextView mChangePctTitleView;

    protected LoadingHelper mLoadingHelper;
    protected IndexStocksAdapter mAdapter;
    protected IndexStocksPresenter mPresenter;
    protected PushHelper mPushHelper;

    /**
     * Sort field and direction read by requestImpl and by the web-socket mapping; sort() resets
     * them to 54 and 0 whenever a header cycles back to its unsorted state.
     */
    protected int sortFieldType = 54;
    protected int desc = 0;

    @Override
    protected void initLayout(View view) {
        mPriceTitleView = (TextView) view.findViewById(R.id.price_id);
        mChangePctTitleView = (TextView) view.findViewById(R.id.stock_change_pct_id);

        // Tag -1 means the header has never been sorted; sort() increments before reading, so the
        // first call from initData lands on state 0 (unsorted).
        mPriceTitleView.setTag(-1);
        mChangePctTitleView.setTag(-1);

        View priceLayout = view.findViewById(R.id.price_layout_id);
        priceLayout.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View view) {
                // The price header sorts by field 3 and the change-percent header by field 1; each
                // click also clears the other header's arrow.
                sort(mPriceTitleView, mChangePctTitleView, 3, false);
            }
        });

        View changPctLayout = view.findViewById(R.id.stock_change_pct_layout_id);
        changPctLayout.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View view) {
                sort(mChangePctTitleView, mPriceTitleView, 1, false);
            }
        });

        mAdapter = new IndexStocksAdapter(mActivity);
        RecyclerView recyclerView = view.findViewById(dz.astock.huiyang.R.id.recycle_view_id);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, (int)(1)));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setFocusable(false);

        mAdapter.setOnItemSelectedListener(this);

        TextView loadingView = (TextView) view.findViewById(R.id.tv_loading_id);
        mLoadingHelper = new LoadingHelper(recyclerView, loadingView) {
            @Override
            protected void afterSettingState(State state) {
                // Loading, empty and error states all hide the list so only the loading view
                // shows; this override only hides and never makes the list visible.
                if (state != State.SUCCESS) {
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            }
        };
        // Retry repeats the full request, which also puts the helper back into its loading state.
        mLoadingHelper.setOnRetryListener(() -> {
                request();
                LogUtils.ERROR.i("成份股", "重试：blockId=" + mStock.blockId);
        });

        mPushHelper = new PushHelper("index_stocks", 1);
    }

    @Override
    protected int getLayoutResource() { return R.layout.fragment_index_stocks; }

    @Override
    protected void initData() {
        setPresenter(new IndexStocksPresenter(this));

        // When data is wanted at creation, push starts and a request goes out now; otherwise only
        // the header icons are set and onFragmentShown sends the first request. The field argument
        // has no effect here because the tag moves from -1 to 0, which restores the default field.
        if (needGetDataCreating) {
            mPushHelper.onCreate();

            sort(mChangePctTitleView, mPriceTitleView, sortFieldType, false);
        } else {
            sort(mChangePctTitleView, mPriceTitleView, sortFieldType, true);
        }
    }

    /**
     * Cycles the tapped header through unsorted (0), descending (1) and ascending (2), stored in
     * its tag. Example: a header at 0 goes to 1 (desc=1, down arrow), then 2 (desc=0, up arrow),
     * then 3 wraps to 0 and restores field 54. The other header's tag becomes 0, so switching
     * headers always starts at descending. skipRequest only suppresses the network call; state and
     * icons still change.
     */
    private void sort(TextView titleView, TextView otherTitleView, int sortFieldType, boolean skipRequest) {
        int state = (int)titleView.getTag();
        state++;
        if (state > 2) {
            state = 0;
        }

        int id = R.attr.sort_none;
        if (state == 1) {
            this.sortFieldType = sortFieldType;
            desc = 1;
            id = R.attr.sort_down;
        } else if (state == 2) {
            this.sortFieldType = sortFieldType;
            desc = 0;
            id = R.attr.sort_up;
        } else {
            this.sortFieldType = 54;
            desc = 0;
        }
        Drawable drawable = UIUtils.getDrawableByAttr(getContext(), id);

        titleView.setTag(state);
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);

        otherTitleView.setTag(0);
        otherTitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                UIUtils.getDrawableByAttr(getContext(), R.attr.sort_none), null);

        if (!skipRequest)
            request();
    }

    @Override
    public void onUpdateDataList(List<Symbol> list, int dataSourceState, String reason) {
        // Conversion runs on the calling thread; only the loading-state and adapter changes are
        // posted to the main handler.
        final List<BaseStock> simpleStocks = TransferUtils.transferSymbol(list);

        getHandler().post(() -> {
            mLoadingHelper.setSuccessState();
            mAdapter.update(simpleStocks);
        });

        // Each successful list replaces the previous push registration with one for exactly the
        // rows just received.
        mPushHelper.clearAndRegister(new WebSocketContract.PushParameter(simpleStocks,1, new WebSocketContract.SimplePushAdapter(){
            @Override
            public void onQuoteListPush(List<Symbol> pushList, int dataSource) {
                try {
                    // Pushes that arrive while interception is wanted are dropped, and the finally
                    // block still cleans their list.
                    if(isNeedInterceptPush()){
                        return;
                    }
                    // Rows are matched by key; rows without a pushed symbol keep their old values,
                    // and pushed symbols with no matching row are ignored.
                    Map<String, Symbol> map = TransferUtils.newCopyPush(pushList);
                    for (BaseStock stock : mAdapter.getList()) {
                        Symbol symbol = map.get(stock.getKey());
                        if (symbol != null) {
                            stock.copyPush(symbol);
                        }
                    }

                    post(() -> mAdapter.notifyDataSetChanged());
                } finally {
                    // Runs on every path, including the early return and any exception thrown
                    // while copying.
                    TransferUtils.cleanSymbolPushList(pushList);
                }

            }
        }));
    }

    @Override
    public void onUpdateEmptyList(String reason) {
        getHandler().post(() -> mLoadingHelper.setEmptyState());
    }

    @Override
    public void onUpdateError(int errorCode, String reason) {
        getHandler().post(() -> mLoadingHelper.setErrorState());
    }

    public void setPresenter(IndexStocksPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Shows the loading state on the UI thread first, then hands off to requestImpl, which
     * subclasses may override.
     */
    public final void request() {
        post(() -> mLoadingHelper.setLoadingState());

        requestImpl();
    }

    /**
     * Checks HS300 and KCB50 first by market id and code, then block markets, then HS or special
     * markets, then everything else; onClickMore follows the same order so "more" opens the full
     * list for the same source. The ranking calls ask for offset 0 and count 10 with the current
     * sortFieldType and desc.
     */
    protected void requestImpl() {
        int specialMarketId = Stocks.getSpecialMarketIdBy(mStock.getSimpleStock());
        if (StockType.HS_SZHS300.marketId == mStock.marketId && StockType.HS_SZHS300.code.equals(mStock.code)) {
            // 沪深300
            requestHS300Stocks();
        } else if (StockType.HS_KCB50.marketId == mStock.marketId && StockType.HS_KCB50.code.equals(mStock.code)) {
            requestKCB50Stocks();
        } else if (Stocks.isBlockMarket(mStock.marketId)) {
            // A blockId of 0 counts as unset, so the trade code parsed as an int is used instead.
            int blockId = mStock.blockId != 0 ? mStock.blockId : NumberUtils.toInt(mStock.tradeCode);
            SimpleStock simpleStock = new SimpleStock(blockId, mStock.code, 3);

            List<SimpleStock> simpleStocks = new ArrayList<>(1);
            simpleStocks.add(simpleStock);

            mPresenter.requestSymbolRankingList(simpleStocks, sortFieldType, 0, 10, desc, 1);
        } else if (Stocks.isHSMarket(mStock.marketId) || specialMarketId != -1) {
            List<SimpleStock> simpleStocks = new ArrayList<>(1);
            // A special market id of -1 means none, so the market is derived from the stock's own
            // market id and code.
            int tempMarketId = specialMarketId == -1 ? getHSStockMarket(mStock.marketId, mStock.code) : specialMarketId;
            simpleStocks.add(new SimpleStock(tempMarketId, 1));

            mPresenter.requestSymbolRankingList(simpleStocks, sortFieldType, 0, 10, desc, 1);
        } else {
            // Markets outside the earlier branches send a top-10 request that carries the quote
            // value from SubscribeUtils.
            int quote = SubscribeUtils.getQuote(mActivity, mStock.marketId);

            SimpleStock simpleStock = new SimpleStock(mStock.marketId, mStock.code, 3);
            mPresenter.requestIndexStocksListTop10(simpleStock, sortFieldType, desc, quote);
        }
    }

    @Override
    public void onItemSelected(View view, BaseStock data, int position) {
        // A row whose marketId is -1 triggers the "more" action instead of opening details.
        if (data.marketId == -1) {
            getHandler().post(this::onClickMore);
        } else {
            List<BaseStock> list = mAdapter.getList();
            ArrayList<BaseStock> symbols = new ArrayList<>(list.size());
            symbols.addAll(list);
            // The detail screen receives a copy without the adapter's last entry, while the tapped
            // position is passed unchanged.
            symbols.remove(list.size() - 1);
            StockDetailActivity.start(mActivity, new Bundle(), symbols, position, "IndexStocks");
        }
    }

    /**
     * 更多
     */
    protected void onClickMore() {
        String title = mStock.name + BUtils.getString(R.string.index_stocks);

        int specialMarketId = Stocks.getSpecialMarketIdBy(mStock.getSimpleStock());
        if (StockType.HS_SZHS300.marketId == mStock.marketId && StockType.HS_SZHS300.code.equals(mStock.code)) {
            SymbolListActivity.start(mActivity, StockType.HS_INDEX_STOCKS_HS300, title, 6);
        } else if (StockType.HS_KCB50.marketId == mStock.marketId && StockType.HS_KCB50.code.equals(mStock.code)) {
            SymbolListActivity.start(mActivity, StockType.HS_KCB50, title, 6);
        } else if (Stocks.isBlockMarket(mStock.marketId)) {
            int blockId = mStock.blockId != 0 ? mStock.blockId : NumberUtils.toInt(mStock.tradeCode);
            SimpleStock simpleStock = new SimpleStock(blockId, mStock.code, 3);
            SymbolListActivity.start(mActivity, simpleStock, title, 3);
        } else if (Stocks.isHSMarket(mStock.marketId) || specialMarketId != -1) {
            int tempMarketId = specialMarketId == -1 ? getHSStockMarket(mStock.marketId, mStock.code) : specialMarketId;
            SimpleStock simpleStock = new SimpleStock(tempMarketId, "");
            SymbolListActivity.start(mActivity, simpleStock, title, 3);
        } else {
            SimpleStock simpleStock = new SimpleStock(mStock.marketId, mStock.code);
            SymbolListActivity.start(mActivity, simpleStock, title);
        }
    }

    /**
     * Maps a market id and code to the market id used for the HS ranking list; codes are compared
     * only for the StockType entries, and any unmatched market id is returned unchanged. Example:
     * marketId 0 returns 1, and 1000 returns 1001.
     */
    private int getHSStockMarket(int marketId, String code) {
        if (marketId == 0) {
            return 1;
        } else if (StockType.HS_SZGEM.marketId == marketId && StockType.HS_SZGEM.code.equals(code)) {
            return 1008;
        } else if (StockType.HS_SZZXB.marketId == marketId && StockType.HS_SZZXB.code.equals(code)) {
            return 1004;
        } else if (1000 == marketId) {
            return 1001;
        } else if (marketId == 0 && StockType.HS_KCB50.code.equals(code)) {
            return 7;
        } else {
            return marketId;
        }
    }

    @Override
    protected void onFragmentHidden(boolean hidden) {
        super.onFragmentHidden(hidden);

        if (mPushHelper != null) {
            mPushHelper.onFragmentHidden();
        }
    }

    @Override
    protected void onFragmentShown(boolean shown) {
        super.onFragmentShown(shown);

        // If data was not fetched at creation, every show starts push and re-requests; otherwise
        // the first show skips this, and clearing the flag makes every later show request.
        if (!needGetDataCreating) {
            mPushHelper.onCreate();

            request();
        }
        needGetDataCreating = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mPushHelper != null) {
            mPushHelper.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mPushHelper != null) {
            mPushHelper.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mPushHelper != null) {
            mPushHelper.onDestroy();
        }
    }

    /**
     * 沪深300成份股
     */
    private void requestHS300Stocks() {
        mPresenter.requestWebSocketIndexStocksTop10(StockType.HS_INDEX_STOCKS_HS300.marketId, StockType.HS_INDEX_STOCKS_HS300.code, desc, getNewSortTypeForWS());
    }

    private void requestKCB50Stocks() {
        mPresenter.requestWebSocketIndexStocksTop10(StockType.HS_KCB50.marketId, StockType.HS_KCB50.code, desc, getNewSortTypeForWS());
    }

    // Maps the list sort field to the sort type used by the web-socket request
    private int getNewSortTypeForWS() {
        int type;
        switch (sortFieldType) {
            case 3:
                type = 2;
                break;
            case 1:
                type = 4;
                break;
            default:
                type = 1;
                break;
        }
        return type;
    }
}
