/*
 * Draws the single column of strike-price strings that sits between the call and put tables. It
 * uses the same row-height dimension as OptionTableView so rows line up, and its item width is the
 * dimension OptionTableView subtracts from the screen width. setNewData stores the average option
 * row before handing the strings to the base table. drawRow paints background, divider, average
 * line and selection, and drawItem adds an inset box behind the average option row's text.
 */
package com.cyvivio.app.main.market.hkstock.hkoption.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.cyvivio.R;
import com.cyvivio.app.widget.BivariateTableView;
import com.velvono.util.UIUtils;

import java.util.List;

/**
 * 带背景的条目是均价期权
 */
public class StrikePriceTableView extends BivariateTableView<String> {
    private int divideColor;
    private int selectedColor;
    private int divideHeight;
    /**
     * 均价期权线所在行position
     */
    private int avgOptionPosition;

    private int avgOptionLineColor, strikePriceBgColor, avgOptionColor;
    private int strokeWidth;
    /**
     * item的内边距，影响可以绘制的区域
     */
    private int padding;
    /**
     * 被选中的条目position
     */
    private int selectedPosition;

    public StrikePriceTableView(Context context) {
        super(context);
    }

    public StrikePriceTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrikePriceTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initChild(Context context) {
        // For example, at 3x density 5dp is 15 px, so a 120 x 100 px item gets a box from x+15 to
        // x+105 and from y+15 to y+85.
        padding = UIUtils.dp2px(mContext, 5);
        strokeWidth = UIUtils.dp2px(getContext(), 2);
        //水平方向的分割线的高度
        divideHeight =1;
        avgOptionColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_strike_price_item_bg);
        mDefaultTextColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_list_item_title);
        avgOptionLineColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_avg_option_divide);
        strikePriceBgColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_strike_price_layout_bg);
        selectedColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_list_item_selected);
        divideColor =  UIUtils.getColorByAttr(context, R.attr.market_hk_option_list_divide);
        selectedPosition = -1;
        avgOptionPosition = -1;
    }

    @Override
    protected void drawRow(Canvas canvas, int y, int row, int canvasWidth, Paint paint, String rowData) {
        // Every rectangle in this row extends 1dp beyond the width passed in.
        canvasWidth += UIUtils.dp2px(getContext(), 1);

        //背景
        paint.setColor(strikePriceBgColor);
        canvas.drawRect(0,
                y,
                canvasWidth,
                y + getItemHeight(),
                paint
                );

        //分割线
        paint.setColor(divideColor);
        canvas.drawRect(0,
                y + getItemHeight() - divideHeight,
                canvasWidth,
                y + getItemHeight(),
                paint
        );

        //均价期权分割线
        if(avgOptionPosition != -1 && row == avgOptionPosition) {
            // Same bottom band as OptionTableView's average line, so all tables mark the same row.
            paint.setColor(avgOptionLineColor);
            paint.setStrokeWidth(strokeWidth );
            canvas.drawRect(0,
                    y + getItemHeight() - strokeWidth,
                    canvasWidth,
                    y + getItemHeight(),
                    paint
            );
        }

        // Drawn last so the selection colour covers the background and lines.
        if(selectedPosition != -1 && selectedPosition == row) {
            paint.setColor(selectedColor);
            canvas.drawRect(0,
                    y,
                    canvasWidth,
                    y + getItemHeight(),
                    paint
            );
        }
    }

    @Override
    protected void drawItem(Canvas canvas, int x, int y, int row, int column, Paint paint, String rowData) {
        if(avgOptionPosition != -1 && row == avgOptionPosition) {
            // Uses mBackgroundPaint rather than the text paint, and draws before the text so the
            // strike price sits on top of the box.
            mBackgroundPaint.setColor(avgOptionColor);
            canvas.drawRect(x + padding, y + padding, x + getItemWidth() - padding, y + getItemHeight() - padding, mBackgroundPaint);
        }
        paint.setColor(mDefaultTextColor);
        checkTextWidth(rowData, paint);
        PointF pointF = calculateItemTextXY(rowData, x, y);
        canvas.drawText(rowData, pointF.x, pointF.y, paint);
    }

    @Override
    protected int calculateItemWidth() {
        return (int) UIUtils.getDimen(getContext(), R.dimen.hk_option_line_width);
    }

    @Override
    protected int calculateItemHeight() {
        return (int) UIUtils.getDimen(getContext(), R.dimen.hk_option_line_height);
    }

    public void setNewData(List<String> mStrikePrice, int avgOptionPosition) {
        // Stored before setData so drawing triggered by the new data already sees the row.
        this.avgOptionPosition = avgOptionPosition;
        setData(mStrikePrice, 1);
    }

    /**
     * 设置被选中的条目
     * @param position  被选中的条目的position
     */
    public void setSelectedPosition(int position) {
        // -1 clears the highlight; postInvalidate schedules a redraw and may be called from
        // threads other than the UI thread.
        selectedPosition = position;
        postInvalidate();
    }
}
