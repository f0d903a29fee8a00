/*
 * Loads trade ticks for a stock into a TickAdapter, pages back through older ticks and appends
 * live pushes. requestTickData fetches the newest batch, and requestMoreTickData asks for ticks
 * before the oldest shown one. Both answer through onUpdateDataList, which posts to the parent
 * view's thread and uses the isGettingMore flag to choose between replacing and extending the
 * list. Pushed ticks are dropped until a first page has been shown. Subclasses supply the layout
 * and the bid/ask display.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.chart.presenter.TickSetPresenter;
import com.cyvivio.app.main.market.hkstock.teletext.adapter.TickAdapter;
import com.cyvivio.app.main.market.quotation.PointSupplement;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Tick;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.quotation.entity.TickSet;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.ListUtils;
import com.velvono.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 买卖报价
 */
public abstract class BSTickDataWrap implements TickSetPresenter.ITickSetView {
    protected Context mContext;
    protected ViewGroup mParentView;
    protected View mRootLayout = null;
    protected BaseStock mStock;
    protected TickAdapter mAdapter;
    protected String serverTime;
    protected double lastClosePrice = 0;
    protected boolean isInflated = false;

    /**
     * Set by requestMoreTickData and cleared after any non-empty type-0 response, so that response
     * extends the list instead of replacing it.
     */
    private boolean isGettingMore = false;
    /**
     * Becomes true only once a first page with a non-null tick list has been shown; it gates
     * updateTickPushList.
     */
    private boolean isRequestTickDataDone = false;
    /**
     * Batch size for every request; it grows by the default 100 whenever a paging response adds
     * nothing to the list.
     */
    private int mEachRequestCount = 100;

    protected BSTickDataWrap(Context context, ViewGroup parent, BaseStock stock) {
        this.mContext = context;
        this.mParentView = parent;
        this.mStock = stock;
        this.mAdapter = new TickAdapter(context, stock.dec);
        this.mAdapter.setMarketId(stock.marketId);
        this.serverTime = stock.time;
    }

    public void requestTickData() {
        // Requests only when the subscription check allows quotes for this market; otherwise the
        // list stays as it is.
        if (SubscribeUtils.needQuote(mContext, mStock.marketId)) {
            TickSetPresenter presenter = new TickSetPresenter(this);
            presenter.requestTickData(mStock.getSimpleStock(), mStock.tradeTimeId, getEachRequestCount());
        }
    }

    public void requestMoreTickData(Tick firstTick) {
        if (SubscribeUtils.needQuote(mContext, mStock.marketId)) {
            isGettingMore = true;
            // The paging cursor is the first tick's time as whole seconds since the start of its
            // trade day: a millisecond difference divided by 1000, so a tick 9h30m into the day
            // gives 34200.
            String tradeDay = PointSupplement.getInstance().getDayByServerTime(firstTick.time);
            long zeroSecond = DateTimeUtils.getTime(tradeDay);
            long currentSecond = DateTimeUtils.getTime(firstTick.time) - zeroSecond;
            int seconds = (int) (currentSecond / 1000);
            TickSetPresenter presenter = new TickSetPresenter(this);
            List<Tick> list = mAdapter.getList();
            // Held ticks that share the first tick's second are added to the request size, so the
            // reply can still bring a full batch of new ticks past them; 3 such ticks with a batch
            // of 100 asks for 103.
            int offsetCount = presenter.getSameSecondDataCount(list, firstTick.time);
            presenter.requestMoreTickData(mStock.getSimpleStock(), tradeDay, seconds, offsetCount + getEachRequestCount());
            LogUtils.DEBUG.d("BSTickDataWrap", "请求更多分笔：offsetCount=" + offsetCount + ", seconds=" + seconds + ", tradeDay=" + tradeDay);
        }
    }

    @Override
    public void setPresenter(TickSetPresenter presenter) {

    }

    @Override
    public void onUpdateEmptyList(String msg) {

    }

    @Override
    public void onUpdateError(int code, String msg) {

    }

    private void updateTickDeal(List<TickSet> list, int type, String clientId) {
        // Locks on the class object, so updates are serialized across all instances, not per
        // instance.
        synchronized (BSTickDataWrap.class) {
            // Empty lists and types other than 0 are dropped and leave isGettingMore unchanged.
            if (list.size() > 0 && type == 0) {
                if (isGettingMore) {
                    updateTickDataMore(list);
                } else {
                    updateTickData(list);
                }
                isGettingMore = false;
            }
        }
    }

    @Override
    public void onUpdateDataList(final List<TickSet> list, final int type, final String clientId) {
        if (mParentView != null) {
            // Posting moves the adapter update onto the parent view's thread. Nothing happens when
            // no parent was given.
            mParentView.post(() -> updateTickDeal(list, type, clientId));
        }
    }

    private void updateTickData(List<TickSet> list) {
        TickSet set = list.get(0);
        if (set.ticks != null) {
            int size = set.ticks.size();
            List<Tick> tickList = new ArrayList<>();
            // The first set's ticks are reversed, so the adapter holds them in the opposite order
            // from the reply.
            for (int i = size - 1; i >= 0; i--) {
                tickList.add(set.ticks.get(i));
            }
            isRequestTickDataDone = true;
            mAdapter.replaceAll(tickList);
        }
    }

    private void updateTickDataMore(List<TickSet> list) {
        // Any exception, such as one from a null tick list, is only printed; the caller still
        // clears isGettingMore afterwards.
        try {
            TickSet set = list.get(0);
            int size = set.ticks.size();
            List<Tick> list2 = mAdapter.getList();
            List<Tick> newTicks = new ArrayList<>(size);
            for (int i = size - 1; i >= 0; i--) {
                newTicks.add(set.ticks.get(i));
            }
            List<Tick> resultList = ListUtils.appendMore(list2, newTicks);
            //如果新数据加入到列表末端失败，则加大请求的分笔数量
            if (resultList.size() == list2.size() && newTicks.size() > 0) {
                addEachRequestCount(getDefaultEachRequestCount());
            }
            mAdapter.addAll(resultList);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    abstract public void updateBSPriceVolumeData(Symbol symbol);

    public void setLastClosePrice(double lastClosePrice) {
        this.lastClosePrice = lastClosePrice;
    }


    public void setServerTime(String time) {
        this.serverTime = time;
    }

    public void setTickAdapterHeight(int maxHeight) {
    }

    abstract public View inflate();

    boolean isSlideToBottom(RecyclerView view) {
        return AppUtil.isSlideToBottom(view);
    }

    public void updateTickPushList(List<TickPush> pushList) {
        if (isRequestTickDataDone) {
            // Pushes are copied into a plain Tick list because the adapter's append takes
            // List<Tick>.
            List<Tick> list = new ArrayList<>(pushList.size());
            list.addAll(pushList);
            mAdapter.append(list);
        }
    }

    int getEachRequestCount() {
        return mEachRequestCount;
    }

    void addEachRequestCount(int count) {
        // Negative amounts count as 0, so the batch size can only grow here; setEachRequestCount
        // can set any value.
        mEachRequestCount += Math.max(count, 0);
    }

    public void setEachRequestCount(int count) {
        mEachRequestCount = count;
    }

    int getDefaultEachRequestCount() {
        return 100;
    }

    public boolean isGettingMore() {
        return isGettingMore;
    }
}
