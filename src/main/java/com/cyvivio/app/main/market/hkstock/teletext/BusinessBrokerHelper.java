/*
 * Builds and refreshes a two-sided broker queue display: buy and sell brokers are grouped by price
 * level, turned into text cells, and stacked in vertical columns inside horizontal scroll
 * containers. initLayout must run before initData, and initData before requestBrokerData. initData
 * creates the presenter, whose callback posts each broker set to the UI thread through the
 * proportion view, while updateBrokerPush applies pushed data directly. Cells are cached per level
 * in two sparse arrays, so levels missing or empty in a new set keep their previous cells. Tapping
 * any cell flips a shared flag that switches every broker cell between name and code.
 */
package com.cyvivio.app.main.market.hkstock.teletext;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.presenter.QuotationContract;
import com.cyvivio.app.main.market.presenter.TeletextPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Broker;
import com.cyvivio.app.main.market.quotation.entity.BrokerList;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.util.IUpdateBrokerPushView;
import com.cyvivio.app.main.market.widget.ProportionLayout;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.ThemeUtil;
import com.velvono.util.AvoidDoubleClickListener;

import java.util.ArrayList;
import java.util.List;

public class BusinessBrokerHelper implements IUpdateBrokerPushView {
    private TeletextPresenter mPresenter;
    /**
     * When true, broker cells show the code instead of the name; it is read both when cells are
     * built and when existing cells are relabelled.
     */
    private boolean isCodeShown = false;
    private ProportionLayout mProportionBroker;
    private LinearLayout mBuyBrokerLayout, mSellBrokerLayout;
    /**
     * Maps a price level to its cells, brokers first and the level marker last; an entry is
     * replaced only when its level arrives with brokers.
     */
    private SparseArray<List<View>> mBuyLevelMap;
    private SparseArray<List<View>> mSellLevelMap;
    /**
     * Fallback column height used by appendView when getMaxRow yields 0, which an override can do;
     * the base formula gives at least 1 for any non-empty list.
     */
    private static final int MAX_ROW = 5;
    private final Context mContext;
    /**
     * When true, initLayout turns on scrollbar fading for both scroll containers.
     */
    private final boolean isHideScrollBar;

    public BusinessBrokerHelper(Context context, boolean isHideScrollBar) {
        mContext = context;
        this.isHideScrollBar = isHideScrollBar;
    }

    public BusinessBrokerHelper(Context context) {
        this(context, false);
    }

    /**
     * Splits the cells into two columns by rounding half the count up: 7 cells give 3 + 1 = 4
     * rows, so the columns hold 4 and 3; 0 cells give 0.
     */
    protected int getMaxRow(int itemCount) {
        int maxRow = itemCount / 2;
        if (itemCount % 2 > 0) {
            maxRow += 1;
        }
        return maxRow;
    }

    public int getLayoutResource() {
        return R.layout.activity_market_teletext_bottom;
    }

    /**
     * Expects a view inflated from getLayoutResource; the two scroll containers are only
     * dereferenced when isHideScrollBar is set.
     */
    public void initLayout(View layout) {
        mProportionBroker = layout.findViewById(R.id.proportion_broker);
        mBuyBrokerLayout = layout.findViewById(R.id.buy_broker_container_id);
        mSellBrokerLayout = layout.findViewById(R.id.sell_broker_container_id);
        HorizontalScrollView buyBrokerContainerParent = layout.findViewById(R.id.buy_broker_container_parent_id);
        HorizontalScrollView sellBrokerContainerParent = layout.findViewById(R.id.sell_broker_container_parent_id);
        if (isHideScrollBar) {
            buyBrokerContainerParent.setScrollbarFadingEnabled(true);
            sellBrokerContainerParent.setScrollbarFadingEnabled(true);
        }
        setProportion(mProportionBroker);
    }

    private void setProportion(ProportionLayout proportionLayout) {
        // Colors are resolved from theme attributes in buy, other, sell order to match the 50/0/50
        // split below.
        final int[] colors = BUtils.getColorsByAttr(mContext, new int[]{
                R.attr.market_stock_detail_teletext_broker_buy,
                R.attr.market_stock_detail_teletext_broker_other,
                R.attr.market_stock_detail_teletext_broker_sell,
        });
        proportionLayout.setProportion(50, 0, 50);
        proportionLayout.setLeftRightViewEnable(false);
        proportionLayout.setRoundRect(false);
        proportionLayout.setColors(colors[0], colors[1], colors[2]);
    }

    public void initData() {
        // mProportionBroker is assigned in initLayout, so calling this first throws; these
        // settings repeat setProportion and also turn off text drawables.
        mProportionBroker.setTextViewDrawableDisable();
        mProportionBroker.setLeftRightViewEnable(false);
        mProportionBroker.setRoundRect(false);
        // The broker callback goes through createBrokerDataList, which moves the update onto the
        // UI thread.
        mPresenter = new TeletextPresenter(new QuotationContract.SimpleTeletextView() {
            @Override
            public void onUpdateBrokerDataList(BrokerSet brokerSet) {
                createBrokerDataList(brokerSet);
            }
        });
        // Both level maps must exist before any update, requested or pushed, is applied.
        mBuyLevelMap = new SparseArray<>(10);
        mSellLevelMap = new SparseArray<>(10);
    }

    /**
     * Does nothing until initData has created the presenter; the request carries the language code
     * from ThemeUtil.
     */
    public void requestBrokerData(SimpleStock simpleStock) {
        if (mPresenter != null) {
            int languageForRequest = ThemeUtil.getLanguageForRequest(mContext);
            mPresenter.requestBrokerList(simpleStock, languageForRequest);
        }
    }

    protected LinearLayout createColumnLayout() {
        LinearLayout buyBrokerLayout = new LinearLayout(mContext);
        buyBrokerLayout.setOrientation(LinearLayout.VERTICAL);
        // Every column is as wide as one cell, a quarter of the screen width, and wraps its height
        // to its cells.
        buyBrokerLayout.setLayoutParams(new ViewGroup.LayoutParams(getItemWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        return buyBrokerLayout;
    }

    /**
     * Builds a fixed-size single-line cell with 1dp top and bottom margins, cutting long text with
     * an ellipsis at the end.
     */
    protected TextView createItemView(int itemWidth, int itemHeight) {
        TextView itemTextView = new TextView(mContext);
        LinearLayout.LayoutParams brokerItemLayoutParams = new LinearLayout.LayoutParams(itemWidth
                , itemHeight);
        brokerItemLayoutParams.topMargin = BUtils.dp2px(1);
        brokerItemLayoutParams.bottomMargin = BUtils.dp2px(1);
        itemTextView.setLayoutParams(brokerItemLayoutParams);
        itemTextView.setTextColor(BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_text));
        itemTextView.setTextSize(14);
        itemTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        itemTextView.setSingleLine(true);
        itemTextView.setEllipsize(TextUtils.TruncateAt.END);
        return itemTextView;
    }

    private void createBrokerDataList(BrokerSet brokerSet) {
        // Posting through a view queues the rebuild on the UI thread, since views may only be
        // changed there.
        mProportionBroker.post(() -> createAndAppendBrokerDataList(brokerSet));
    }

    private void createAndAppendBrokerDataList(BrokerSet brokerSet) {
        // Both maps are updated before either container is refilled, so appendView lays out the
        // merged per-level state.
        createBrokerItemView(brokerSet.buyList, mBuyLevelMap, true);
        createBrokerItemView(brokerSet.sellList, mSellLevelMap, false);
        appendView(mBuyBrokerLayout, mBuyLevelMap);
        appendView(mSellBrokerLayout, mSellLevelMap);
    }

    private void createBrokerItemView(List<BrokerList> brokerListList,
                                      SparseArray<List<View>> brokerLevelMap,
                                      boolean isBuy) {
        // An absent or empty side leaves its cached cells as they were; appendView still lays them
        // out again.
        if (brokerListList == null || brokerListList.size() == 0) return;
        for (BrokerList data : brokerListList) {
            List<Broker> brokerList = data.list;
            final int brokerLevel = data.level;
            // A level seen for the first time gets an empty list even if it has no brokers, so it
            // adds no cells.
            List<View> views = brokerLevelMap.get(brokerLevel);
            if (views == null) {
                views = new ArrayList<>();
                brokerLevelMap.put(brokerLevel, views);
            }
            // Skipping before the clear means a level sent without brokers keeps its old cells.
            if (brokerList == null || brokerList.size() <= 0) continue;
            //清除已存在的View
            views.clear();
            final int count = brokerList.size();
            for (int i = 0; i < count; i++) {
                views.add(createItemView(brokerList.get(i), isBuy));
            }
            // The marker follows the level's brokers: level 2 with brokers A and B on the buy side
            // yields A, B, then a cell reading "-2s".
            views.add(createItemView(brokerLevel, isBuy));
        }
    }

    private void appendView(LinearLayout parentLayout, SparseArray<List<View>> brokerLevelMap) {
        // Only the columns are removed here; the cached cells still belong to those old columns
        // until getVisibleView detaches them.
        parentLayout.removeAllViews();
        LinearLayout brokerLayout = null;
        List<View> views = getVisibleView(brokerLevelMap);
        final int childCount = views.size();
        for (int i = 0; i < childCount; i++) {
            // Column height depends on the total count, and a new column starts whenever i is a
            // multiple of it: 7 cells with height 4 start columns at 0 and 4.
            int maxRow = getMaxRow(childCount);
            if (maxRow == 0) maxRow = MAX_ROW;
            if (i % maxRow == 0) {
                brokerLayout = createColumnLayout();
                parentLayout.addView(brokerLayout);
            }
            if (brokerLayout != null) {
                brokerLayout.addView(views.get(i));
            }
        }
    }

    /**
     * 获取可显示的View控件
     *
     * @param levelMap 有序映射表
     * @return 全量可显示view数组
     */
    private List<View> getVisibleView(SparseArray<List<View>> levelMap) {
        final int[] keys = BUtils.keys(levelMap);
        List<View> result = new ArrayList<>();
        // Cells are gathered level by level in the key order from BUtils.keys.
        for (int key : keys) {
            List<View> views = levelMap.get(key);
            if (views != null) {
                for (View view : views) {
                    // A cached cell still sitting in an old column must be detached, or addView in
                    // appendView throws because the child already has a parent.
                    if (view.getParent() != null) {
                        //到了这一步，表示view是早前添加的，需要移除，
                        //否则View会添加失败
                        ViewGroup viewGroup = (ViewGroup) view.getParent();
                        viewGroup.removeView(view);
                    }
                    // A cell built from a null broker entry gets a null tag and is left out here
                    // after being detached.
                    if (view.getTag() != null) {
                        //表明是可显示的View
                        result.add(view);
                    }
                }
            }
        }
        return result;
    }

    protected int getItemWidth() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Four cells fit across the screen: a width of 1080 px gives 270 px cells.
        return dm.widthPixels / 4;
    }

    protected int getItemHeight() {
        return BUtils.dp2px(25);
    }

    /**
     * Accepts either a Broker, labelled by name or code, or an Integer level, labelled as a signed
     * marker in buy or sell colors; the object becomes the tag that getVisibleView and
     * handlerItemView read.
     */
    protected View createItemView(Object brokerList, boolean isBuy) {
        final int itemWidth = getItemWidth();
        final int itemHeight = getItemHeight();
        TextView itemView = createItemView(itemWidth, itemHeight);
        if (brokerList instanceof Broker) {
            Broker broker = (Broker) brokerList;
            // The name is used unless the code flag is set or the name is empty, in which case the
            // code is shown.
            String text = isCodeShown ? String.valueOf(broker.code)
                    : !TextUtils.isEmpty(broker.name) ? broker.name : String.valueOf(broker.code);
            itemView.setText(text);
            itemView.setBackgroundColor(BUtils.getColorByAttr(mContext,
                    R.attr.market_stock_detail_teletext_broker_text_none));
        } else if (brokerList instanceof Integer) {
            Integer level = (Integer) brokerList;
            if (isBuy) {
                // Level 3 reads "-3s" on the buy side and "+3s" on the sell side.
                itemView.setText("-" + level + "s");
                itemView.setTextColor(BUtils.getColorByAttr(mContext,
                        R.attr.market_stock_detail_teletext_broker_buy));
                itemView.setBackgroundColor(BUtils.getColorByAttr(mContext,
                        R.attr.market_stock_detail_teletext_broker_buy_bg));
            } else {
                itemView.setText("+" + level + "s");
                itemView.setTextColor(BUtils.getColorByAttr(mContext,
                        R.attr.market_stock_detail_teletext_broker_sell));
                itemView.setBackgroundColor(BUtils.getColorByAttr(mContext,
                        R.attr.market_stock_detail_teletext_broker_sell_bg));
            }
        }
        itemView.setTag(brokerList);
        // Every cell, level markers included, toggles the name and code display for all broker
        // cells.
        itemView.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                changeBrokerCodeName();
            }
        });
        return itemView;
    }

    /**
     * Relabels the cells already shown rather than rebuilding them; cells built later read the
     * flag in createItemView.
     */
    private void changeBrokerCodeName() {
        isCodeShown = !isCodeShown;
        changeBrokerCodeName(mBuyBrokerLayout);
        changeBrokerCodeName(mSellBrokerLayout);
    }

    private void changeBrokerCodeName(LinearLayout containerLayout) {
        final int count = containerLayout.getChildCount();
        LinearLayout brokerLayout;
        for (int i = 0; i < count; i++) {
            // The cast holds because appendView only adds columns from createColumnLayout to the
            // containers.
            brokerLayout = (LinearLayout) containerLayout.getChildAt(i);
            final int rowCount = brokerLayout.getChildCount();
            for (int j = 0; j < rowCount; j++) {
                handlerItemView(brokerLayout, j);
            }
        }
    }

    protected void handlerItemView(LinearLayout brokerLayout, int j) {
        View itemView = brokerLayout.getChildAt(j);
        if (itemView instanceof TextView) {
            TextView textView = (TextView) itemView;
            Object o = textView.getTag();
            // Level markers carry Integer tags and are skipped, so their text never changes.
            if (o instanceof Broker) {
                Broker broker = (Broker) o;
                String text = isCodeShown ? String.valueOf(broker.code)
                        : TextUtils.isEmpty(broker.name) ?
                        String.valueOf(broker.code) : broker.name;
                textView.setText(text);
            }
        }
    }

    @Override
    public void updateBrokerPush(BrokerSet data) {
        // Unlike presenter results, pushed data is applied on the caller's thread without posting.
        createAndAppendBrokerDataList(data);
    }
}
