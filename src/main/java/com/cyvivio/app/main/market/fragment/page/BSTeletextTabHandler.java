/*
 * Shows the ten-level buy and sell order book for one Symbol, with a proportion bar and buy/sell
 * percentages drawn from the symbol's total buy and sell volume. initView builds ten BSItemHandler
 * rows in each of the buy and sell columns. onUpdateDataList stores the first symbol, and
 * updatePushList merges later pushes into that stored object. Both then go through updateSymbol,
 * which posts the redraw to the view's queue and fills each row by passing one reused BSItem to
 * its handler.
 */
package com.cyvivio.app.main.market.fragment.page;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.IUpdateQuotePushView;
import com.cyvivio.app.main.market.widget.ProportionLayout;
import com.cyvivio.common.BUtils;
import com.velvono.util.QuoteUtils;

import java.util.ArrayList;
import java.util.List;

public class BSTeletextTabHandler extends AbsTeletextTabHandler<Symbol> implements IUpdateQuotePushView {

    /**
     * Number of rows built per side and the highest level updateSymbol will fill.
     */
    private static final int COUNT = 10;

    private LinearLayout mBuyLayout, mSellLayout;

    private ProportionLayout mProportionView;
    private TextView mBuyRateView, mSellRateView;

    /**
     * The symbol last delivered by onUpdateDataList, which updatePushList merges pushes into; it
     * stays null until that first delivery.
     */
    private Symbol mSymbol;

    BSTeletextTabHandler(Context context) {
        super(context);
    }

    @Override
    int getTabResourceId() {
        return R.layout.fragment_market_stock_detail_teletext_tab1;
    }

    @Override
    void initView(View view) {
        mBuyLayout = view.findViewById(R.id.teletext_tab1_buy_layout_id);
        mSellLayout = view.findViewById(R.id.teletext_tab1_sell_layout_id);
        mBuyRateView = view.findViewById(R.id.teletext_tab1_buy_rate_id);
        mSellRateView = view.findViewById(R.id.teletext_tab1_sell_rate_id);

        mProportionView = view.findViewById(R.id.proportion_id);
        // Starts as an even 50/0/50 split, and it stays that way until a symbol arrives with
        // non-zero total volume.
        mProportionView.setProportion(50, 0, 50);
        mProportionView.setLeftRightViewEnable(false);
        mProportionView.setRoundRect(false);

        mNoDataView = view.findViewById(R.id.stats_no_data_id);

        Context context = view.getContext();
        int colorBuy = BUtils.getColorByAttr(context, R.attr.market_stock_detail_teletext_bs_buy);
        int colorSell = BUtils.getColorByAttr(context, R.attr.market_stock_detail_teletext_bs_sell);
        int colorOther = BUtils.getColorByAttr(context, R.attr.market_stock_detail_teletext_bs_other);
        mProportionView.setColors(colorBuy, colorOther, colorSell);

        // This must run after mBuyLayout and mSellLayout are bound, because updateSymbol reads row
        // i of each layout by child index.
        createItems(context, mBuyLayout, colorBuy);
        createItems(context, mSellLayout, colorSell);
    }

    @Override
    public void onUpdateDataList(List<Symbol> result, int code, String msg) {
        // Expects at least one element, and only the first is used.
        Symbol symbol = result.get(0);
        mSymbol = symbol;
        updateSymbol(symbol);
    }

    @Override
    public void updateSymbol(Symbol symbol) {
        // A null mBuyRateView means initView has not bound the views yet, so there is nothing to
        // draw into.
        if (mBuyRateView == null || symbol == null) {
            return;
        }
        // The lambda reads the symbol's arrays when it runs, not when it is posted, so any
        // copyPush done in between is included.
        mBuyRateView.post(() -> {
            String[] mBuyPrice = symbol.getBuyPrices();
            String[] mBuyVolume = symbol.getBuyVolumes(mContext);
            int[] mBuyColors = symbol.getBuyColors(mContext);
            String[] mSellPrice = symbol.getSellPrices();
            String[] mSellVolume = symbol.getSellVolumes(mContext);
            int[] mSellColors = symbol.getSellColors(mContext);
            long[] mBuyBroker = symbol.getBuyBrokers();
            long[] mSellBroker = symbol.getSellBrokers();


            double buyVolume = symbol.buyVolume;
            double sellVolume = symbol.sellVolume;
            // For example, buy 300 and sell 100 give wb 400, so the labels show 0.75 and 0.25 as
            // percentages with symbol.getDec() decimals. The bar gets 300/0/100 after each volume
            // is cast to int.
            double wb = buyVolume + sellVolume;

            // One list and one BSItem are reused for every row. This works because each handler
            // copies the item's fields into its views before the next setBSItem overwrites them.
            ArrayList<BSItem> items = new ArrayList<>(1);
            BSItem item = new BSItem();

            // With zero total volume the division is skipped, so the bar and labels keep their
            // previous values.
            if (wb != 0) {
                mProportionView.setProportion((int) buyVolume, 0, (int) sellVolume);
                mBuyRateView.setText(QuoteUtils.getPercentWithoutSign(buyVolume / wb, symbol.getDec()));
                mSellRateView.setText(QuoteUtils.getPercentWithoutSign(sellVolume / wb, symbol.getDec()));
            }

            for (int i = 0; i < COUNT; i++) {
                // Stops at the number of buy prices, so no more than COUNT rows are touched. The
                // sell, volume, color and broker arrays are indexed with the same i, so they need
                // at least as many entries.
                if (i >= mBuyPrice.length) {
                    break;
                }
                // The row's view tag has to be its BSItemHandler for this cast to work.
                BSItemHandler b = ((BSItemHandler) mBuyLayout.getChildAt(i).getTag());
                BSItemHandler s = ((BSItemHandler) mSellLayout.getChildAt(i).getTag());
                items.clear();

                item.setBSItem(i, mBuyPrice[i], mBuyVolume[i], (int) mBuyBroker[i], mBuyColors[i]);
                items.add(item);
                b.onUpdateDataList(items, 0, "");


                items.clear();

                item.setBSItem(i, mSellPrice[i], mSellVolume[i], (int) mSellBroker[i], mSellColors[i]);
                items.add(item);
                s.onUpdateDataList(items, 0, "");
            }
        });
    }

    @Override
    public void onUpdateEmptyList(String msg) {

    }

    @Override
    public void onUpdateError(int code, String msg) {

    }

    @Override
    public void updatePushList(List<Symbol> list) {
        // Pushes that arrive before the first onUpdateDataList are dropped. Otherwise every entry
        // that matches mSymbol is merged in, and the view is redrawn once after the loop.
        if (mSymbol != null) {
            for (Symbol symbol : list) {
                if (mSymbol.isSameAs(symbol)) {
                    mSymbol.copyPush(symbol);
                }
            }
            updateSymbol(mSymbol);
        }
    }

    private void createItems(Context context, LinearLayout layout, int markColor) {
        for (int i = 0; i < COUNT; i++) {
            BSItemHandler handler = new BSItemHandler(context);
            // markView is used here before getView(), so it must already be bound by the time the
            // constructor returns.
            handler.markView.setBackgroundColor(markColor);
            // Rows are labelled 1 to 10, while BSItem.index stays zero-based.
            handler.markView.setText(String.valueOf(i + 1));
            // Each row is a fixed 25dp tall and fills the column width.
            layout.addView(handler.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BUtils.dp2px(25)));
        }
    }

    public static class BSItem {
        /**
         * Zero-based level, price and volume text, broker count, and price text color for one row.
         * updateSymbol overwrites these for each row.
         */
        int index;
        String price;
        String volume;
        int number;
        int color;

        void setBSItem(int index, String price, String volume, int number, int color) {
            this.index = index;
            this.price = price;
            this.volume = volume;
            this.number = number;
            this.color = color;
        }
    }

    /**
     * Renders a single order-book row: the level mark, the price in the level's color, and the
     * volume with its count.
     */
    public static class BSItemHandler extends AbsTeletextTabHandler<BSItem> {
        private TextView markView, priceView, volumeView;

        BSItemHandler(Context context) {
            super(context);
        }

        @Override
        int getTabResourceId() {
            return R.layout.fragment_market_stock_detail_teletext_tab1_item;
        }

        @Override
        void initView(View view) {
            markView = view.findViewById(R.id.mark_id);
            priceView = view.findViewById(R.id.price_id);
            volumeView = view.findViewById(R.id.volume_id);
        }

        @Override
        public void onUpdateDataList(List<BSItem> list, int code, String msg) {
            // An empty list leaves the row unchanged.
            if (list.size() > 0) {
                BSItem item = list.get(0);
                priceView.setText(item.price);
                priceView.setTextColor(item.color);
                // A volume of "--", or "0" with a count of 0, shows as "--". Anything else shows
                // as volume and count, so "1200" with 3 becomes "1200 (3)".
                if ("--".equals(item.volume) || ("0".equals(item.volume) && item.number == 0)) {
                    volumeView.setText("--");
                } else {
                    volumeView.setText(item.volume + " (" + item.number + ")");
                }
            }
        }

        @Override
        public void updateSymbol(Symbol symbol) {

        }


    }
}
