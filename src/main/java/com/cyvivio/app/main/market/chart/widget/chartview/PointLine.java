/*
 * Draws a series of string values as solid dots, one per visible slot, using the window,
 * coordinate mapping and paint inherited from BrokenLine; the constructor's FILL style makes the
 * dots solid.
 */
package com.cyvivio.app.main.market.chart.widget.chartview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;

import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.velvono.util.NumberUtils;

public class PointLine extends BrokenLine {
    public PointLine() {
        linePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            if (!isShow) {
                return;
            }
            checkParameter();
            pointWidth = getNewCoordinateWidth() / showPointNums;
            int dataSize = dataList.size();
            // A strokeWidth of -1 means none was set, so the width follows the slot width.
            if (strokeWidth != -1) {
                linePaint.setStrokeWidth(strokeWidth);
            } else {
                linePaint.setStrokeWidth(ChartUtils.getStrokeWidthScale(pointWidth));
            }

            for (int i = 0; i < showPointNums && i < dataSize; i++) {
                int index = drawPointIndex + i;
                if (index < dataSize) {
                    String data = dataList.get(index);
                    // Empty entries and the literal text "null" mark gaps and get no dot.
                    if (TextUtils.isEmpty(data) || TextUtils.equals(dataList.get(index), "null")) {
                        continue;
                    }

                    float value = NumberUtils.toFloat(data);
                    PointF pointF = getCoordinatePoint(index, i);
                    // Points at (0,0) and zero values are both skipped, so a value of 0 never
                    // shows.
                    if (pointF.x != 0 || pointF.y != 0) {
                        if (value != 0) {
                            canvas.drawCircle(pointF.x, pointF.y, getRadius(), linePaint);
                        }
                    }
                }
            }
            notifyCoordinateChange(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The radius is a third of the slot width, so each dot spans two thirds of its slot: 12 px
     * slots give a 4 px radius and 8 px dots.
     */
    private float getRadius() {
        return pointWidth / 3f;
    }

}
