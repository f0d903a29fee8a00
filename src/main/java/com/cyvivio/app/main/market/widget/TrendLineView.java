/*
 * setDataList parses the price strings and stores them with the range and point count, then
 * requests a redraw. onDraw maps each price to a point and draws a stroked line with a
 * gradient-filled area beneath it. Both methods synchronize on the view, so a call from another
 * thread cannot change the prices during a draw, and postInvalidate lets that call come from any
 * thread. The colour from setLineFillColor is used for both the line and the fill.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.velvono.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A small intraday line: the prices of the day drawn from left to right over the points of a
 * whole session, between the lowest and highest price, with the area below filled by a fading
 * shade of the line's colour.
 */
public class TrendLineView extends View {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Float> mPrices = new ArrayList<>();
    private float mMax;
    private float mMin;
    private int mCount;
    private int mColor = Color.GRAY;

    public TrendLineView(Context context) {
        this(context, null);
    }

    public TrendLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrendLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2f);
        mFillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * @param prices the prices so far, as text
     * @param max    top of the range
     * @param min    bottom of the range
     * @param count  the points across the width (a whole session)
     */
    public synchronized void setDataList(List<String> prices, float max, float min, int count) {
        mPrices.clear();
        if (prices != null) {
            for (String price : prices) {
                mPrices.add((float) NumberUtils.toDouble(price));
            }
        }
        mMax = max;
        mMin = min;
        // There are never fewer points than prices, so 30 prices with a count of 10 are spread
        // over 30 points and stay inside the width.
        mCount = Math.max(count, mPrices.size());
        postInvalidate();
    }

    /**
     * @param isUp the day is up (or flat): kept for the callers that pass it; the colour tells it
     */
    public void setLineFillColor(int color, boolean isUp) {
        mColor = color;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = mPrices.size();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn without prices, or before the view has a size inside its padding.
        if (size == 0 || width <= 0 || height <= 0) {
            return;
        }
        float range = mMax - mMin;
        // The spacing between points: a width of 240px with 241 points gives a step of 1px, and a
        // single point gives a step of 0.
        float step = mCount > 1 ? width / (mCount - 1) : 0;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        Path line = new Path();
        for (int i = 0; i < size; i++) {
            // A flat range draws at mid-height; otherwise min maps to the bottom and max to the
            // top, so with min 10 and max 12 a price of 11 gives a ratio of 0.5.
            float ratio = range == 0 ? 0.5f : (mPrices.get(i) - mMin) / range;
            float x = left + i * step;
            float y = top + height - ratio * height;
            if (i == 0) line.moveTo(x, y);
            else line.lineTo(x, y);
        }
        Path fill = new Path(line);
        // The area closes down to the bottom under the last price, not at the full width, so the
        // fill stops where the data stops.
        fill.lineTo(left + (size - 1) * step, top + height);
        fill.lineTo(left, top + height);
        fill.close();
        int transparent = Color.argb(0, Color.red(mColor), Color.green(mColor), Color.blue(mColor));
        int shade = Color.argb(0x60, Color.red(mColor), Color.green(mColor), Color.blue(mColor));
        // A new gradient is made on each draw, running from the colour at 0x60 alpha at the top to
        // transparent at the bottom, so a colour change shows on the next draw.
        mFillPaint.setShader(new LinearGradient(0, top, 0, top + height, shade, transparent, Shader.TileMode.CLAMP));
        canvas.drawPath(fill, mFillPaint);
        mLinePaint.setColor(mColor);
        // The line is drawn last so it sits on top of the fill.
        canvas.drawPath(line, mLinePaint);
    }
}
