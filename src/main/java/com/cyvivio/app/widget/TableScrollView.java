/*
 * Draws a table whose first column sits outside a HorizontalScrollView and whose other columns sit
 * inside it, so only those columns scroll sideways. fillContentsVertical clears both parts and
 * rebuilds every cell through createCell. The row count always comes from titles, and each row's
 * colours depend on whether it is row 0 or its title is marked. Colour setters only store values
 * for the next fill, except that setColors also paints the table background at once.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvono.util.UIUtils;

import java.util.List;

/**
 * 表格：第一列（标题）固定，其余各列可横向滑动。
 * fillContentsVertical 把 titles 排成第一列，contents 的每一项排成其后的一列；
 * 第一行、第一列、左上角与标记行（marked 为 1）各有自己的颜色。
 */
public class TableScrollView extends LinearLayout {

    /** 表格中的一格：文字、附加文字与标记 */
    public static class ItemData {
        public final String value;
        public final String from;
        public final int marked;

        private ItemData(String value, String from, int marked) {
            this.value = value;
            this.from = from;
            this.marked = marked;
        }

        public static ItemData create(String value, int marked) {
            return new ItemData(value, "", marked);
        }

        public static ItemData create(String value, String from, int marked) {
            return new ItemData(value, from, marked);
        }

        /** 以文字判断相同 */
        @Override
        public boolean equals(Object o) {
            // Only value is compared, so create("1.2", "A", 0) equals create("1.2", 1); from and
            // marked are ignored, and hashCode follows the same rule.
            return o instanceof ItemData && TextUtils.equals(value, ((ItemData) o).value);
        }

        @Override
        public int hashCode() {
            return value == null ? 0 : value.hashCode();
        }
    }

    private final LinearLayout mFirstColumn;
    private final LinearLayout mColumns;
    private int mItemBg = Color.WHITE, mItemText = Color.DKGRAY;
    private int mFirstItemBg = Color.LTGRAY, mFirstItemText = Color.BLACK;
    private int mFirstRowBg = Color.LTGRAY, mFirstRowText = Color.BLACK;
    private int mFirstColBg = Color.WHITE, mFirstColText = Color.BLACK;
    private int mHighlightBg = Color.YELLOW, mHighlightText = Color.BLACK;

    public TableScrollView(Context context) {
        this(context, null);
    }

    public TableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mFirstColumn = new LinearLayout(context);
        mFirstColumn.setOrientation(VERTICAL);
        addView(mFirstColumn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        mColumns = new LinearLayout(context);
        mColumns.setOrientation(HORIZONTAL);
        scrollView.addView(mColumns);
        // Zero width with weight 1 gives the scroll view all the space left after the first
        // column.
        addView(scrollView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setColors(int tableBg, int itemBg, int itemText) {
        setBackgroundColor(tableBg);
        mItemBg = itemBg;
        mItemText = itemText;
    }

    public void setFirstItemTextColor(int bg, int text) {
        mFirstItemBg = bg;
        mFirstItemText = text;
    }

    public void setFirstRowBackground(int bg, int text) {
        mFirstRowBg = bg;
        mFirstRowText = text;
    }

    public void setFirstColumnTextColor(int bg, int text) {
        mFirstColBg = bg;
        mFirstColText = text;
    }

    public void setHighlightColor(int bg, int text) {
        mHighlightBg = bg;
        mHighlightText = text;
    }

    /** titles 为第一列，contents 中每项为其后的一列（与 titles 逐行对应） */
    public void fillContentsVertical(List<ItemData> titles, List<List<ItemData>> contents) {
        mFirstColumn.removeAllViews();
        mColumns.removeAllViews();
        // Null titles leave the table empty, since rows are counted from titles.
        if (titles == null) {
            return;
        }
        for (int row = 0; row < titles.size(); row++) {
            ItemData title = titles.get(row);
            boolean highlight = title.marked == 1;
            // Row 0 takes precedence over marking; titles marked 0, 1, 0 give the corner colour on
            // row 0, the highlight on row 1 and the first-column colour on row 2.
            int bg = row == 0 ? mFirstItemBg : highlight ? mHighlightBg : mFirstColBg;
            int text = row == 0 ? mFirstItemText : highlight ? mHighlightText : mFirstColText;
            mFirstColumn.addView(createCell(title, bg, text, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        if (contents == null) {
            return;
        }
        for (List<ItemData> column : contents) {
            LinearLayout col = new LinearLayout(getContext());
            col.setOrientation(VERTICAL);
            for (int row = 0; row < titles.size(); row++) {
                // A null column, or one shorter than titles, is padded with "--" cells, and cells
                // past the last title are dropped.
                ItemData item = column != null && row < column.size() ? column.get(row) : ItemData.create("--", 0);
                // The highlight follows the title's mark for that row, not the cell's own marked
                // value, so a whole row lights up together.
                boolean highlight = titles.get(row).marked == 1;
                int bg = row == 0 ? mFirstRowBg : highlight ? mHighlightBg : mItemBg;
                int text = row == 0 ? mFirstRowText : highlight ? mHighlightText : mItemText;
                col.addView(createCell(item, bg, text, Gravity.END | Gravity.CENTER_VERTICAL));
            }
            mColumns.addView(col);
        }
    }

    private TextView createCell(ItemData item, int bg, int textColor, int gravity) {
        Context context = getContext();
        TextView tv = new TextView(context);
        // A null value shows "--", and a non-empty from goes on a second line, which the two-line
        // limit still fits.
        String text = item.value == null ? "--" : item.value;
        if (!TextUtils.isEmpty(item.from)) {
            text = text + "\n" + item.from;
        }
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv.setTextColor(textColor);
        tv.setBackgroundColor(bg);
        tv.setGravity(gravity);
        tv.setMaxLines(2);
        int padding = UIUtils.dp2px(context, 8);
        tv.setPadding(padding, 0, padding, 0);
        tv.setMinWidth(UIUtils.dp2px(context, 90));
        // Every cell has the same fixed height, which keeps the rows of the fixed column level
        // with the rows of the scrolling columns; the minimum width stops narrow columns from
        // shrinking below 90 units.
        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.dp2px(context, 44)));
        return tv;
    }
}
