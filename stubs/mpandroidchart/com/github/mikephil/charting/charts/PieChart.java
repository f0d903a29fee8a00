// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
// a ring of slices, each at its share of the sum of the values, clockwise from the top, with a
// hole of holeRadius percent of the radius in holeColor.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends Chart<PieData> {

    private boolean usePercentValues;
    private float holeRadius = 50f;
    private int holeColor = Color.WHITE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Values are written as percentages of the sum. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /** This stand-in draws no centre text. */
    public void setDrawCenterText(boolean enabled) {
    }

    /** This stand-in does not turn with touches. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas, PieData data) {
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float sum = 0f;
        for (PieEntry e : entries) {
            sum += Math.abs(e.getValue());
        }
        if (sum == 0f) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float angle = -90f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getValue()) / sum * 360f * phaseY;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        // No transparent ring around the hole, unlike the library's default.
        float hole = radius * holeRadius / 100f;
        if (hole > 0f) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, hole, paint);
        }
        // Writes values only; the library also writes each entry's label on its slice by default.
        if (data.isDrawValuesEnabled()) {
            float textRadius = (radius + hole) / 2f;
            angle = -90f;
            for (int i = 0; i < entries.size(); i++) {
                float value = entries.get(i).getValue();
                float sweep = Math.abs(value) / sum * 360f * phaseY;
                double mid = Math.toRadians(angle + sweep / 2f);
                String text = usePercentValues ? formatValue(Math.abs(value) / sum * 100f) + " %" : formatValue(value);
                textPaint.setColor(data.getValueTextColor(i));
                canvas.drawText(text, cx + (float) (textRadius * Math.cos(mid)),
                        cy + (float) (textRadius * Math.sin(mid)) - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
                angle += sweep;
            }
        }
    }
}
