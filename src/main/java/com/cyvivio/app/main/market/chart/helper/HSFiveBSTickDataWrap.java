/*
 * Shows five buy and five sell price levels beside a tick list, and switches between them in a
 * ViewSwitcher driven by two radio buttons. inflate() binds the level views into four parallel
 * arrays and wires the tick list's paging and tab toggling. updateBSPriceVolumeData() fills the
 * levels from each quote, passes the decimals to the tick adapter and requests ticks. Quote
 * updates are ignored until inflate() has run, since the arrays hold null before then. Subclasses
 * can replace handleItemHeight() and read the price arrays.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.hkstock.teletext.adapter.TickAdapter;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Tick;

public class HSFiveBSTickDataWrap extends BSTickDataWrap {
    /**
     * Number of price levels per side; every array and the fill loop use it, so the layout must
     * provide five views per group.
     */
    private static final int COUNT = 5;
    private final TextView[] mBuyPrices = new TextView[COUNT];
    private final TextView[] mBuyVolumes = new TextView[COUNT];
    private final TextView[] mSellPrices = new TextView[COUNT];
    private final TextView[] mSellVolumes = new TextView[COUNT];

    private ViewSwitcher mSwitcher;

    HSFiveBSTickDataWrap(Context context, ViewGroup parent, BaseStock stock) {
        super(context, parent, stock);
    }

    @Override
    public View inflate() {
        if (isInflated) {
            return mRootLayout;
        }

        // Inflated into mParentView, so mRootLayout receives the parent with the layout attached
        // and all lookups search from it.
        mRootLayout = LayoutInflater.from(mContext).inflate(R.layout.item_five_data_tick, mParentView);

        // Index i holds level i+1 on both sides; the sell prices are looked up in reverse order,
        // which does not change this mapping.
        mSellPrices[4] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_sell_price5);
        mSellPrices[3] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_sell_price4);
        mSellPrices[2] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_sell_price3);
        mSellPrices[1] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_sell_price2);
        mSellPrices[0] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_sell_price1);

        mBuyPrices[0] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_buy_price1);
        mBuyPrices[1] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_buy_price2);
        mBuyPrices[2] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_buy_price3);
        mBuyPrices[3] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_buy_price4);
        mBuyPrices[4] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_buy_price5);

        mSellVolumes[0] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_sell_turnover1);
        mSellVolumes[1] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_sell_turnover2);
        mSellVolumes[2] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_sell_turnover3);
        mSellVolumes[3] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_sell_turnover4);
        mSellVolumes[4] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_sell_turnover5);

        mBuyVolumes[0] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_buy_turnover1);
        mBuyVolumes[1] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_buy_turnover2);
        mBuyVolumes[2] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_buy_turnover3);
        mBuyVolumes[3] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_buy_turnover4);
        mBuyVolumes[4] = mRootLayout.findViewById(R.id.stock_detial_fund_chartview_buy_turnover5);

        // 成交明细
        RecyclerView tickRecyclerView = mRootLayout.findViewById(R.id.stock_detail_tick_list_view_id);
        tickRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        tickRecyclerView.setAdapter(mAdapter);

        tickRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isSlideToBottom(recyclerView)) {
                    // 是否在请求更多的过程中、recyclerView的item数目已经小于默认的数目个数、不继续加载更多
                    if (!isGettingMore() && mAdapter.getItemCount() >= getDefaultEachRequestCount()) {
                        // 从最后一条数据开始加载更多
                        synchronized (HSFiveBSTickDataWrap.class) {
                            // The lock is the class object, so it is shared by every instance of
                            // this class and of its subclasses.
                            Tick tick = mAdapter.getLastItem();
                            if (tick != null) {
                                requestMoreTickData(tick);
                            }
                        }
                    }
                }
            }
        });

        mSwitcher = mRootLayout.findViewById(R.id.stock_detail_five_data_tick_switcher_id);

        RadioButton fiveDataRadioButton = mRootLayout.findViewById(R.id.stock_detail_fivedata_id);
        RadioButton tickRadioButton = mRootLayout.findViewById(R.id.stock_detail_tick_id);

        LinearLayout ll_layout = mRootLayout.findViewById(R.id.ll_layout);
        // Tapping the panel or a tick row flips to the other tab by checking its radio button,
        // which then moves the switcher through the listeners below.
        ll_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSwitcher.getDisplayedChild() == 0) {
                    tickRadioButton.setChecked(true);
                } else {
                    fiveDataRadioButton.setChecked(true);
                }
            }
        });

        mAdapter.adapterListenter = new TickAdapter.TickAdapterListenter() {
            @Override
            public void tickOnClickListner() {
                if (mSwitcher.getDisplayedChild() == 0) {
                    tickRadioButton.setChecked(true);
                } else {
                    fiveDataRadioButton.setChecked(true);
                }
            }
        };

        // Child 0 holds the five levels and child 1 the tick list; opening the tick tab loads
        // ticks only when the adapter is empty.
        fiveDataRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mSwitcher.setDisplayedChild(0);
            }
        });
        tickRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mSwitcher.setDisplayedChild(1);
                if (mAdapter.getCount() == 0) {
                    requestTickData();
                }
            }
        });

        isInflated = true;
        // Deferred until after layout so the switcher has a measured height.
        mSwitcher.post(this::handleItemHeight);
        return mRootLayout;
    }

    /**
     * 设置 成交明细高度
     */
    protected void handleItemHeight() {
        // Gives the whole switcher height to the tick adapter for item sizing; subclasses that fix
        // row heights replace this.
        int height = mSwitcher.getMeasuredHeight();
        mAdapter.setItemHeight(height);
    }

    @Override
    public void updateBSPriceVolumeData(Symbol symbol) {
        // Quotes arriving before inflate() are dropped, because the level arrays hold null until
        // then.
        if (symbol == null || !isInflated) {
            return;
        }

        setServerTime(symbol.time);
        mStock.time = symbol.time;

        // Each array from Symbol must have at least COUNT entries, with index 0 as level 1.
        String[] buyPrices = symbol.getBuyPrices();
        String[] sellPrices = symbol.getSellPrices();
        String[] buyVolumes = symbol.getBuyVolumes(mContext);
        String[] sellVolumes = symbol.getSellVolumes(mContext);
        int[] buyColors = symbol.getBuyColors(mContext);
        int[] sellColors = symbol.getSellColors(mContext);

        for (int i = 0; i < COUNT; i++) {
            mBuyPrices[i].setText(buyPrices[i]);
            mSellPrices[i].setText(sellPrices[i]);
            mBuyVolumes[i].setText(buyVolumes[i]);
            mSellVolumes[i].setText(sellVolumes[i]);
            // Only the prices are coloured; the volumes keep the layout's colour.
            mBuyPrices[i].setTextColor(buyColors[i]);
            mSellPrices[i].setTextColor(sellColors[i]);
        }
        if (mAdapter != null) {
            mAdapter.setDec(symbol.getDec());
        }

        // Ticks are requested on every quote update that gets past the guard.
        requestTickData();
    }

    /**
     * Exposed to subclasses that resize the level rows; returns the live array, not a copy.
     */
    final TextView[] getBuyPrices() {
        return mBuyPrices;
    }

    final TextView[] getSellPrices() {
        return mSellPrices;
    }
}
