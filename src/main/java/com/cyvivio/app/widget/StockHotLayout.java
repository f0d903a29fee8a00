/*
 * Lays out a list of HotStock entries as a grid of rows, with COLUMNS MarketHotItem cells in each
 * row, and reuses row views between updates. updateView removes surplus rows from the end and
 * builds any missing rows. It then binds each cell to its entry or hides it, and wires taps to the
 * selection listener with the entry and its list index.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cyvivio.app.entity.HotStock;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.util.UIUtils;

import java.util.List;

/**
 * 热门板块网格：每行 COLUMNS 个 MarketHotItem，行数随数据增减，点击回调该板块与序号。
 */
public class StockHotLayout extends LinearLayout {
    static final int COLUMNS = 3;

    private OnItemSelectedListener<HotStock> mOnItemSelectedListener;

    public StockHotLayout(Context context) {
        this(context, null);
    }

    public StockHotLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = UIUtils.dp2px(context, 5);
        setPadding(padding, padding, padding, padding);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<HotStock> listener) {
        mOnItemSelectedListener = listener;
    }

    public void updateView(List<HotStock> list) {
        int size = list == null ? 0 : list.size();
        // Rounds up: 7 entries give (7 + 2) / 3 = 3 rows, and the last row holds index 6 plus two
        // hidden cells; an empty or null list gives 0 rows and clears the grid.
        int rows = (size + COLUMNS - 1) / COLUMNS;
        while (getChildCount() > rows) {
            removeViewAt(getChildCount() - 1);
        }
        int gap = UIUtils.dp2px(getContext(), 5);
        for (int r = 0; r < rows; r++) {
            LinearLayout row;
            if (r < getChildCount()) {
                // Every child is assumed to be a row built below, so no other view may be added to
                // this layout.
                row = (LinearLayout) getChildAt(r);
            } else {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                for (int c = 0; c < COLUMNS; c++) {
                    LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
                    // Each cell gets the gap on all four sides, so neighbouring cells sit two gaps
                    // apart.
                    lp.setMargins(gap, gap, gap, gap);
                    row.addView(new MarketHotItem(getContext()), lp);
                }
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            for (int c = 0; c < COLUMNS; c++) {
                final int index = r * COLUMNS + c;
                MarketHotItem item = (MarketHotItem) row.getChildAt(c);
                if (index < size) {
                    final HotStock stock = list.get(index);
                    item.setVisibility(VISIBLE);
                    item.updateView(stock);
                    item.setOnClickListener(v -> {
                        if (mOnItemSelectedListener != null) {
                            mOnItemSelectedListener.onItemSelected(v, stock, index);
                        }
                    });
                } else {
                    // INVISIBLE keeps the cell's width so the visible cells in the row do not
                    // widen, and clearing the listener stops a hidden cell from reporting an old
                    // entry.
                    item.setVisibility(INVISIBLE);
                    item.setOnClickListener(null);
                }
            }
        }
    }
}
