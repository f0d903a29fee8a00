/*
 * Shows one bid and one ask price and volume above a scrolling list of ticks. inflate builds the
 * views once and wires the list to the shared adapter with a scroll listener that loads more
 * ticks. It also applies a height and a symbol that arrived before inflation.
 * updateBSPriceVolumeData fills the top quote and starts the first tick request while the list is
 * empty; before inflation it only keeps a copy of the symbol.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Tick;
import com.velvono.util.UIUtils;

public class USBSTickDataWrap extends BSTickDataWrap {
    private TextView mBuyPriceView;
    private TextView mBuyVolumeView;
    private TextView mSellPriceView;
    private TextView mSellVolumeView;
    private TextView mBuyTitleView;
    private TextView mSellTitleView;

    private Symbol mSymbol;
    /**
     * -1 means no height has been given yet; otherwise it holds the list height in pixels, so
     * inflate can apply a height that was set before the views existed.
     */
    private int mNewHeight = -1;

    private RecyclerView mRecyclerView;

    USBSTickDataWrap(Context context, ViewGroup parentView, BaseStock stock) {
        super(context, parentView, stock);
        // Rows use text size 9, and each request asks for 350 ticks, the same count that
        // getDefaultEachRequestCount returns for the paging check.
        mAdapter.setTextSize(9);
        setEachRequestCount(350);
    }

    @Override
    public View inflate() {
        // Later calls return the same root and do not inflate again, so listeners and view
        // references are set up only once.
        if (isInflated){
            return mRootLayout;
        }

        // Because a parent is passed as root, the layout is attached to mParentView and the
        // returned view is that parent, so every lookup below searches the parent.
        final View inflate = LayoutInflater.from(mContext)
                .inflate(R.layout.item_us_bs_tick_data_wrap,
                        mParentView);
        mBuyPriceView = inflate.findViewById(R.id.item_us_bs_tick_buy_price_id);
        mBuyVolumeView = inflate.findViewById(R.id.item_us_bs_tick_buy_volume_id);
        mSellPriceView = inflate.findViewById(R.id.item_us_bs_tick_sell_price_id);
        mSellVolumeView = inflate.findViewById(R.id.item_us_bs_tick_sell_volume_id);
        mBuyTitleView = inflate.findViewById(R.id.item_us_bs_tick_sell_title_id);
        mSellTitleView = inflate.findViewById(R.id.item_us_bs_tick_buy_title_id);

        defaultTextSize();
        RecyclerView recyclerView = inflate.findViewById(dz.astock.huiyang.R.id.recycle_view_id);
        // Orientation 1 is vertical, and items are not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, 1, false));
        recyclerView.setAdapter(mAdapter);
        // Load more ticks once the list is scrolled to the bottom
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Paging needs the list at its bottom, no fetch already in flight, and at least
                // 350 items; a list shorter than one request never asks for more.
                if (isSlideToBottom(view) && !isGettingMore()
                        && mAdapter.getItemCount() >= getDefaultEachRequestCount()) {
                    synchronized (USBSTickDataWrap.class) {
                        // The last loaded tick is the anchor passed to requestMoreTickData; an
                        // empty adapter returns no item, so no request is made.
                        Tick lastItem = mAdapter.getLastItem();
                        if (lastItem != null) {
                            requestMoreTickData(lastItem);
                        }
                    }
                }
            }
        });

        mRecyclerView = recyclerView;
        isInflated = true;
        // The stored height is applied through post, so it runs from the view's message queue
        // after this call returns.
        if (mNewHeight != -1){
            inflate.post(() -> setRecyclerViewHeight(mNewHeight));
        }

        // A symbol that arrived before inflation is applied now that the views exist.
        if (mSymbol != null) {
            updateBSPriceVolumeData(mSymbol);
        }
        mRootLayout = inflate;
        return mRootLayout;
    }

    @Override
    public void updateBSPriceVolumeData(Symbol symbol) {
        if (symbol != null && isInflated) {
            defaultTextSize();
            // Only index 0 of each array is shown, so every array must hold at least one element.
            mBuyPriceView.setText(symbol.getBuyPrices()[0]);
            mBuyVolumeView.setText(symbol.getBuyVolumes(mContext)[0]);
            mSellPriceView.setText(symbol.getSellPrices()[0]);
            mSellVolumeView.setText(symbol.getSellVolumes(mContext)[0]);
            mBuyPriceView.setTextColor(symbol.getBuyColors(mContext)[0]);
            mSellPriceView.setTextColor(symbol.getSellColors(mContext)[0]);

            // Only the first quote that arrives while the list is empty starts a tick fetch; later
            // quotes leave the list alone.
            if(mAdapter.getItemCount() == 0){
                requestTickData();
            }

            mAdapter.setDec(symbol.getDec());
            // defaultTextSize first resets sizes to 10, so each autofit starts from the same base
            // instead of shrinking the text further on every update.
            mBuyTitleView.post(autoFixTextSizeTask);
        } else if (symbol != null){
            // Before inflation only a private copy is kept, and inflate applies it later.
            mSymbol = new Symbol();
            mSymbol.copy(symbol);
        }
    }

    /**
     * Must run after inflation, because every view it touches is null until then.
     */
    private void defaultTextSize() {
        mBuyPriceView.setTextSize(10);
        mBuyVolumeView.setTextSize(10);
        mSellPriceView.setTextSize(10);
        mSellVolumeView.setTextSize(10);
        mBuyTitleView.setTextSize(10);
        mSellTitleView.setTextSize(10);
    }

    @Override
    public void setTickAdapterHeight(int height) {
        // The list gets the given height minus a 40dp title band. For example, 300px at density 2
        // gives 300 - 80 = 220. A result of 0 or less is ignored, and the earlier height stays.
        final int titleHeight = UIUtils.dp2px(mContext, 40);
        final int realHeight = height - titleHeight;
        if (realHeight > 0){
           mNewHeight = realHeight;
           setRecyclerViewHeight(realHeight);
        }
    }

    private void setRecyclerViewHeight(int height) {
        // Before inflation the list is null; mNewHeight keeps the value so inflate can apply it.
        if (mRecyclerView != null){
            final ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = height;
                mRecyclerView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    int getDefaultEachRequestCount() {
        return 350;
    }

    /**
     * Shrinks only the two price views so their text fits.
     */
    private final Runnable autoFixTextSizeTask = new Runnable() {
        @Override
        public void run() {
            UIUtils.autoFitTextSizeWithoutPost(mBuyPriceView);
            UIUtils.autoFitTextSizeWithoutPost(mSellPriceView);
        }
    };

}
