/*
 * A table row view that hands sizing and drawing to an IDataProvider. setDataProvider stores the
 * provider and recomputes item height and width from it, using BivariateTableView's defaults when
 * it is null. drawRow lets the provider paint the row, or fills the row with the theme background.
 * drawItem lets the provider paint the cell, then draws the text from getData, splitting it into
 * lines on CRLF. ColCell carries one cell's text and colour.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cyvivio.R;
import com.cyvivio.app.widget.BivariateTableView;
import com.velvono.util.UIUtils;

/**
 * <p>
 *     自定义行情RowTable
 * </p>
 */
public class QuoteRowTableView<T> extends BivariateTableView<T> {

    protected IDataProvider<T> mProvider;

    public QuoteRowTableView(Context context, IDataProvider<T> provider) {
        super(context);
        // The provider is set after the super constructor so that the item sizes are recalculated
        // from it.
        setDataProvider(provider);
    }

    public QuoteRowTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDataProvider(null);
    }

    public QuoteRowTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDataProvider(null);
    }

    public void setDataProvider(IDataProvider<T> provider) {
        this.mProvider = provider;
        setItemHeight(calculateItemHeight());
        setItemWidth(calculateItemWidth());
    }

    /**
     * Overridden as a no-op so the base class's child initialisation does nothing here.
     */
    @Override
    protected void initChild(Context context) {
        // do nothing
    }

    @Override
    protected int calculateItemHeight() {
        if (mProvider != null) {
            return mProvider.getRowHeight();
        }
        return super.calculateItemHeight();
    }

    @Override
    protected int calculateItemWidth() {
        if (mProvider != null) {
            return mProvider.getColItemWidth();
        }
        return super.calculateItemWidth();
    }

    @Override
    protected void drawRow(Canvas canvas, int paddingLeft, int paddingRight, int scrollX,
                           Paint mPaint, T rowValue) {
        if (mProvider != null) {
            mProvider.drawRow(this, canvas, paddingLeft, paddingRight, scrollX, mPaint, rowValue);
        } else {
            // Without a provider the row is only filled with the quote_list_item_bg colour, and
            // drawItem draws nothing.
            canvas.drawColor(UIUtils.getColorByAttr(mContext, R.attr.quote_list_item_bg));
        }
    }

    @Override
    protected void drawItem(Canvas canvas, int paddingLeft, int paddingRight, int offsetX, int row, Paint mPaint, T rowValue) {
        if (mProvider != null) {
            mProvider.drawCell(canvas, paddingLeft, paddingRight, offsetX, row, mPaint, rowValue);

            ColCell cell = mProvider.getData(rowValue, row);
            // A null cell or empty data draws "--". A null cell also keeps the paint's previous
            // colour.
            String value = "--";
            if (cell != null) {
                if (!TextUtils.isEmpty(cell.data)) value = cell.data;
                mPaint.setColor(cell.color);
            }

            String[] textLines = value.split("\r\n");
            if (textLines.length > 1) {
                // 多行绘制
                float textHeight = UIUtils.getPaintHeight(mPaint);
                int lineCount = textLines.length;
                float halfHeight = textHeight / 2;
                float offset = 10; // 添加偏移
                float y = 0;

                for (int i = 0; i < lineCount; i++) {
                    String text = textLines[i];
                    PointF pointF = calculateItemTextXY(text, paddingLeft, paddingRight);
                    float x = pointF.x;
                    if (i == 0) {
                        y = pointF.y - halfHeight + offset;
                    } else {
                        y += textHeight;
                    }
                    // Each line is checked against the paint with checkTextWidth before it is
                    // drawn.
                    checkTextWidth(text, mPaint);
                    canvas.drawText(text, x, y, mPaint);
                }
            } else {
                // 一行绘制
                checkTextWidth(value, mPaint);
                PointF pointF = calculateItemTextXY(value, paddingLeft, paddingRight);
                canvas.drawText(value, pointF.x, pointF.y, mPaint);
            }
        }
    }

    /**
     * 行情数据接口
     */
    public interface IDataProvider<T> {
        void drawRow(QuoteRowTableView<T> tableView, Canvas canvas, int paddingLeft, int paddingRight,
                     int scrollX, Paint mPaint, T rowValue);

        void drawCell(Canvas canvas, int paddingLeft, int paddingRight, int offsetX, int row,
                      Paint mPaint, T rowValue);

        ColCell getData(T row, int col);

        int getRowHeight();
        int getColItemWidth();
        int getTextSizeSp();
    }

    /**
     * 单元格数据对象
     */
    public static class ColCell {
        public String data;
        public int color;
    }
}
