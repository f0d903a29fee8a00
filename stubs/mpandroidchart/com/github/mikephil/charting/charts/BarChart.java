// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
// bars from the zero line up (or down) to each value, with the values written at their ends and
// the x axis labels below (or above).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class BarChart extends Chart<BarData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Never drawn, and the left axis gets no labels either, unlike the library, which labels both
     * y axes by default.
     */
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    protected void drawData(Canvas canvas, BarData data) {
        BarDataSet set = data.getDataSet();
        List<BarEntry> entries = set.getEntries();
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0f, maxY = 0f;
        for (BarEntry e : entries) {
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        float range = maxY - minY == 0f ? 1f : maxY - minY;
        float top = maxY + (maxY > 0f ? range * axisLeft.getSpaceTop() / 100f : 0f);
        float bottom = minY - (minY < 0f ? range * axisLeft.getSpaceBottom() / 100f : 0f);

        float textHeight = textPaint.getFontSpacing();
        boolean labels = xAxis.isEnabled();
        boolean labelsBelow = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float areaTop = getPaddingTop() + textHeight + (labels && !labelsBelow ? textHeight : 0f);
        float areaBottom = getHeight() - getPaddingBottom() - textHeight - (labels && labelsBelow ? textHeight : 0f);
        float step = (right - left) / (maxX - minX + 1f);
        float yScale = (areaBottom - areaTop) / (top - bottom);
        float zeroY = areaBottom - (0f - bottom) * yScale;

        if (labels && xAxis.isDrawAxisLineEnabled()) {
            // Uses the label text colour, unlike the library, which has its own axis line colour.
            paint.setColor(xAxis.getTextColor());
            float y = labelsBelow ? areaBottom : areaTop;
            canvas.drawLine(left, y, right, y, paint);
        }
        if (axisLeft.isDrawZeroLineEnabled()) {
            paint.setColor(axisLeft.getZeroLineColor());
            canvas.drawLine(left, zeroY, right, zeroY, paint);
        }

        float halfBar = step * data.getBarWidth() / 2f;
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float cx = left + (e.getX() - minX + 0.5f) * step;
            float endY = zeroY - e.getY() * yScale * phaseY;
            paint.setColor(set.getColor(i));
            canvas.drawRect(cx - halfBar, Math.min(zeroY, endY), cx + halfBar, Math.max(zeroY, endY), paint);
            if (data.isDrawValuesEnabled()) {
                textPaint.setColor(data.getValueTextColor(i));
                float textY = e.getY() >= 0f ? endY - textPaint.descent() - 2f : endY - textPaint.ascent() + 2f;
                canvas.drawText(formatValue(e.getY()), cx, textY, textPaint);
            }
        }

        if (labels) {
            IAxisValueFormatter formatter = xAxis.getValueFormatter();
            float labelStep = Math.max(1f, xAxis.getGranularity());
            float y = labelsBelow ? getHeight() - getPaddingBottom() - textPaint.descent()
                    : getPaddingTop() - textPaint.ascent();
            textPaint.setColor(xAxis.getTextColor());
            paint.setColor(xAxis.getTextColor());
            for (float x = minX; x <= maxX; x += labelStep) {
                float cx = left + (x - minX + 0.5f) * step;
                if (xAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(cx, areaTop, cx, areaBottom, paint);
                }
                String label = formatter != null ? formatter.getFormattedValue(x, xAxis) : formatValue(x);
                canvas.drawText(label, cx, y, textPaint);
            }
        }
    }
}
