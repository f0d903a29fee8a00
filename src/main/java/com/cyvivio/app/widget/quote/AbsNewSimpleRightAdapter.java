/*
 * Draws each right-hand row as one QuoteRowTableView instead of one view per column.
 * createConvertView builds a row view as wide as the column count times the item width.
 * handleConvertView passes the row data as a one-item list, and the row view calls back into this
 * adapter through IDataProvider to draw. drawRow paints the background and, for rows that
 * isCopyPush reports, a translucent highlight once, then clears the mark so the next draw shows
 * the plain background.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.cyvivio.R;
import com.velvono.util.UIUtils;

import java.util.Collections;

/**
 * 右侧整行用一个 QuoteRowTableView 绘制的适配器：每列的文字与颜色由子类的 getData 给出。
 * 由推送刷新过的行（isCopyPush）绘制一次高亮底色后清除标记。
 */
public abstract class AbsNewSimpleRightAdapter<T> extends RightAdapter<T> implements QuoteRowTableView.IDataProvider<T> {
    /**
     * Semi-transparent, so the list background painted first still shows through the highlight.
     */
    private static final int PUSH_HIGHLIGHT = Color.argb(40, 255, 200, 0);

    public AbsNewSimpleRightAdapter(Context context, IConvert<T> iConvert) {
        super(context, iConvert);
    }

    /** 一行的视图 */
    public static class NewRightViewHold<E> extends ViewHold {
        public QuoteRowTableView<E> mRowView;
    }

    @Override
    protected ViewHold createViewHold() {
        return new NewRightViewHold<T>();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected View createConvertView(ViewHold viewHold, T t) {
        QuoteRowTableView<T> tableView = new QuoteRowTableView<>(mContext, this);
        tableView.setTextSize(getTextSizeSp());
        int width = getItemWidth() * getTitleList().size();
        // Example: 4 titles at 200px give an 800px row. With no titles the width is 0, and the row
        // falls back to -1 (match parent).
        tableView.setLayoutParams(new AbsListView.LayoutParams(width == 0 ? -1 : width, getItemHeight()));
        ((NewRightViewHold<T>) viewHold).mRowView = tableView;
        return tableView;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleConvertView(ViewHold viewHold, T t) {
        QuoteRowTableView<T> tableView = ((NewRightViewHold<T>) viewHold).mRowView;
        // Each row view always shows exactly one data row.
        tableView.setData(Collections.singletonList(t), getTitleList().size());
    }

    @Override
    protected View createConvertItemView(LayoutInflater inflater) {
        // No per-column item views are used here, because the row view draws all the cells itself.
        return null;
    }

    @Override
    protected boolean handleConvertItemView(View itemView, int location, T t, String labelColumn) {
        return true;
    }

    @Override
    public void drawRow(QuoteRowTableView<T> tableView, Canvas canvas, int y, int position, int dataX, Paint paint, T rowValue) {
        paint.setColor(UIUtils.getColorByAttr(mContext, R.attr.quote_list_item_bg));
        canvas.drawRect(0, y, tableView.getWidth(), y + getItemHeight(), paint);
        if (isCopyPush(rowValue)) {
            paint.setColor(PUSH_HIGHLIGHT);
            canvas.drawRect(0, y, tableView.getWidth(), y + getItemHeight(), paint);
            // The mark is cleared during drawing, so the highlight lasts only until that row is
            // drawn again.
            clearCopyPushState(rowValue);
        }
    }

    @Override
    public void drawCell(Canvas canvas, int x, int y, int position, int column, Paint paint, T rowValue) {
    }

    @Override
    public int getRowHeight() {
        return getItemHeight();
    }

    @Override
    public int getColItemWidth() {
        return getItemWidth();
    }

    /** 单元格文字大小（sp） */
    @Override
    public int getTextSizeSp() {
        return 15;
    }

    /** 该行是否由推送数据刷新过 */
    protected boolean isCopyPush(T t) {
        return false;
    }

    /** 清除推送刷新标记 */
    protected void clearCopyPushState(T t) {
    }
}
