/*
 * Shows three quote cells side by side, each with a name, a price and a change line; the cells are
 * built once in the constructor and rebound on every update. bind fills a cell from a BaseStock
 * and picks one of three colour sets by the sign of the change. The sets are int arrays that the
 * setChangePct setters overwrite and that applyColors reads. A tap reports the cell's bound stock
 * and its position, 0 to 2.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivio.app.entity.BaseStock;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

import java.util.List;

/**
 * 一行三个指数：名称、最新价、涨跌（showChange 为 true 时另显示涨跌额）与涨跌幅。
 * 涨、跌、平各自的名称色、数值色与背景由 setChangePctRed/Down/Even 设置。
 */
public class StockIndexLayout extends LinearLayout {
    static final int ITEM_COUNT = 3;

    private final boolean mShowChange;
    /**
     * createItem uses this as an sp size, so it must be assigned before the constructor builds the
     * cells.
     */
    private final int mPriceTextSize;
    private final Item[] mItems = new Item[ITEM_COUNT];
    private OnItemSelectedListener<BaseStock> mOnItemSelectedListener;

    /**
     * Each set holds the name colour, then the value colour used for both price and change, then a
     * background resource where 0 means no background.
     */
    private final int[] mRed = {Color.DKGRAY, Color.RED, 0};
    private final int[] mDown = {Color.DKGRAY, Color.parseColor("#0EAE5E"), 0};
    private final int[] mEven = {Color.DKGRAY, Color.GRAY, 0};

    private static final class Item {
        LinearLayout root;
        TextView name;
        TextView price;
        TextView change;
        BaseStock stock;
    }

    public StockIndexLayout(Context context, boolean showChange, int priceTextSize) {
        super(context);
        mShowChange = showChange;
        mPriceTextSize = priceTextSize;
        setOrientation(HORIZONTAL);
        for (int i = 0; i < ITEM_COUNT; i++) {
            mItems[i] = createItem(context, i);
        }
    }

    private Item createItem(Context context, final int index) {
        Item item = new Item();
        item.root = new LinearLayout(context);
        item.root.setOrientation(VERTICAL);
        item.root.setGravity(Gravity.CENTER);
        int padding = UIUtils.dp2px(context, 6);
        item.root.setPadding(0, padding, 0, padding);
        item.name = new TextView(context);
        item.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        item.name.setSingleLine(true);
        item.name.setEllipsize(TextUtils.TruncateAt.END);
        item.price = new TextView(context);
        item.price.setTextSize(TypedValue.COMPLEX_UNIT_SP, mPriceTextSize);
        item.change = new TextView(context);
        item.change.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        item.root.addView(item.name);
        item.root.addView(item.price);
        item.root.addView(item.change);
        item.root.setOnClickListener(v -> {
            // A cell with no stock ignores taps, so empty slots never report a selection.
            if (mOnItemSelectedListener != null && item.stock != null) {
                mOnItemSelectedListener.onItemSelected(v, item.stock, index);
            }
        });
        addView(item.root, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return item;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<BaseStock> listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * The setters only store colours; cells already shown keep the old colours until the next
     * updateView.
     */
    public void setChangePctRed(int nameColor, int valueColor, int backgroundRes) {
        set(mRed, nameColor, valueColor, backgroundRes);
    }

    public void setChangePctDown(int nameColor, int valueColor, int backgroundRes) {
        set(mDown, nameColor, valueColor, backgroundRes);
    }

    public void setChangePctEven(int nameColor, int valueColor, int backgroundRes) {
        set(mEven, nameColor, valueColor, backgroundRes);
    }

    private static void set(int[] target, int nameColor, int valueColor, int backgroundRes) {
        target[0] = nameColor;
        target[1] = valueColor;
        target[2] = backgroundRes;
    }

    public void setFirstItemLayoutParams(int left, int top, int right, int bottom) {
        setMargins(0, left, top, right, bottom);
    }

    public void setSecondItemLayoutParams(int left, int top, int right, int bottom) {
        setMargins(1, left, top, right, bottom);
    }

    public void setThirdItemLayoutParams(int left, int top, int right, int bottom) {
        setMargins(2, left, top, right, bottom);
    }

    private void setMargins(int index, int left, int top, int right, int bottom) {
        // The cast holds because createItem adds each root with LinearLayout params; index is 0, 1
        // or 2, from the three public setters.
        LayoutParams lp = (LayoutParams) mItems[index].root.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        mItems[index].root.setLayoutParams(lp);
    }

    /** 显示前三个指数，不足时其余位置留空 */
    public void updateView(List<BaseStock> list) {
        for (int i = 0; i < ITEM_COUNT; i++) {
            // Binding null instead of skipping the cell also clears any stock left from the
            // previous update.
            bind(mItems[i], list != null && i < list.size() ? list.get(i) : null);
        }
    }

    /** 推送更新：只刷新数值 */
    public void updateViewPushing(List<BaseStock> list) {
        updateView(list);
    }

    private void bind(Item item, BaseStock stock) {
        // Stored first, even when null, so the tap handler always sees the stock now shown.
        item.stock = stock;
        if (stock == null) {
            item.name.setText("--");
            item.price.setText("--");
            item.change.setText("--");
            applyColors(item, mEven);
            return;
        }
        item.name.setText(TextUtils.isEmpty(stock.name) ? "--" : stock.name);
        // Either NaN check shows dashes for price and change while keeping the name, coloured as
        // unchanged.
        if (stock.isPriceNaN() || Double.isNaN(stock.price)) {
            item.price.setText("--");
            item.change.setText("--");
            applyColors(item, mEven);
            return;
        }
        double change = stock.getChange();
        item.price.setText(QuoteUtils.getPrice(stock.price, stock.dec));
        String pct = QuoteUtils.getPercentWithSign(stock.getChangePct(), 2);
        // With showChange set, the line is the change amount, two spaces, then the percent text,
        // both formatted by QuoteUtils; otherwise it is only the percent text.
        item.change.setText(mShowChange ? QuoteUtils.getPrice(change, stock.dec) + "  " + pct : pct);
        // A change of 0.35 picks mRed and -0.35 picks mDown, while 0 or NaN picks mEven, because
        // NaN fails both comparisons.
        applyColors(item, change > 0 ? mRed : change < 0 ? mDown : mEven);
    }

    private static void applyColors(Item item, int[] colors) {
        item.name.setTextColor(colors[0]);
        item.price.setTextColor(colors[1]);
        item.change.setTextColor(colors[1]);
        // Setting null for 0 also removes a background left by an earlier colour set when the cell
        // changes direction.
        if (colors[2] != 0) {
            item.root.setBackgroundResource(colors[2]);
        } else {
            item.root.setBackground(null);
        }
    }
}
