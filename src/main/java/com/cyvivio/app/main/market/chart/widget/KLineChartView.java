/*
 * Draws up to the last MAX_SHOW daily candles from setKLineData and writes 榜 above each candle
 * whose record is non-empty. setKLineData copies the tail into mList and invalidates. onDraw
 * scales all candles to one price range taken from the shown highs and lows. It leaves a band of
 * 1.5 text heights above and below for the labels.
 */
package com.cyvivio.app.main.market.chart.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.main.market.chart.entity.KLineBean;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单日K线图（龙虎榜详情）：画最近的K线，并在有交易记录（上榜）的K线上方标注“榜”。
 */
public class KLineChartView extends View {
    /**
     * The width is always split into 60 slots, so 20 candles fill only the left third.
     */
    private static final int MAX_SHOW = 60;

    private final List<KLineBean> mList = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mUpColor;
    private final int mDownColor;

    public KLineChartView(Context context) {
        this(context, null);
    }

    public KLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUpColor = ChartUtils.getColorByAttr(context, R.attr.up_color);
        mDownColor = ChartUtils.getColorByAttr(context, R.attr.down_color);
        mTextPaint.setTextSize(ChartUtils.sp2px(10));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setKLineData(List<KLineBean> list) {
        mList.clear();
        if (list != null) {
            // Keeps the tail: 100 beans give subList(40, 100). A null list clears the chart.
            mList.addAll(list.subList(Math.max(0, list.size() - MAX_SHOW), list.size()));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int size = mList.size();
        // Nothing is drawn before layout or without data.
        if (size == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float textHeight = mTextPaint.getTextSize() * 1.5f;
        float top = getPaddingTop() + textHeight;
        float height = getHeight() - getPaddingBottom() - top - textHeight;
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        for (KLineBean bean : mList) {
            max = Math.max(max, bean.high);
            min = Math.min(min, bean.low);
        }
        // A flat series, where max equals min, uses range 1, so every y lands at top instead of
        // dividing by zero.
        float range = max > min ? max - min : 1f;
        float itemWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) MAX_SHOW;
        for (int i = 0; i < size; i++) {
            KLineBean bean = mList.get(i);
            float center = getPaddingLeft() + itemWidth * (i + 0.5f);
            // Higher prices sit higher. With max 12, min 10 and height 200, a price of 11 lands at
            // top + 100.
            float yHigh = top + (max - bean.high) / range * height;
            float yLow = top + (max - bean.low) / range * height;
            float yOpen = top + (max - bean.open) / range * height;
            float yClose = top + (max - bean.close) / range * height;
            boolean up = bean.close >= bean.open;
            mPaint.setColor(up ? mUpColor : mDownColor);
            mPaint.setStrokeWidth(1f);
            canvas.drawLine(center, yHigh, center, yLow, mPaint);
            // Rising candles (close at or above open) are hollow; falling ones are filled.
            mPaint.setStyle(up ? Paint.Style.STROKE : Paint.Style.FILL);
            float half = itemWidth * 0.35f;
            // The body is at least 1 px tall, so a candle whose open equals its close still shows
            // a line.
            canvas.drawRect(center - half, Math.min(yOpen, yClose), center + half,
                    Math.max(Math.max(yOpen, yClose), Math.min(yOpen, yClose) + 1), mPaint);
            if (bean.record != null && !bean.record.isEmpty()) {
                mTextPaint.setColor(mUpColor);
                // The label sits just above the high, inside the top text band.
                canvas.drawText("榜", center, yHigh - mTextPaint.getTextSize() * 0.3f, mTextPaint);
            }
        }
    }
}
