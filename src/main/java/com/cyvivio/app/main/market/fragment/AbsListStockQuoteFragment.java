/*
 * Base fragment for quote lists. It reads a Field (markets, sort type, sort direction) from its
 * arguments and has subclasses issue requests for a row range. Their result callbacks are posted
 * to the handler, where rows are replaced or appended and the page state is set. After each full
 * reload and each scroll stop, the rows on screen are subscribed to quote push through a
 * PushHelper, whose lifecycle follows the fragment's. Pushed quotes are merged into adapter rows
 * and redrawn through a handler message, and a local broadcast receiver re-requests the loaded
 * rows at most once per 15 seconds. The isGettingMore flag tells the callbacks whether a result is
 * an appended page or a full reload, so it must be set before the request is sent.
 */
package com.cyvivio.app.main.market.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.quotation.CleanContract;
import com.cyvivio.app.main.market.quotation.CleanDataBroadcastReceiver;
import com.cyvivio.app.main.market.quotation.CleanLimitAdapter;
import com.cyvivio.app.main.market.quotation.CleanTimer;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.WebSocketContract;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.IUpdateQuotePushView;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.app.widget.quote.RightAdapter;
import com.cyvivio.app.widget.quote.TitleCell;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.common.IUpdatable;
import com.velvono.common.KeyMark;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.CommonUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * description：列表样式的报价Fragment基类
 */
@SuppressWarnings("unused")
public abstract class AbsListStockQuoteFragment <T> extends AbsBaseStockQuoteFragment<T>
                        implements IUpdatable<T>,IUpdateQuotePushView {

    /**
     * Handler message id that redraws the rows after pushed quotes have been merged into them.
     */
    private static final int MSG_PUSH_TYPE = 1000;
    /**
     * Request parameters. onSort changes this object in place, while changeMarketAndSortType swaps
     * in a fully built copy.
     */
    protected Field mField;
    protected List<SimpleStock> mStocks;

    private CleanDataBroadcastReceiver mCleanReceiver;

    /**
     * True while a load-more request is outstanding. The result callbacks read it on the handler,
     * so access goes through the synchronized accessors.
     */
    private boolean isGettingMore = false;
    /**
     * Time of the last request. needRefresh compares against it so that timer refreshes stay 15
     * seconds apart.
     */
    private long requestBeginTime;
    /**
     * When false, the push helper's onCreate is put off until the first onFragmentShown. A null
     * bundle leaves it false, while a bundle without "arg" sets it true.
     */
    private boolean needInitPushFirst = false;

    private PushHelper mPushHelper;

    /**
     * A missing bundle or parcel falls back to Field(0, 0), so mField is non-null afterwards.
     */
    @Override
    protected void readBundle(Bundle bundle) {
        if (bundle != null) {
            mField = bundle.getParcelable("object");
            needInitPushFirst = bundle.getBoolean("arg", true);
        }
        if (mField == null) {
            mField = new Field(0, 0);
        }
    }

    /**
     * Arguments are read first because getMarkets reads mField, and the subclass presenter is set
     * before the base initData runs.
     */
    @Override
    protected final void initData() {
        readBundle(getArguments());
        mStocks = getMarkets();
        setPresenter();
        super.initData();
        int marketId = getFirstMarket();
        // The clean timer is given the first market's id, or 2002 when the market list is empty.
        CleanTimer.getInstance().setMarketId(marketId, 0);

        mCleanReceiver= new CleanDataBroadcastReceiver(getCleanable());
        AppUtil.registerLocalBroadcast(mActivity, mCleanReceiver, mCleanReceiver.getActions());

        // The push helper only exists after this point, so the callbacks that forward to it depend
        // on initData having run.
        mPushHelper = new PushHelper("abs_list_quotation", 1);
        if(needInitPushFirst){
            mPushHelper.onCreate();
        }
    }

    private int getFirstMarket() {
        int marketId = 2002;
        if (mStocks != null && mStocks.size()>0) {
            marketId = mStocks.get(0).marketId;
        }
        return marketId;
    }

    @Override
    protected void initChildData() {
        setGettingMore(false);
        // View work is posted to the handler: the refresh view is removed and the title cell shows
        // the current sort.
        getHandler().post(() -> {
            removeRefreshView();
            setTitleCellBySortType(mField.getSortType(), mField.getDesc());
        });
        if (needCallRequestWhileCreating()) {
            // The first request is sent one second after setup, starting at row 0.
            getHandler().postDelayed(()->request(0), 1000);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtil.unregisterLocalBroadcast(mActivity, mCleanReceiver);
        mPushHelper.onDestroyView();
    }

    /**
     * 设置QuotePresenter
     */
    protected abstract void setPresenter();

    /**
     * 是否在创建时请求数据，默认为true
     *
     * @return true
     */
    protected boolean needCallRequestWhileCreating() {
        return true;
    }

    /**
     * 获取要请求的股票市场
     *
     * @return 市场列表
     */
    private List<SimpleStock> getMarkets() {
        if(mField == null){
            return new ArrayList<>(0);
        }else {
            return mField.getMarketIds();
        }
    }

    /**
     * 请求数据
     *
     * @param begin 请求的开始位置
     * @param count 请求的数量
     */
    protected abstract void request(int begin, int count);

    /**
     * 请求数据的入口方法
     * @param begin 请求开始的位置
     */
    public final void request(int begin){
        if (begin == 0) {
            setLoadingState();
        }
        requestBeginTime = System.currentTimeMillis();

        ThreadUtils.requestSync(()->request(begin, getRequestCount()));
    }

    /**
     * item的点击事件，一般为跳转到查看某只股票详情的事件
     *
     * @param parent   {@link AdapterView#onItemClick(AdapterView, View, int, long)}
     * @param view     {@link AdapterView#onItemClick(AdapterView, View, int, long)}
     * @param position {@link AdapterView#onItemClick(AdapterView, View, int, long)}
     * @param id       {@link AdapterView#onItemClick(AdapterView, View, int, long)}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail page gets the on-screen window, from first to first plus the visible count,
        // along with the clicked position.
        int firstVisiblePosition = getFirstVisiblePosition();
        int lastVisiblePosition = firstVisiblePosition + getVisibleCount();
        StockDetailActivity.start(mActivity, parent, firstVisiblePosition, lastVisiblePosition, position,getFrom());
    }

    /**
     * 获取页面来源
     * @return 页面来源，默认为null
     */
    protected String getFrom() {
        return null;
    }

    @Override
    public void onLoadMore() {
        if (!isGettingMore()) {
            setGettingMore(true);
            request(getLineCount());
            LogUtils.DEBUG.i(getClass().getSimpleName(), "加载更多，begin=" + getLineCount());
        }
    }

    @Override
    public void onSort(TitleCell cell, String sortIndex, int sortType) {
        // "D" gives descending (1), and every other index gives 0. A sortType of -1 is stored as
        // 0. Paging is reset and the list reloads from row 0.
        int desc;
        if ("D".equals(sortIndex)) {
            desc = 1;
        } else if ("A".equals(sortIndex)) {
            desc = 0;
        } else {
            desc = 0;
        }
        mField.setDesc(desc);
        mField.setSortType(sortType == -1? 0: sortType);
        setGettingMore(false);
        request(0);
    }

    /**
     * 更新数据成功时的回调
     *
     * @param list 更新数据
     * @param code 错误码
     * @param msg  成功提示信息
     */
    @Override
    public void onUpdateDataList(List<T> list, int code, String msg) {
        // Posted to the handler. The flag picks append or replace, and is cleared only after the
        // rows and push list are updated.
        getHandler().post(() -> {
            if (isGettingMore()) {
                LogUtils.DEBUG.d("AbsListStockQuoteFragment","数据加载更多，数量："+list.size());
                finishLoadingMore();
                updateList(list, true);
                addPushParameter(list,true);
            } else {
                LogUtils.DEBUG.d("AbsListStockQuoteFragment","数据加载，数量："+list.size());
                finishRefreshing();
                updateList(list, false);
                addPushParameter(list,false);
            }
            setGettingMore(false);
            setSuccessState();
        });
    }

    private void addPushParameter(List<T> list, boolean isGettingMore) {
        // Only a screen's worth of rows is subscribed: for example, 1920 / 120 = 16, so a 40-row
        // result subscribes its first 16.
        int count = getScreenHeight()/getItemHeight();
        if(list.size()>count)list = list.subList(0,count);
        List<SymbolMark> stocks = createPushStockList(list);

        // Appended pages leave the subscription unchanged; onScrollStopped updates it when the
        // user scrolls to them.
        if (!isGettingMore && stocks != null && !stocks.isEmpty()) {
            WebSocketContract.PushParameter pushParameter = new WebSocketContract.PushParameter(stocks, 1, createPushListener());
            mPushHelper.clearAndRegister(pushParameter);
        }
    }
    /**
     * 创建推送列表
     *
     * @param list 数据源列表
     * @return 推送列表
     */
    protected abstract List<SymbolMark> createPushStockList(List<T> list);


    @Override
    protected void onScrollStopped(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The first visible index is clamped to 0, and the window [first, first + visible) is cut
        // to the list size. With size 30, first 25 and visible 10, rows 25 to 29 are used. If
        // first is at or past the size, the whole list is used. Any exception is printed and the
        // previous subscription stays.
        super.onScrollStopped(Math.max(0,firstVisibleItem), visibleItemCount, totalItemCount);
        try {
            firstVisibleItem = Math.max(0,firstVisibleItem);
            int lastVisibleItem = firstVisibleItem+visibleItemCount;
            List<T> data = getRightAdapter().getList();
            int size = data.size();
            List<SymbolMark> allStocks;
            if(lastVisibleItem>=size){
                if(firstVisibleItem >= size){
                    allStocks = createPushStockList(data.subList(0,size));
                }else {
                    allStocks = createPushStockList(data.subList(firstVisibleItem,size));
                }
            }else {
                allStocks = createPushStockList(data.subList(firstVisibleItem,lastVisibleItem));
            }

            if (allStocks != null && allStocks.size() > 0) {
                WebSocketContract.PushParameter parameter = new WebSocketContract.PushParameter(allStocks, 1, createPushListener());
                mPushHelper.clearAndRegister(parameter);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 更新数据为空的回调
     *
     * @param msg 空提示数据
     */
    @Override
    public void onUpdateEmptyList(String msg) {
        // The flag is read before being cleared: load-more shows a toast, otherwise the empty
        // state. The height callback gets getCount() rows for load-more, or 0 rows on a reload.
        getHandler().post(() -> {
            if (isGettingMore()) {
                CommonUtils.toast(getContext(), R.string.loading_no_more);
            } else {
                setEmptyState();
            }

            if (getCalculateViewHeight() != null) {
                getCalculateViewHeight().onCalculated(isGettingMore()? getCount() : 0, getItemHeight() + getListViewDivideHeight());
            }

            finishLoadingMore();
            finishRefreshing();
            setGettingMore(false);
        });
    }

    /**
     * 更新数据失败的回调方法
     *
     * @param code 错误码
     * @param msg  错误信息提示
     */
    @Override
    public void onUpdateError(int code, String msg) {
        // Same flow as onUpdateEmptyList, but with the failure toast and the error state.
        getHandler().post(() -> {
            if (isGettingMore()) {
                CommonUtils.toast(getContext(), R.string.fail_get_data);
            } else {
                setErrorState();
            }

            if (getCalculateViewHeight() != null) {
                getCalculateViewHeight().onCalculated(isGettingMore()? getCount() : 0, getItemHeight() + getListViewDivideHeight());
            }

            finishLoadingMore();
            finishRefreshing();
            setGettingMore(false);
        });
    }

    /**
     * 合并出数据回调
     * @param symbols 合并数据
     * @param adapter 适配器
     */
    protected void handleSymbolPushing(List<Symbol> symbols, RightAdapter<Symbol> adapter){
        // Each adapter row is matched by getKey against the pushed symbols. Rows are updated in
        // place, and only when the subscription allows quotes for that row's market. The redraw is
        // sent as a handler message so the view changes run on the handler.
        List<Symbol> stocks = adapter.getList();
        Map<String, Symbol> map = TransferUtils.newCopyPush(symbols);
        for (Symbol stock : stocks) {
            Symbol push = map.get(stock.getKey());
            if (push != null && SubscribeUtils.needQuote(getContext(), stock.market)) {
                stock.copyPush(push);
            }
        }
        getHandler().sendEmptyMessage(MSG_PUSH_TYPE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Push redraws are handled here, and all other messages go to the base class.
        if(msg.what == MSG_PUSH_TYPE){
            notifyDataPushing();
            return true;
        }
        return super.handleMessage(msg);
    }

    /**
     * Subclasses can return false to have pushed quotes ignored, for example while hidden.
     */
    protected boolean isFragmentShownWhilingPushing() {
        return true;
    }

    protected void notifyDataPushing(){
        notifyRightAdapterPartialDataChanged();
    }

    /**
     * 创建下拉刷新的回调
     *
     * @param view 下拉刷新的view
     */
    @Override
    public void onRefresh(RefreshAndLoadView view) {
        setGettingMore(false);
        request(0);
        scrollTop();
    }

    /**
     * 是否正在加载更多
     *
     * @return ture:正在加载更多
     */
    public synchronized boolean isGettingMore() {
        return isGettingMore;
    }

    /**
     * 设置正在加载更多
     *
     * @param gettingMore ture:正在加载更多
     */
    public synchronized void setGettingMore(boolean gettingMore) {
        isGettingMore = gettingMore;
    }

    @Override
    public synchronized void setNeedInterceptPush(boolean need) {
        super.setNeedInterceptPush(need);

        if(mPushHelper != null){
            mPushHelper.setNeedInterceptPush(need);
        }
    }

    /**
     * 获取数据需要清除的间隔
     *
     * @return Cleanable
     */
    private CleanContract.Cleanable getCleanable() {
        // Each of the four market time phases only asks for a refresh, and needRefresh applies the
        // 15-second limit.
        return new CleanLimitAdapter(2, 1, 1, 1) {

            @Override
            protected void inCleanTimeImpl(Context context, MarketInfo marketInfo, String s) {
                needRefresh();
            }

            @Override
            protected void inCallAuctionTimeImpl(Context context, MarketInfo marketInfo, String s) {
                needRefresh();
            }

            @Override
            protected void inAfterCallAuctionTimeImpl(Context context, MarketInfo marketInfo, String s) {
                needRefresh();
            }

            @Override
            protected void inTradeTimeImpl(Context context, MarketInfo marketInfo, String s) {
                needRefresh();
            }
        };
    }

    /**
     * 判断数据刷新的条件，15s刷新一次
     */
    private void needRefresh(){
        // With the last request at time t, a broadcast at t+10 s is ignored and one at t+16 s
        // refreshes. The stamp is set here because refresh calls the two-argument request
        // directly, without the loading state.
        long time = System.currentTimeMillis();
        if (time - requestBeginTime > 15 * 1000) {
            requestBeginTime = time;
            refresh();
        }
    }

    /**
     * 推送的监听回调
     *
     * @return 推送的监听回调
     */
    private WebSocketContract.Push createPushListener() {
        // A push is applied only when it is not intercepted, the list is not scrolling sideways,
        // and the fragment counts as shown.
        return new WebSocketContract.SimplePushAdapter() {
            @Override
            public void onQuoteListPush(List<Symbol> list, int from) {
                boolean intercept = isNeedInterceptPush();
                boolean isLRScrolling = isLeftRightScrolling();
                boolean fragmentShown = isFragmentShownWhilingPushing();
                LogUtils.DEBUG.v("AbsListStockQuoteFragment", "intercept="+intercept+", lrscrolling="+isLRScrolling+", fragmentShow="+fragmentShown);
                if (!intercept && !isLRScrolling && fragmentShown) {
                    updatePushList(list);
                }
            }
        };
    }

    /**
     * 页面数据的刷新
     */
    private void refresh(){
        // Reloads every row already loaded, starting at 0: with 40 rows loaded this is request(0,
        // 40). With no rows, it falls back to getRequestCount().
        int count = getLineCount();
        int begin = 0;
        count = count == 0 ? getRequestCount() : count;
        request(begin, count);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPushHelper.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPushHelper.onPause();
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
    public void onStop() {
        super.onStop();
        mPushHelper.onStop();
    }

    @Override
    protected void onFragmentShown(boolean ignore) {
        super.onFragmentShown(ignore);
        if(mPushHelper != null){
            if(!needInitPushFirst){
                needInitPushFirst = true;
                mPushHelper.onCreate();
            }
            mPushHelper.onFragmentShown();
        }
    }

    @Override
    protected void onFragmentHidden(boolean ignore) {
        super.onFragmentHidden(ignore);
        if(mPushHelper != null){
            mPushHelper.onFragmentHidden();
        }
    }

    /**
     * 切换市场或排序方式的入口方法
     * @param newMarkets 新的市场
     * @param sortIndex 排序的项
     * @param desc 是否降序
     */
    public void changeMarketAndSortType(List<SimpleStock> newMarkets, int sortIndex, int desc){
        // The new Field is fully built before it replaces mField. Until initialization is done,
        // the call is posted again every 500 ms.
        if(isInitDone){
            Field field = new Field(mField);
            field.setSortType(sortIndex);
            field.replaceMarkets(newMarkets);
            field.setDesc(desc);

            setTitleCellBySortType(sortIndex, desc);
            mField = field;
            request(0);
        }else {
            post(()->changeMarketAndSortType(newMarkets, sortIndex, desc), 500);
        }
    }

    /**
     * 需要手动进行详情状态请求的入口方法
     * @param stocks simpleStock
     */
    public final void requestSymbolDetail(List<SimpleStock> stocks) {
        // An empty list is ignored. Detail results go through updatePushList, the same path pushed
        // quotes take.
        if (stocks.size() > 0) {
            ThreadUtils.requestSync(()->new QuotationPresenter().requestSymbolDetail(stocks, true, new UpdatableAdapter<Symbol>() {
                @Override
                public void onUpdateDataList(List<Symbol> list, int code, String msg) {
                    updatePushList(list);
                }
            }));
        }
    }

    /**
     * 请求财务数据的入口方法
     * @param symbols 股票
     * @param updatable 更新的回调
     */
    public final void requestFinanceList(List<Symbol> symbols,IUpdatable<Symbol> updatable){
        // Request keys are built from a snapshot of the symbol list. On success, each Finance
        // whose key matches is copied into the caller's own Symbol objects, and a new list holding
        // those same objects is passed on. With a null updatable, every result is dropped.
        final List<SimpleStock> stocks = new ArrayList<>(symbols.size());
        List<Symbol> copyList = new ArrayList<>(symbols.size());
        copyList.addAll(symbols);
        for(Symbol symbol:copyList){
            stocks.add(new SimpleStock(symbol.market,symbol.code));
        }
        IUpdatable<Finance> financeIUpdate = new UpdatableAdapter<Finance>() {
            @Override
            public void onUpdateDataList(List<Finance> list, int code, String msg) {
                List<Symbol> newSymbols = new ArrayList<>(symbols.size());
                newSymbols.addAll(symbols);
                Map<String, ? super KeyMark> financeMap = TransferUtils.transferListToMap(list);
                for(Symbol copy:symbols){
                    // Values come from a map typed on KeyMark, so each one is cast back to
                    // Finance.
                    Finance oldFinance = (Finance) financeMap.get(copy.getKey());
                    if(oldFinance != null){
                        copy.copy(oldFinance);
                    }
                }
                if(updatable!=null){
                    updatable.onUpdateDataList(newSymbols,code,msg);
                }
            }

            @Override
            public void onUpdateEmptyList(String msg) {
                if(updatable!=null){
                    updatable.onUpdateEmptyList(msg);
                }
            }

            @Override
            public void onUpdateError(int code, String msg) {
                if(updatable!=null){
                    updatable.onUpdateError(code,msg);
                }
            }
        };

        ThreadUtils.requestSync(()->new QuotationPresenter().requestFinanceData(stocks,financeIUpdate));
    }

}
