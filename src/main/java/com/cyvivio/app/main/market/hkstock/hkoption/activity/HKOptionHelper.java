/*
 * Drives an option-chain screen with three columns: a left option table, a central strike-price
 * column and a right option table, each table topped by a header row. The constructor wires four
 * horizontally linked scroll views and one vertical scroll view, and builds mirrored headers sized
 * from the left table's cells. updateOptionList fills all three columns, marks the strike nearest
 * the reference price and scrolls it into view. Any scroll sets needInterceptPush so pushed quotes
 * are dropped. When vertical scrolling stops, the visible rows are stored and passed to
 * Interaction.registerPush, and updatePushList then patches only those rows.
 */
package com.cyvivio.app.main.market.hkstock.hkoption.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.hkstock.hkoption.widget.OptionTableView;
import com.cyvivio.app.main.market.hkstock.hkoption.widget.StrikePriceTableView;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Option;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.IUpdateQuotePushView;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.app.widget.quote.LinkageHelper;
import com.cyvivio.app.widget.quote.SyncHorizontalScrollView;
import com.cyvivio.app.widget.quote.SyncScrollView;
import com.cyvivio.common.BUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.QuoteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class HKOptionHelper implements IUpdateQuotePushView, SyncScrollView.OnScrollBottomListener, Runnable {
    /**
     * True until the first data load has moved the left table to its far horizontal end; the
     * constructor's posted task sets it back to true.
     */
    private boolean isFirst = true;

    /**
     * While true, updatePushList drops incoming quotes. It is set on any vertical or horizontal
     * scroll, and cleared when vertical scrolling stops or 100 ms after the last horizontal move.
     */
    private boolean needInterceptPush = false;

    private final Context mContext;
    private final LinearLayout leftTopLayout;
    private final OptionTableView leftBottomTableView;
    private final LinearLayout rightTopLayout;
    private final OptionTableView rightBottomTableView;
    private final StrikePriceTableView centerLayout;

    private final ScrollView allVerScrollView;

    private final SyncHorizontalScrollView leftBottomScrollView;
    private final SyncHorizontalScrollView rightBottomScrollView;

    private SimpleStock mStock;
    private final Interaction mInteraction;
    /**
     * NaN means no price has been set, and getAvgOptionPrice then falls back to each option's own
     * price.
     */
    private double mCurrentPrice = Double.NaN;
    /**
     * Row window [firstVisiblePosition, lastVisiblePosition) that push updates are applied to; it
     * starts as rows 0 to 9 and is replaced in onScrollStopped.
     */
    private int firstVisiblePosition = 0;
    private int lastVisiblePosition = 10;

    private final Handler mHandler;

    /**
     * Number of header titles, used as the column count and width multiplier for both option
     * tables.
     */
    private int columnCount;


    HKOptionHelper(Context context, View view, Interaction interaction) {
        mContext = context;
        mInteraction = interaction;
        // Main-looper handler used to debounce horizontal scrolling, with this object as the
        // posted Runnable.
        mHandler = new Handler(Looper.getMainLooper());

        SyncScrollView strikePriceScroll = view.findViewById(R.id.strike_price_scroll_layout_id);
        SyncHorizontalScrollView leftTopScroll = view.findViewById(R.id.left_top_hor_scroll_layout_id);
        SyncHorizontalScrollView leftBottomScroll = view.findViewById(R.id.left_bottom_hor_scroll_layout_id);
        SyncHorizontalScrollView rightTopScroll = view.findViewById(R.id.right_top_hor_scroll_layout_id);
        SyncHorizontalScrollView rightBottomScroll = view.findViewById(R.id.right_bottom_hor_scroll_layout_id);


        // This helper receives the vertical scroll callbacks that toggle push interception and
        // choose the visible rows.
        strikePriceScroll.setOnScrollBottomListener(this);
        allVerScrollView = strikePriceScroll;

        leftBottomScrollView = leftBottomScroll;
        rightBottomScrollView = rightBottomScroll;

        leftTopLayout = view.findViewById(R.id.left_top_layout_id);
        leftBottomTableView = view.findViewById(R.id.left_bottom_table_layout_id);

        rightTopLayout = view.findViewById(R.id.right_top_layout_id);
        rightBottomTableView = view.findViewById(R.id.right_bottom_table_layout_id);

        centerLayout = view.findViewById(R.id.strike_price_layout_id);

        // Headers take their cell size from leftBottomTableView, so they are built only after the
        // tables have been looked up.
        String[] titles = mContext.getResources().getStringArray(R.array.hk_option_titles);
        createTitles(titles);


        // Every linkage uses the table item width and a visible count of 2, so headers and bodies
        // scroll in the same steps.
        setup(leftTopScroll.getLinkage());
        setup(leftBottomScrollView.getLinkage());
        setup(rightTopScroll.getLinkage());
        setup(rightBottomScrollView.getLinkage());
        setup(((SyncScrollView) allVerScrollView).getLinkage());

        // Each horizontal view drives its same-side partner as a positive linkage and the two
        // opposite-side views as negative ones. The left columns are laid out in reverse order, so
        // that side moves against the right side to keep the two mirrored.
        addHorizontalLinkageView(leftTopScroll.getLinkage(), leftBottomScrollView, rightTopScroll, rightBottomScrollView);
        addHorizontalLinkageView(leftBottomScrollView.getLinkage(), leftTopScroll, rightTopScroll, rightBottomScrollView);
        addHorizontalLinkageView(rightTopScroll.getLinkage(), rightBottomScrollView, leftTopScroll, leftBottomScrollView);
        addHorizontalLinkageView(rightBottomScrollView.getLinkage(), rightTopScroll, leftTopScroll, leftBottomScrollView);


        // Posted so it runs after layout, when the maximum scroll offset is known; the left header
        // starts scrolled to its far end.
        view.post(() -> {
            leftTopScroll.scrollTo(leftBottomScrollView.getLinkage().getMaxScrollX(), 0);
            isFirst = true;
        });

        // Each horizontal move of the left header blocks pushes and restarts a 100 ms timer, so
        // run() clears the block only once moves have stopped for that long.
        leftTopScroll.setOnScrollChangeListener2((scrollX, scrollY, oldScrollX, oldScrollY) -> {
            setNeedInterceptPush(true);
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, 100);
        });
    }

    private void createTitles(String[] leftTitles) {
        if (leftTitles == null) {
            return;
        }

        int size = leftTitles.length;
        // i walks forward while length walks back, so titles A, B, C give the left header C, B, A
        // and the right header A, B, C, mirrored around the strike column.
        for (int i = 0, length = size - 1; i < size; i++, length--) {
            leftTopLayout.addView(createItem(leftTitles[length]));
            rightTopLayout.addView(createItem(leftTitles[i]));
        }
        columnCount = size;
    }

    private void addHorizontalLinkageView(LinkageHelper.Linkage linkage, View itemView1, View itemView2, View itemView3) {
        linkage.addPositiveLinkageView(itemView1);

        linkage.addNegativeLinkageView(itemView2);
        linkage.addNegativeLinkageView(itemView3);
    }

    private void setup(LinkageHelper.Linkage linkage) {
        linkage.setItemWidth(getItemWidth());
        linkage.setVisibleCount(2);
    }

    /**
     * Header cell sized to one table cell, so each header column lines up with the body column
     * below it.
     */
    private TextView createItem(String title) {
        TextView textView = new AutofitTextView(mContext);
        textView.setText(title);
        textView.setTextSize(14);
        textView.setTextColor(BUtils.getColorByAttr(mContext, R.attr.market_hk_option_list_item_title));
        textView.setGravity(Gravity.CENTER);
        textView.setLines(1);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getItemWidth(),
                getItemHeight());
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    private int getItemWidth() {
        return leftBottomTableView.getItemWidth();
    }

    private int getItemHeight() {
        return leftBottomTableView.getItemHeight();
    }

    void updateOptionList(List<Option> leftOptions, List<Option> rightOptions) {
        // Only rows present in both lists get a strike label and are considered in the
        // nearest-strike search.
        int size = Math.min(leftOptions.size(), rightOptions.size());
        List<String> prices = new ArrayList<>(size);
        double min = Double.MAX_VALUE;
        int minIndex = -1;
        for (int i = 0; i < size; i++) {
            double price1 = getStrikePrice(leftOptions, i);
            double price2 = getStrikePrice(rightOptions, i);

            // The left option's strike is used unless it is NaN, in which case the right option's
            // strike is used.
            double price = Double.isNaN(price1) ? price2 : price1;

            // Distance of this strike from the reference price, taking the smaller value of the
            // two sides; Math.min yields NaN if either side is NaN, and that row is then skipped
            // in the search below.
            double abs = Math.min(getAvgOptionPrice(leftOptions, i), getAvgOptionPrice(rightOptions, i));

            String strPrice = QuoteUtils.getPrice(price, getDec(leftOptions, rightOptions));

            // minIndex ends as the first row with the smallest distance: with a reference price of
            // 100 and strikes 95, 100, 105 the distances are 5, 0, 5 and minIndex is 1. It stays
            // -1 when the lists are empty or every distance is NaN.
            if (!Double.isNaN(abs) && abs < min) {
                min = abs;
                minIndex = i;
            }
            prices.add(strPrice);
        }

        // The strike column gets an explicit height of one item per row so it matches the height
        // of the tables beside it.
        ViewGroup.LayoutParams layoutParams = centerLayout.getLayoutParams();
        layoutParams.height = getItemHeight() * prices.size();
        centerLayout.setLayoutParams(layoutParams);

        centerLayout.setNewData(prices, minIndex);

        // Tapping a strike highlights that row in all three columns.
        centerLayout.setOnItemSelectedListener((view, item, position) -> {
            centerLayout.setSelectedPosition(position);
            leftBottomTableView.setSelectedPosition(position);
            rightBottomTableView.setSelectedPosition(position);
        });

        // Each table gets an explicit size of item width times columnCount by item height times
        // row count. setData receives true for the left table and false for the right, along with
        // the nearest-strike row.
        leftBottomTableView.setLayoutParams(new LinearLayout.LayoutParams(getItemWidth() * columnCount, getItemHeight() * leftOptions.size()));
        leftBottomTableView.setSimpleStock(mStock);
        leftBottomTableView.setData(leftOptions, columnCount, true, minIndex);
        // Tapping an option row opens its detail page, using the option converted by
        // transferOption.
        leftBottomTableView.setOnItemSelectedListener((view, item, position) -> {
            StockDetailActivity.start(mContext, transferOption(leftOptions.get(position)));
        });

        rightBottomTableView.setLayoutParams(new LinearLayout.LayoutParams(getItemWidth() * columnCount, getItemHeight() * leftOptions.size()));
        rightBottomTableView.setSimpleStock(mStock);
        rightBottomTableView.setData(rightOptions, columnCount, false, minIndex);
        rightBottomTableView.setOnItemSelectedListener((view, item, position) -> {
            StockDetailActivity.start(mContext, transferOption(rightOptions.get(position)));
        });

        // Keeps the nearest strike about four rows below the top. For example, minIndex 10 gives
        // row 6, so scrollY is 6 item heights, while any minIndex from -1 to 4 scrolls to the top.
        int targetPosition = Math.max(minIndex - 4, 0);

        // Posted so scrolling happens after the new sizes are laid out; only the first load also
        // moves the left body to its far horizontal end.
        rightBottomScrollView.post(() -> {
            if (isFirst) {
                isFirst = false;
                leftBottomScrollView.scrollTo(leftBottomScrollView.getLinkage().getMaxScrollX(), 0);
            }

            int scrollY = targetPosition * getItemHeight();
            allVerScrollView.scrollTo(0, scrollY);

        });
    }

    private BaseStock transferOption(Option option) {
        BaseStock baseStock = new BaseStock(option.market, option.code);
        baseStock.copy(option);
        return baseStock;
    }

    private double getStrikePrice(List<Option> list, int index) {
        if (list.size() > index && index >= 0) {
            return list.get(index).strikePrice;
        }
        return Double.NaN;
    }

    /**
     * 获取指定索引下对应期权的行权价与当前价之差的绝对值
     *
     * @param list  期权的列表
     * @param index 期权的索引
     * @return 行权价与当前价之差的绝对值
     */
    private double getAvgOptionPrice(List<Option> list, int index) {
        if (list.size() > index && index >= 0) {
            Option option = list.get(index);

            // The reference price is mCurrentPrice when it is set and positive, otherwise the
            // option's own price. An out-of-range index returns 0.0.
            double currentPrice = Double.NaN;
            if (!Double.isNaN(mCurrentPrice) && mCurrentPrice > 0) {
                currentPrice = mCurrentPrice;
            } else {
                currentPrice = option.price;
            }
            return Math.abs(option.strikePrice - currentPrice);
        }
        return 0.0;
    }

    private int getDec(List<Option> leftList, List<Option> rightList) {
        // Decimal places come from the first left option, else from the first right option, else
        // default to 2.
        if (leftList.size() > 0) {
            return leftList.get(0).getDec();
        } else if (rightList.size() > 0) {
            return rightList.get(0).getDec();
        }
        return 2;
    }

    @Override
    public void updatePushList(List<Symbol> list) {
        // Quotes that arrive during a scroll are dropped rather than queued; fresh rows are
        // registered when scrolling stops.
        if (isNeedInterceptPush()) {
            return;
        }

        // The incoming list becomes a map that each option looks itself up in by getKey(); the
        // same map is applied to both tables.
        Map<String, Symbol> newCopy = TransferUtils.newCopyPush(list);
        updatePushList(newCopy, leftBottomTableView);
        updatePushList(newCopy, rightBottomTableView);
    }

    private void updatePushList(Map<String, Symbol> newCopy, OptionTableView tableView) {
        boolean isInvalidate = false;
        // Only rows in the last stored visible window are patched, and rows with no option are
        // skipped.
        for (int i = firstVisiblePosition; i < lastVisiblePosition; i++) {
            Option option = tableView.getItem(i);
            if (option == null) {
                continue;
            }
            if (newCopy.containsKey(option.getKey())) {
                Symbol symbol = newCopy.get(option.getKey());
                if (symbol != null) {
                    // copyPush updates the option object in place, so the table redraws from the
                    // same objects it already holds.
                    option.copyPush(symbol);
                    isInvalidate = true;
                }
            }
        }
        // One redraw per table however many rows changed; postInvalidate may be called from a
        // thread other than the main one.
        if (isInvalidate) {
            tableView.postInvalidate();
        }

    }

    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        // Any vertical scroll blocks pushes until onScrollStopped runs.
        setNeedInterceptPush(true);

    }

    @Override
    public void onScrollStopped(View view, int top) {
        try {
            if (mInteraction != null) {
                // Rows visible from the top offset. With 100 px items, top 450 and 1550 px left
                // from BUtils.getHeight() minus 150 dp, start is 4 and end is 4 + 15 = 19, capped
                // at the left table's row count.
                int start = top / getItemHeight();
                int end = start + (BUtils.getHeight() - BUtils.dp2px(150)) / getItemHeight();
                end = Math.min(end, leftBottomTableView.getCount());
                List<Option> left = getList(start, end, leftBottomTableView);
                List<Option> right = getList(start, end, rightBottomTableView);

                // The same row slice of both tables is registered for pushes, and only then is the
                // window used by updatePushList updated.
                mInteraction.registerPush(left, right);
                this.firstVisiblePosition = start;
                this.lastVisiblePosition = end;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The block is lifted here even after a failure, so pushes always resume when
            // scrolling stops.
            setNeedInterceptPush(false);
        }
    }

    @Override
    public void onScrollBottom(View view, int x, int y, int oldX, int oldY) {
    }

    @Override
    public void run() {
        // Debounce target for horizontal scrolling: it runs 100 ms after the last move and lets
        // pushes through again.
        LogUtils.DEBUG.i(getClass().getSimpleName(), "期权横向滚动结束");
        setNeedInterceptPush(false);
    }

    private List<Option> getList(int start, int end, OptionTableView optionTableView) {
        // Collects rows start to end - 1 from the table, in order.
        List<Option> list = new ArrayList<>(end - start);
        for (int i = start; i < end; i++) {
            list.add(optionTableView.getItem(i));
        }
        return list;
    }

    private boolean isNeedInterceptPush() {
        return needInterceptPush;
    }

    private void setNeedInterceptPush(boolean needInterceptPush) {
        this.needInterceptPush = needInterceptPush;
    }

    /**
     * Reference price for the nearest-strike search; it takes effect on the next updateOptionList
     * call.
     */
    void setCurrentPrice(double currentPrice) {
        mCurrentPrice = currentPrice;
    }

    void setSimpleStock(SimpleStock simpleStock) {
        // Kept for the next updateOptionList call, and forwarded to both tables straight away.
        mStock = simpleStock;

        if (leftBottomTableView != null) {
            leftBottomTableView.setSimpleStock(simpleStock);
        }
        if (rightBottomTableView != null) {
            rightBottomTableView.setSimpleStock(simpleStock);
        }
    }

    /**
     * Implemented by the host to subscribe to quote pushes for the visible rows; called each time
     * vertical scrolling stops.
     */
    public interface Interaction {
        /**
         * 注册行情推送
         *
         * @param leftList  左侧期权列表
         * @param rightList 右侧期权列表
         */
        void registerPush(List<Option> leftList, List<Option> rightList);
    }

}
