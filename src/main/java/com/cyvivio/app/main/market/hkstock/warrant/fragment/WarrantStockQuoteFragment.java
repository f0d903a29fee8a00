/*
 * Shows a paged, sortable warrant list as a two-part table: name and code on the left, and
 * WarrantRightAdapter columns on the right. Each request sends the shared WarrantParameter through
 * WarrantPresenter with a begin position, which is 0 for a fresh load or the current row count for
 * load-more. Result callbacks register push for up to the first 10 rows, fill the rows with symbol
 * details, and then post the list update to the main handler. Pushed quotes are merged into the
 * adapter rows on a background handler thread before a partial redraw is posted. The isGettingMore
 * flag, set by onLoadMore and reset in each result callback, decides between appending and
 * replacing rows and how empty or failed results are shown.
 */
package com.cyvivio.app.main.market.hkstock.warrant.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.fragment.AbsBaseStockQuoteFragment;
import com.cyvivio.app.main.market.hkstock.warrant.adapter.WarrantRightAdapter;
import com.cyvivio.app.main.market.hkstock.warrant.presenter.WarrantPresenter;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.WarrantParameter;
import com.cyvivio.app.main.market.quotation.WebSocketContract;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Warrant;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.app.widget.quote.AbsSimpleLeftAdapter;
import com.cyvivio.app.widget.quote.LeftAdapter;
import com.cyvivio.app.widget.quote.RightAdapter;
import com.cyvivio.app.widget.quote.TitleCell;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.ThemeUtil;
import com.velvono.common.HandlerThreadHelper;
import com.velvono.common.IUpdatable;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.CommonUtils;
import com.velvono.util.DelayInterval;
import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;

import dz.astock.huiyang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 股票列表页面:
 * Warrant页面列表
 */
public class WarrantStockQuoteFragment extends AbsBaseStockQuoteFragment<Warrant>
        implements IUpdatable<Warrant>{
    private static final String TAG = "StockQuote>>Warrant";

    /**
     * Throttle, built with 300L, that onScrollStopped checks before it re-registers push symbols.
     */
    private final DelayInterval mInterval = new DelayInterval(300L);

    private WarrantParameter mWarrantParameter;
    private WarrantRightAdapter mWarrantRightAdapter;
    private WarrantPresenter mPresenter;
    private PushHelper mPushHelper;
    /**
     * True from onLoadMore until a result callback's posted runnable resets it, so it is read when
     * that runnable runs.
     */
    private boolean isGettingMore = false;

    private HandlerThreadHelper  mHandlerThreadHelper;
    /**
     * Handler on the "Warrant" background thread, where push data is merged into the rows.
     */
    private Handler mHandlerForThread;

    @Override
    protected int getTitleStringArrayId() {
        return com.cyvivio.R.array.warrant_titles;
    }

    @Override
    protected void initChildData() {
        Bundle data = getArguments();
        if (data != null){
            // If there are no arguments, a default parameter is used, so the sort setup a few
            // lines below always has one.
            WarrantParameter warrantParameter = (WarrantParameter) data.getSerializable("object");
            mWarrantParameter = (warrantParameter == null) ? new WarrantParameter() : warrantParameter;
        } else {
            mWarrantParameter = new WarrantParameter();
        }
        // The push helper and thread handler are created before request(0), because the result
        // callbacks register push and the push callbacks post to this handler.
        removeRefreshView();
        mPushHelper = new PushHelper("WarrantList",1);
        mPushHelper.onCreate();
        mHandlerThreadHelper = new HandlerThreadHelper("Warrant");
        mHandlerForThread = mHandlerThreadHelper.getHandlerForThread();
        // Sets the table's sort marker from the parameter before the first request.
        setTitleCellBySortType(mWarrantParameter.getSortType2(), mWarrantParameter.getDesc());
        isGettingMore = false;
        mPresenter = new WarrantPresenter(this);
        request(0);
    }

    @Override
    protected LeftAdapter<Warrant> createLeftAdapter() {
        return new AbsSimpleLeftAdapter<Warrant>(mActivity,this){
            @Override
            protected boolean handleConvertItemView(LeftAdapter.LeftViewHold holder, Warrant item) {
                // When ThemeUtil.isTW is true, twName is shown instead of name.
                boolean isTw = ThemeUtil.isTW(mContext);
                View itemView = holder.itemView;
                getHelper().setNameCodePadding(itemView, BUtils.dp2px(10),0,0,0);
                getHelper().handleItemView(itemView, isTw ? item.twName : item.name,item.code,null,14);
                TextView name = itemView.findViewById(R.id.title_id);
                TextView code = itemView.findViewById(com.cyvivio.R.id.code_id);
                name.setTextColor(BUtils.getColorByAttr(WarrantStockQuoteFragment.this.mActivity, com.cyvivio.R.attr.market_hk_warrant_list_item_name));
                code.setTextColor(BUtils.getColorByAttr(WarrantStockQuoteFragment.this.mActivity, com.cyvivio.R.attr.market_hk_warrant_list_item_code));

                return true;
            }
        };
    }

    @Override
    protected RightAdapter<Warrant> createRightAdapter() {
        // Kept in a field so that underlying price updates can reach this adapter directly.
        mWarrantRightAdapter = new WarrantRightAdapter(mActivity, this);
        return mWarrantRightAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int first = getFirstVisiblePosition();
        int lastVisiblePosition = first + getVisibleCount();
        StockDetailActivity.start(mActivity,parent,first,lastVisiblePosition,position,"Warrant");
    }

    @Override
    public void onRefresh(RefreshAndLoadView view) {
        // Both the refresh and load-more indicators are finished before the list is reloaded from
        // position 0.
        super.finishRefreshing();
        finishLoadingMore();
        request(0);
    }

    @Override
    public void onLoadMore() {
        isGettingMore = true;
        // The next page starts after the last loaded row. For example, with 20 rows loaded this
        // calls request(20).
        request(getLineCount());
    }

    @Override
    public void onSort(TitleCell titleCell, String desc, int type) {
        // A type of -1 is stored as 0. A desc of "D" becomes 1, and any other value becomes 0.
        if (type == -1) {
            type = 0;
        }
        mWarrantParameter.setSortType2(type);//表格的sortType
        mWarrantParameter.setSortType(Stocks.getSortFieldBySortType(type));//传参的sortType
        mWarrantParameter.setDesc("D".equals(desc) ? 1 : 0);

        request(0);
    }

    public void updateWarrantParameter(WarrantParameter warrantParameter){
        if (warrantParameter != null) {
            // New conditions are merged into the current parameter, keeping its sort, and the list
            // restarts at 0.
            mWarrantParameter.copyOtherCondition(warrantParameter);
            mWarrantParameter.copyMoreCondition(warrantParameter);
        }
        request(0);
    }

    private void request(int startPos) {
        if (mPresenter != null){
            if (startPos == 0){
                // Only fresh loads switch to the loading state, so load-more keeps the current
                // rows on screen.
                setLoadingState();
            }
            mWarrantParameter.setBeginPos(startPos);
            mPresenter.requestWarrantSymbolList(mWarrantParameter);
        }
    }

    @Override
    public void onUpdateDataList(List<Warrant> list, int requestId,String response) {
        LogUtils.DEBUG.i(TAG, "onUpdateDataList()");

        // Push is registered and the rows are filled with symbol details before the UI update is
        // posted, so updateList receives the already-copied Warrant objects.
        registerParameter(list, isGettingMore);

        getSymbolQuoteForWarrant(list);

        getHandler().post(() -> {
            setSuccessState();
            updateList(list, isGettingMore);
            // Reset after updateList, inside the same runnable, because the lambda reads the field
            // when it runs, not when it is posted.
            isGettingMore = false;
            super.finishLoadingMore();
        });

    }

    @Override
    public void onUpdateEmptyList(String response) {
        registerParameter(null, isGettingMore);
        getHandler().post(() -> {
            // An empty fresh load clears the table and shows the empty state, while an empty
            // load-more only shows a toast and keeps the rows.
            if (!isGettingMore) {
                setEmptyState();
                clear();
            } else {
                CommonUtils.toast(mActivity == null ? BUtils.getApp() : mActivity, com.cyvivio.R.string.loading_no_more);
            }
            isGettingMore = false;
            super.finishLoadingMore();
        });
    }

    @Override
    public void onUpdateError(int errorCode, String msg) {
        registerParameter(null, isGettingMore);
        getHandler().post(() -> {
            // A failed load-more keeps the current rows and state, and only a fresh load shows the
            // error state.
            if (!isGettingMore) {
                setErrorState();
            }
            isGettingMore = false;
            super.finishLoadingMore();
        });
    }

    private void getSymbolQuoteForWarrant(List<Warrant> list) {
        List<SimpleStock> stocks = getStocks(list, 0, list.size());
        ThreadUtils.requestSync(()->{
            QuotationPresenter presenter = new QuotationPresenter();
            presenter.requestSymbolDetail(stocks, true, new UpdatableAdapter<Symbol>() {
                @Override
                public void onUpdateDataList(List<Symbol> dataList, int requestId, String response) {
                    // Details are matched by key, and rows with no matching symbol are left
                    // unchanged.
                    Map<String, Symbol> map = TransferUtils.newCopyPush(dataList);
                    for (Warrant warrant : list){
                        Symbol symbol = map.get(warrant.getKey());
                        if (symbol != null){
                            warrant.copy(symbol);
                        }
                    }
                }
            });
        });
    }

    private void registerParameter(List<Warrant> list, boolean isGettingMore) {
        // Push is registered only for a fresh, non-empty page, covering rows 0 to min(size, 10)
        // minus one. For example, 25 rows register rows 0 to 9.
        if (!isGettingMore && list != null && list.size() > 0) {
            int count = list.size();
            WebSocketContract.PushParameter parameter = createParameter(list, 0, Math.min(count, 10));
            mPushHelper.clearAndRegister(parameter);
        }
    }

    private WebSocketContract.PushParameter createParameter(List<Warrant> list, int start, int count) {
        List<SimpleStock> stocks = getStocks(list, start, count);
        return new WebSocketContract.PushParameter(stocks, 1,1,new WebSocketContract.SimplePushAdapter() {
            @Override
            public void onQuoteListPush(List<Symbol> dataList,int id) {
                // The merge runs on the background thread, and only the redraw is posted back.
                mHandlerForThread.post(()->{
                    LogUtils.DEBUG.d(TAG,"thread" + "=" + Thread.currentThread().getName());
                    onWarrantQuoteListPush(dataList);
                });
            }
        });
    }

    private List<SimpleStock> getStocks(List<Warrant> list, int start, int count) {
        List<SimpleStock> stocks = new ArrayList<>(count);
        int realListSize = list.size();
        // The loop stops at whichever comes first, the list end or start+count. For example, start
        // 18, count 10 and size 20 give rows 18 and 19.
        for (int i = start; i < realListSize && i < (start + count); i++) {
            Warrant warrant = list.get(i);
            stocks.add(new SimpleStock(warrant.marketId, warrant.code));
        }
        return stocks;
    }

    /**
     * 行情推送上来的数据处理
     */
    private void onWarrantQuoteListPush(final List<Symbol> list) {
        Map<String, Symbol> maps = TransferUtils.newCopyPush(list);
        // The merge walks the adapter's current list, so any loaded row whose key matches a pushed
        // symbol is updated.
        for (Warrant item : getRightAdapter().getList()) {
            Symbol symbol = maps.get(item.getKey());
            if (symbol != null) {
                item.copyPush(symbol);
            }
        }
        post(()-> notifyRightAdapterPartialDataChanged());
    }

    @Override
    protected void onScrollStopped(int first, int visibleCount, int totalCount) {
        super.onScrollStopped(first, visibleCount, totalCount);
        // Re-registration for the visible rows happens only when the throttle reports that its
        // interval has passed.
        if (mInterval.beyond()){
            List<Warrant> list = getRightAdapter().getList();
            WebSocketContract.PushParameter parameter = createParameter(list, first, visibleCount);
            mPushHelper.clearAndRegister(parameter);
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        request(0);
    }

    @Override
    protected void onFragmentShown(boolean isShown) {
        super.onFragmentShown(isShown);
        mPushHelper.onFragmentShown();
    }

    @Override
    protected void onFragmentHidden(boolean isHidden) {
        super.onFragmentHidden(isHidden);
        mPushHelper.onFragmentHidden();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPushHelper.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mPushHelper.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPushHelper.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPushHelper.onDestroy();
        // The push thread is quit after the push helper is destroyed.
        mHandlerThreadHelper.quitSafely();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPushHelper.onDestroyView();
    }

    /**
     * 获取正股price
     */
    @Override
    public void notifyDataChanged(Object object, int status, String msg) {
        if (object instanceof Symbol){
            Symbol quote = (Symbol) object;
            // A NaN price falls back to lastClose as the underlying price, for both Symbol and
            // BaseStock.
            updateSourceStockPrice(Double.isNaN(quote.price) ? quote.lastClose : quote.price);
        }else if (object instanceof BaseStock){
            BaseStock quote = (BaseStock) object;
            updateSourceStockPrice(Double.isNaN(quote.price) ? quote.lastClose : quote.price);
        }
    }

    private void updateSourceStockPrice(double change){
        if (mWarrantRightAdapter != null) {
            try {
                // Redraws only when the stored price changed. Any exception is printed and
                // swallowed.
                if (mWarrantRightAdapter.setSourceStockPrice(change)) {
                    mWarrantRightAdapter.notifyPartialDataChanged();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
