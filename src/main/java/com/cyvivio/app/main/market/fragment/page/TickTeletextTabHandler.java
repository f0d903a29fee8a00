/*
 * Builds the tick tab: a column header, a 275dp list of ticks drawn by HKTickAdapter, and a
 * loading or no-data text placed over the list. The first TickSet delivered by TeletextFragment
 * sets the market and code. Pushes are filtered against them, and older pages are requested for
 * them. Reaching the bottom of the list pages older ticks through a TickSetPresenter, with
 * isGettingMore blocking overlapping requests. New pushes are appended and the list is scrolled
 * back to the top.
 */
package com.cyvivio.app.main.market.fragment.page;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.adapter.HKTickAdapter;
import com.cyvivio.app.main.market.chart.presenter.TickSetPresenter;
import com.cyvivio.app.main.market.quotation.PointSupplement;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Tick;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.quotation.entity.TickSet;
import com.cyvivio.app.main.market.util.IUpdateTickPushView;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class TickTeletextTabHandler extends AbsTeletextTabHandler<TickSet> implements IUpdateTickPushView {

    private RecyclerView mRecyclerView;

    private HKTickAdapter mAdapter;

    /**
     * Set true just before a page request and reset by each of the three presenter result
     * callbacks.
     */
    private boolean isGettingMore = false;
    /**
     * marketId and code are unset until onUpdateDataList runs. Until then, pushes are filtered out
     * and paging uses empty keys.
     */
    private int marketId;
    private String code;

    /**
     * Main-thread handler, so adapter changes from presenter callbacks and the delayed broadcast
     * run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    TickTeletextTabHandler(Context context) {
        super(context);
    }

    @Override
    int getTabResourceId() {
        return R.layout.fragment_market_stock_detail_teletext_tab3;
    }

    @Override
    void initView(View root) {
        LinearLayout container = root.findViewById(R.id.tab_root_layout_id);

        TickItemHandler title = new TickItemHandler(mContext);
        int titleColor = BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_tick_title_value);
        // Header cells use the title color at 14 sp.
        title.setTimeView(BUtils.getString(R.string.hk_deal_time), titleColor, 14);
        title.setPriceView(BUtils.getString(R.string.hk_deal_price), titleColor, 14);
        title.setVolumeView(BUtils.getString(R.string.hk_deal_volume), titleColor, 14);
        title.getView().setBackgroundColor(BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_tick_title_bg));
        container.addView(title.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BUtils.dp2px(40)));

        FrameLayout layout = new FrameLayout(mContext);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BUtils.dp2px(275)));
        container.addView(layout);

        // Overriding dispatchNestedScroll without calling super keeps the list's nested scroll
        // from reaching the outer scroll container. It still reports the scroll as dispatched.
        RecyclerView rv = new RecyclerView(mContext) {
            @Override
            public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @Nullable int[] offsetInWindow, int type) {
                return true;
            }
        };
        LinearLayoutManager manager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rv.setLayoutManager(manager);
        layout.addView(rv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BUtils.dp2px(275)));
        mAdapter = new HKTickAdapter(mContext);
        rv.setAdapter(mAdapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (AppUtil.isSlideToBottom(recyclerView)) {

                    if (isGettingMore) {
                        return;
                    }

                    // Fewer items than one page (250) means the first load already held
                    // everything, so there is nothing older to fetch.
                    if (mAdapter.getItemCount() < getEachRequestCount()) {
                        return;
                    }

                    Tick lastItem = mAdapter.getLastItem();
                    if (lastItem != null) {
                        requestMoreTickData(lastItem);
                    }

                    // Asks the outer ScrollView to stop intercepting touches while loading, then
                    // allows it again 1.5 s later.
                    AppUtil.sendLocalBroadcast(mContext, "Disallow ScrollView Intercept");
                    mHandler.postDelayed(() -> {
                        AppUtil.sendLocalBroadcast(mContext, "Allow ScrollView Intercept");
                    }, 1500);
                }
            }
        });
        mRecyclerView = rv;

        // Added last to the FrameLayout, so it draws over the list. It starts with the loading
        // text until showNoDataView changes it.
        mNoDataView = new TextView(mContext);
        mNoDataView.setTextColor(BUtils.getColorByAttr(mContext, R.attr.quote_list_loading));
        mNoDataView.setTextSize(16);
        mNoDataView.setText(R.string.loading_data_in_child);
        mNoDataView.setGravity(Gravity.CENTER);
        layout.addView(mNoDataView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BUtils.dp2px(275)));
    }

    @Override
    public void updateSymbol(Symbol data) {

    }

    @Override
    public void onUpdateDataList(List<TickSet> list, int caseFlag, String errorMsg) {
        // Only the first TickSet is used. Its market and code become the keys for push filtering
        // and paging.
        TickSet set = list.get(0);
        marketId = set.market;
        code = set.code;
        mAdapter.setMarketId(set.market);

        // An empty tick list leaves the current rows untouched.
        if (set.ticks != null && set.ticks.size() > 0) {
            mAdapter.updateView(set.ticks);

            //滚动到顶部
            scroll2Top();
        }
    }

    @Override
    public void updateTickPushList(List<TickPush> list) {
        if (mAdapter != null) {
            List<Tick> ticks = new ArrayList<>();
            for (TickPush item : list) {
                // Keeps only pushes for this stock. If code is empty, every push is dropped.
                if (item.marketId == marketId && (!TextUtils.isEmpty(code) && code.equals(item.code))) {
                    ticks.add(item);
                }
            }
            mAdapter.append(ticks);
            scroll2Top();
        }
    }

    /**
     * Posted so the scroll runs after the adapter change has been laid out.
     */
    private void scroll2Top() {
        mRecyclerView.post(() -> {
            if (mRecyclerView != null) {
                // Scrolls to position 0, meaning the newest ticks sit at that end of
                // the adapter's list.
                mRecyclerView.scrollToPosition(0);
            }
        });
    }

    private void requestMoreTickData(Tick stock) {
        //如果不需要请求 那么就不进行后面的了
        if (!SubscribeUtils.needQuote(mContext, marketId)) {
            return;
        }
        isGettingMore = true;
        String day = PointSupplement.getInstance().getDayByServerTime(stock.time);
        long time = DateTimeUtils.getTime(day);
        long time2 = DateTimeUtils.getTime(stock.time);
        // Seconds from the parsed day value to the tick time. For example, if the day parses to
        // 00:00 and the tick is at 09:30:15, second is 34215.
        int second = (int) ((time2 - time) / 1000);

        TickSetPresenter presenter = new TickSetPresenter(new TickSetPresenter.ITickSetView() {
            @Override
            public void onUpdateDataList(List<TickSet> list, int cmdCode, String errorMsg) {
                isGettingMore = false;

                // The flag is cleared at once, but appendMore is posted to the main thread because
                // the adapter must change there.
                mHandler.post(() -> mAdapter.appendMore(list.get(0).ticks));
            }

            @Override
            public void onUpdateEmptyList(String errorMsg) {
                isGettingMore = false;
            }

            @Override
            public void onUpdateError(int cmdCode, String errorMsg) {
                isGettingMore = false;
            }

            @Override
            public void setPresenter(TickSetPresenter presenter) {

            }
        });

        SimpleStock simpleStock = new SimpleStock(marketId, code);

        // Loaded ticks that share the last tick's time are added to the page size. For example, 3
        // such ticks make the request ask for 253.
        int sameSecondCount = presenter.getSameSecondDataCount(mAdapter.getList(), stock.time);
        presenter.requestMoreTickData(simpleStock, day, second, getEachRequestCount() + sameSecondCount);
    }

    /**
     * A fixed page size of 250. It is also the item count below which paging is not attempted.
     */
    private int getEachRequestCount() {
        return 250;
    }
}
