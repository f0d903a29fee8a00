/*
 * Draws a bitmap marker, and optionally a ring, at each visible point whose string value parses to
 * a positive number. It reuses TextLine's data list, window fields and point mapping. Each icon is
 * centred on its point and moved vertically so it stays inside the chart's height.
 */
package com.cyvivio.app.main.market.chart.widget.chartview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;

import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.velvono.util.NumberUtils;

import java.util.List;

/**
 * 小图标的线
 */

public class IconLine extends TextLine {

    private boolean isDrawUp = false;

    private Bitmap bitmap;
    // 是否需要画红圈
    private boolean needDrawCircle = false;
    // 画圆颜色
    private int circleColor = Color.RED;

    @Override
    public void draw(Canvas canvas) {
        try {
            if (isShow) {
                checkParameter();
                pointWidth = getNewCoordinateWidth() / showPointNums;
                List<String> dataList = getDataList();
                final int size = dataList.size();
                // The loop covers up to showPointNums slots; the index < size check below ends it
                // when the window runs past the data.
                for (int i = 0; i < showPointNums && i < size; i++) {
                    final int index = drawPointIndex + i;
                    // Empty strings and the literal text "null" mark points with no icon.
                    if (index < size && !TextUtils.isEmpty(dataList.get(index)) && !TextUtils.equals(dataList.get(index), "null")) {
                        final PointF coordinatePoint = getCoordinatePoint(index, i);
                        // A point mapped to exactly (0,0) is skipped.
                        if (coordinatePoint.x == 0 && coordinatePoint.y == 0) {
                            continue;
                        }
                        if (NumberUtils.toDouble(dataList.get(index)) > 0) {
                            // The paint is reset on each marker because the ring below leaves it
                            // in stroke style with a thicker width and a different colour.
                            textPaint.setStrokeWidth(1);
                            textPaint.setStyle(Paint.Style.FILL);
                            textPaint.setColor(Color.GRAY);
                            if (null != bitmap) {
                                int height = bitmap.getHeight();
                                int unitHeight = height / 2;

                                final float left = (coordinatePoint.x) - (bitmap.getWidth() / 2.0f);
                                // Vertical clamping: with a 40px bitmap, a point at y 10 would
                                // give top -10, so it is raised to 0. Near the bottom, top becomes
                                // coordinateHeight - 40.
                                float top = (coordinatePoint.y) - unitHeight;
                                if (top < 0) {
                                    top = 0;
                                }
                                if (top + height > coordinateHeight) {
                                    top = coordinateHeight - height;
                                }
                                canvas.drawBitmap(bitmap, left, top, textPaint);
                            }

                            // The ring has a 20dp radius and a 3dp stroke, centred on the point
                            // and drawn over the icon.
                            if (needDrawCircle) {
                                textPaint.setColor(circleColor);
                                textPaint.setStyle(Paint.Style.STROKE);
                                textPaint.setStrokeWidth(ChartUtils.dp2px(3));
                                canvas.drawCircle(coordinatePoint.x, coordinatePoint.y, ChartUtils.dp2px(20), textPaint);
                            }
                        }
                    }
                }
                notifyCoordinateChange(canvas);
            }
        } catch (Exception e) {
           // An exception ends this frame's drawing and prints its stack trace instead of
           // propagating.
           e.printStackTrace();
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setDrawUp(boolean drawUp) {
        isDrawUp = drawUp;
    }

    public void setNeedDrawCircle(boolean needDrawCircle) {
        this.needDrawCircle = needDrawCircle;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }
}
