/*
 * Builds the landscape Hong Kong tick panel. One layout holds a tick list and a deal-statistics
 * list inside a ViewSwitcher, chosen by a radio group, plus a level-2 subscription prompt.
 * inflate() wires both lists once. updateBSPriceVolumeData() stores the latest Symbol and pushes
 * its volume, last close and decimals into the statistics adapter through setup(). It triggers a
 * tick request only while needRequestTick is set. Opening the statistics tab fetches deal
 * statistics and re-arms that flag, so the next quote update reloads ticks; scrolling the tick
 * list to the bottom pages in older ticks.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.adapter.DealStatisticsAdapter;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.presenter.QuotationContract;
import com.cyvivio.app.main.market.presenter.TeletextPresenter;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.DealStatistics;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Tick;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.util.UIUtils;

import java.util.List;

public class HKLandscapeBSTickDataWrap extends BSTickDataWrap {
    private TextView mBuyLevel2View;
    private ViewSwitcher mSwitcher;
    private DealStatisticsAdapter mStatsAdapter;

    /**
     * Starts true so the first quote update loads ticks; it is cleared by each such load and set
     * again by requestDealStatistics().
     */
    private boolean needRequestTick = true;

    /**
     * Latest quote, kept so setup() can fill the statistics adapter whichever of inflate() or a
     * quote update runs first; null until the first update.
     */
    private Symbol mSymbol;

    HKLandscapeBSTickDataWrap(Context context, ViewGroup parent, BaseStock stock) {
        super(context, parent, stock);
        // Puts the shared tick adapter into mode 3 and pages ticks 250 at a time, matching
        // getDefaultEachRequestCount().
        mAdapter.setMode(3);
        setEachRequestCount(250);
    }

    @Override
    public View inflate() {
        if (isInflated) {
            return mRootLayout;
        }

        // With a non-null parent, LayoutInflater attaches the layout and returns the parent, so
        // lookups below search the whole parent.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_hk_landscape_tick_stats, mParentView);
        RecyclerView tickRecyclerView = rootView.findViewById(R.id.stock_detail_tick_list_view_id);
        RecyclerView statsRecyclerView = rootView.findViewById(R.id.stock_detail_stats_list_view_id);
        mBuyLevel2View = rootView.findViewById(R.id.teletext_buy_level2_id);

        tickRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        tickRecyclerView.setAdapter(mAdapter);
        tickRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads another page only at the bottom, only when no page request is in flight,
                // and only when the list already holds at least one full page of 250. A list
                // shorter than one page is not paged further, and paging continues from the last
                // tick shown.
                if (AppUtil.isSlideToBottom(recyclerView)) {
                    if (!isGettingMore() && mAdapter.getItemCount() >= getDefaultEachRequestCount()) {
                        Tick tick = mAdapter.getLastItem();
                        if (tick != null) {
                            requestMoreTickData(tick);
                        }
                    }
                }
            }
        });

        // Starts from the BaseStock's last close and decimals; setup() then overrides them with
        // the Symbol's values if a quote has already arrived.
        mStatsAdapter = new DealStatisticsAdapter(mContext, 2);
        mStatsAdapter.setLastClose(mStock.lastClose);
        mStatsAdapter.setDec(mStock.dec);
        setup();

        statsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        statsRecyclerView.setAdapter(mStatsAdapter);

        RadioGroup radioGroup = rootView.findViewById(R.id.stock_detail_radio_group_id);
        // Child 0 is the tick list and child 1 the statistics list, and statistics are fetched
        // anew each time their tab is checked. mSwitcher is assigned below, before any check
        // change can arrive.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.stock_detail_tick_id) {
                mSwitcher.setDisplayedChild(0);
            } else if (checkedId == R.id.stock_detail_stats_id) {
                mSwitcher.setDisplayedChild(1);
                requestDealStatistics();
            }
        });

        mSwitcher = rootView.findViewById(R.id.stock_detail_hk_tick_stats_switcher_id);
        // Posted so the switcher has been measured; the tick adapter uses its height to size
        // items.
        mSwitcher.post(() -> {
            int height = mSwitcher.getMeasuredHeight();
            mAdapter.setItemHeight(height);
        });

        isInflated = true;
        checkLevel2State();

        return rootView;
    }

    /**
     * Shows the level-2 prompt only when the user lacks a level-2 subscription. The text joins two
     * string resources, with the second underlined in the lock colour. Tapping the prompt sends
     * guests to login and signed-in users to the subscribe dialog.
     */
    private void checkLevel2State() {
        boolean show = !SubscribeUtils.isLevel2(mContext);

        String str1 = mContext.getResources().getString(R.string.hk_buy_level2);
        String str2 = mContext.getResources().getString(R.string.hk_buy_level2_now);
        String colorStr2 = ChartUtils.toStringColor(ChartUtils.getColorByAttr(mContext, R.attr.market_stock_detail_tick_hk_buy_level2_lock));
        String colorStr1 = ChartUtils.toStringColor(ChartUtils.getColorByAttr(mContext, R.attr.market_stock_detail_tick_hk_buy_level2_text));

        String noneStr = "<font color=" + colorStr1 + "</font>" + str1 + "<font color=" + colorStr2 + "><u>" + str2 +"</u></font>";
        mBuyLevel2View.setText(UIUtils.fromHtml(noneStr));
        mBuyLevel2View.setVisibility(show ? View.VISIBLE : View.GONE);
        mBuyLevel2View.setOnClickListener(v -> {
            if (AccountUtil.isGuest(mContext)) {
                LoginActivity.startActivity(mContext);
            } else {
                AppUtil.showSubscribeDialog(mContext, v);
            }
        });
    }

    @Override
    public void updateBSPriceVolumeData(Symbol symbol) {
        // Stored before setup() so the statistics adapter gets this quote's volume, last close and
        // decimals.
        mSymbol = symbol;
        setup();
        if (mAdapter != null) {
            mAdapter.setDec(symbol.getDec());
        }
        // Ticks are requested once per arming of the flag, not on every quote.
        if (needRequestTick) {
            needRequestTick = false;
            requestTickData();
        }
    }

    private void setup() {
        // Does nothing until a quote has arrived and inflate() has created the statistics adapter.
        if (mSymbol != null && mStatsAdapter != null) {
            mStatsAdapter.setTotalVolume(mSymbol.volume);
            mStatsAdapter.setLastClose(mSymbol.lastClose);
            mStatsAdapter.setDec(mSymbol.getDec());
        }
    }

    /**
     * 请求成交统计接口
     */
    private void requestDealStatistics() {
        // A new presenter is made per request. Its callback posts the result through the switcher
        // so the adapter is updated on the UI thread.
        TeletextPresenter presenter = new TeletextPresenter(new QuotationContract.SimpleTeletextView() {
            @Override
            public void onUpdateDealStatisticsDataList(List<DealStatistics> datas) {
                mSwitcher.post(() -> {
                    mStatsAdapter.update(datas);
                });
            }
        });
        // The request is keyed by the market info for the stock's market id, together with that id
        // and the stock code.
        MarketInfo moneyType = MarketUtils.get(mStock.marketId);
        presenter.requestDealStatisticsData(moneyType, new SimpleStock(mStock.marketId, mStock.code));

        // Re-arms the tick load so the next quote update refreshes ticks.
        needRequestTick = true;
    }

    @Override
    int getDefaultEachRequestCount() {
        return 250;
    }
}
