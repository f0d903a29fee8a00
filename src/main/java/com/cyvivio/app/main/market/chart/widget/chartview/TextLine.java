/*
 * Draws one fixed label string at each visible data point whose value parses as positive, with the
 * label's height set by where the value falls in the YMin..YMax range. The string values in
 * dataList are seen through a window that starts at drawPointIndex and spans showPointNums slots.
 * Drag and pinch gestures shift or resize that window through move and zoom, and then
 * calculateData recomputes YMax/YMin for the new window. draw sets pointWidth before
 * getCoordinatePoint uses it, so points are only valid inside a draw pass.
 */
package com.cyvivio.app.main.market.chart.widget.chartview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.widget.index.OnKlineAbHandicapChangeListener;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TextLine extends BaseViewContainer {

    /**
     * Index in dataList of the first visible point; move and zoom keep it at or above 0, but
     * setDrawPointIndex does not clamp it.
     */
    protected int drawPointIndex = 0;
    /**
     * Number of horizontal slots the drawable width is split into, whether or not data fills them
     * all.
     */
    protected int showPointNums = 2;
    /**
     * Finger spacing at the last applied zoom step, used as the baseline for the next pinch delta.
     */
    protected float distance = 0;
    private int minPointNums = 2;
    /**
     * Upper limit for zoomOut; setDefaultShowPointNumbers also resets the window size to this
     * value.
     */
    private int defaultShowPointNums = 0;
    /**
     * True from the second finger going down until ACTION_UP; drags are ignored while it is set.
     */
    private boolean isZooming = false;
    /**
     * Data index under the pinch centre, captured once when the second finger touches.
     */
    private int zoomPointIndex = 0;
    /**
     * The same text is drawn at every qualifying point.
     */
    private String textValue = "";
    /**
     * The value -1 means the stroke width is derived from pointWidth on each draw.
     */
    protected float strokeWidth = -1;
    /**
     * Width of one slot, recomputed on each draw; for example a 600 px drawable width with 60
     * slots gives 10 px.
     */
    float pointWidth = 0;
    Paint textPaint;
    /**
     * setDataList replaces the contents rather than the reference, so the list returned by
     * getDataList stays the same object.
     */
    private final List<String> dataList = new CopyOnWriteArrayList<>();

    /**
     * Touch position where the current drag step started.
     */
    private PointF moveDownPointF = new PointF();

    public TextLine() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(1.5f);
        textPaint.setTextSize(ChartUtils.sp2px(10));
        textPaint.setColor(Color.DKGRAY);
    }

    @Override
    public void draw(Canvas canvas) {
        // The base drawing runs first, so these labels are painted over it.
        super.draw(canvas);
        try {
            if (isShow) {
                // If this check or any later step throws, the catch below logs the exception and
                // the rest of the frame is not drawn.
                this.checkParameter();
                pointWidth = getNewCoordinateWidth() / showPointNums;
                int size = dataList.size();
                // An explicit width from setLineStrokeWidth takes priority over the width scaled
                // from the slot size.
                if (strokeWidth != -1) {
                    textPaint.setStrokeWidth(strokeWidth);
                } else {
                    textPaint.setStrokeWidth(ChartUtils.getStrokeWidthScale(pointWidth));
                }
                for (int i = 0; i < showPointNums && i < size; i++) {
                    int index = drawPointIndex + i;
                    // drawPointIndex + i can pass the end of the list, so the index is checked
                    // again here; empty and literal "null" entries are skipped before parsing.
                    if (index < size && !TextUtils.isEmpty(dataList.get(index)) && !TextUtils.equals(dataList.get(index), "null")) {
                        PointF point = getCoordinatePoint(index, i);
                        // getCoordinatePoint returns (0,0) when the index is out of range; a real
                        // point always has x > 0 while pointWidth is positive.
                        if (point.x == 0 && point.y == 0) {
                            continue;
                        }
                        if (NumberUtils.toDouble(dataList.get(index)) > 0d) {
                            float dotWidth = textPaint.measureText(textValue);
                            float dotHeight = UIUtils.getPaintHeight(textPaint);
                            // The baseline is moved down by a quarter of the text height so the
                            // text sits around the point; for example y 100 with a text height of
                            // 20 gives 105.
                            float y = (point.y + dotHeight / 4);
                            // If the text would stick out above the top, the baseline is set to
                            // the text height so the whole label stays visible.
                            if (y < 0 || y - dotHeight < 0) {
                                y = dotHeight;
                            }
                            if (point.y > coordinateHeight) {
                                y = coordinateHeight;
                            }
                            canvas.drawText(textValue, point.x - (dotWidth / 2), y, textPaint);
                        }
                    }
                }
                // Reports the current window start and size through the inherited
                // coordinate-change overload.
                this.notifyCoordinateChange(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * drawIndex is the data index and index is the on-screen slot. x is the slot centre; for
     * example slot 3 with pointWidth 10 and paddingStart 5 gives 40. A non-numeric value throws
     * NumberFormatException.
     */
    PointF getCoordinatePoint(int drawIndex, int index) {
        PointF res = new PointF();
        if (dataList.size() - 1 >= drawIndex) {
            String value = dataList.get(drawIndex);
            float x = index * pointWidth + pointWidth / 2 + paddingStart;
            float d = Float.parseFloat(value);
            // Maps the value into the YMin..YMax range with the top at 0; e.g. YMin 10, YMax 20,
            // value 15 gives 0.5 of the height. If YMax equals YMin the value sits in the middle.
            float draPringPercent = YMax == YMin ? 0.5f : 1.0f - (d - YMin) / (YMax - YMin);
            float y = draPringPercent * getRealCoordinateHeight();
            // Values below YMin are clamped to the bottom of the real height. Values above YMax
            // give a negative y, which draw handles. y is not offset by paddingTop.
            res.set(x, y >= getRealCoordinateHeight() ? getRealCoordinateHeight() : y);
        }
        return res;
    }

    public void setLineColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextValue(String value) {
        textValue = value;
    }

    @Override
    public void move(MotionEvent event) {
        // A pinch is in progress, so drag events must not also shift the window.
        if (isZooming) return;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveDownPointF.x = event.getX();
                moveDownPointF.y = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is positive when the finger moves left, which moves the window to
                // later points.
                float distance2 = moveDownPointF.x - event.getX();
                // One point per 10 px of drag, with at least 1; for example a 37.6 px drag gives
                // 37 / 10 = 3 points.
                int moveSize = (int) Math.abs(distance2) / 10;
                moveSize = Math.max(moveSize, 1);
                // Moves under 5 px are not applied yet; they add up because the reference point
                // stays where it was.
                if (Math.abs(distance2) >= 5) {
                    move(distance2, moveSize);
                    calculateData();
                    // The reference point moves only when a step is taken, so small moves add up.
                    moveDownPointF.x = event.getX();
                    moveDownPointF.y = event.getY();
                }
                break;
        }
    }

    @Override
    public void move(float distance, int moveStep) {
        // When a handicap listener is present, the window only moves if its move-state callback
        // reports state 0; otherwise it moves directly.
        OnKlineAbHandicapChangeListener handicapChangeListener =
                injectionObject != null ? injectionObject.getOnKlineAbHandicapChangeListener() : null;
        if (handicapChangeListener != null) {
            handicapChangeListener.getMoveStateObject()
                    .doUpdateMovement(distance,
                            paddingEnd,
                            drawPointIndex,
                            showPointNums,
                            dataList.size(),
                            this, (state, message) -> {
                                if (state == 0) {
                                    doMoving(distance, moveStep);
                                }
                            });
        } else {
            doMoving(distance, moveStep);
        }
    }

    /**
     * A positive distance advances the start; a negative one goes back only while the start is
     * above 0. The start is then clamped to size - showPointNums + getMarginRightScale(), so 100
     * points with a window of 60 and a margin of 5 gives at most 45. The floor of 0 is applied
     * last, so a short or empty list ends at 0.
     */
    private void doMoving(float distance, int moveStep) {
        if (distance > 0) {
            drawPointIndex = drawPointIndex + moveStep;
        } else if (distance < 0) {
            if (drawPointIndex > 0) {
                drawPointIndex = drawPointIndex - moveStep;
            }
        }
        int allPointNums = dataList.size();
        int lastPointIndex = allPointNums - showPointNums + this.getMarginRightScale();
        drawPointIndex = Math.min(drawPointIndex, lastPointIndex);
        drawPointIndex = drawPointIndex < 0 ? 0 : drawPointIndex;
    }

    @Override
    public void zoom(MotionEvent event) {
        // ACTION_MASK strips the pointer-index bits so that the second finger's
        // ACTION_POINTER_DOWN is matched.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isZooming = true;
                zoomPointIndex = getZoomCenterPointIndex(event);
                distance = spacing(event);
                break;
            case MotionEvent.ACTION_UP:
                isZooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The pinch spacing needs two pointers; moves with a single finger are ignored
                // here.
                if (event.getPointerCount() < 2) {
                    break;
                }
                float newDistance = spacing(event);
                // change of finger spacing since the last zoom step
                float delta = newDistance - distance;
                // One step per 10 px change in spacing, with at least 1.
                int zoomSize = (int) Math.abs(newDistance - distance) / 10;
                zoomSize = zoomSize < 1 ? 1 : zoomSize;
                // Changes under 10 px add up, because the baseline spacing is only reset when a
                // step is applied.
                if (Math.abs(newDistance - distance) >= 10) {
                    distance = spacing(event);
                    // Fingers moving closer show more points (zoomOut); fingers moving apart show
                    // fewer (zoomIn).
                    if (delta < 0) {
                        zoomOut(zoomSize);
                    } else {
                        zoomIn(zoomSize);
                    }
                    calculateData();
                }
                break;
        }
    }

    @Override
    public void zoomIn(int step) {
        if (showPointNums > minPointNums) {
            showPointNums = showPointNums - scaleShowNumber(step);
            drawPointIndex = drawPointIndex + scaleDrawIndex(step);
            // If the window now ends before the pinch centre, it is pushed forward so the centre
            // stays reachable.
            if ((drawPointIndex + showPointNums) < zoomPointIndex) {
                drawPointIndex = drawPointIndex + scaleShowNumber(step);
            }
            showPointNums = showPointNums < minPointNums ? minPointNums : showPointNums;
            // The start may not reach the pinch centre; in that case it is placed 3 points before
            // it.
            drawPointIndex = drawPointIndex >= zoomPointIndex ? zoomPointIndex - 3 : drawPointIndex;
            drawPointIndex = drawPointIndex < 0 ? 0 : drawPointIndex;
        } else {
            showPointNums = minPointNums;
        }
    }

    @Override
    public void zoomOut(int step) {
        if (showPointNums < defaultShowPointNums) {
            showPointNums = showPointNums + scaleShowNumber(step);
            drawPointIndex = drawPointIndex - scaleDrawIndex(step);
            showPointNums = showPointNums > defaultShowPointNums ? defaultShowPointNums : showPointNums;
            drawPointIndex = drawPointIndex >= dataList.size() - defaultShowPointNums - 1 ?
                    dataList.size() - defaultShowPointNums - 1 : drawPointIndex;
            drawPointIndex = drawPointIndex < 0 ? 0 : drawPointIndex;
        } else {
            showPointNums = defaultShowPointNums;
        }
    }

    private float spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1; callers only use it when two pointers are
        // down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Converts both finger x positions to slot numbers and returns the middle slot plus the window
     * start. For example, with a width of 600, 60 slots and fingers at 100 and 300, the slots are
     * 10 and 30, giving 20 + drawPointIndex.
     */
    private int getZoomCenterPointIndex(MotionEvent event) {
        int startIndex;
        int endIndex;
        float startX = Math.min(event.getX(0), event.getX(1));
        float endX = Math.max(event.getX(0), event.getX(1));
        startIndex = (int) (startX * showPointNums / (getNewCoordinateWidth()));
        endIndex = (int) (endX * showPointNums / (getNewCoordinateWidth()));
        int disPointNums = endIndex - startIndex;
        return (disPointNums / 2) + startIndex + drawPointIndex;
    }

    @Override
    public void setCoordinateHeight(float coordinateHeight) {
        super.setCoordinateHeight(coordinateHeight);
    }

    @Override
    public void setCoordinateWidth(float coordinateWidth) {
        super.setCoordinateWidth(coordinateWidth);
    }

    void notifyCoordinateChange(Canvas canvas) {
        notifyCoordinateChange(canvas
                , drawPointIndex
                , showPointNums);
    }

    /**
     * Returns the live list, so changes made through it show on the next draw.
     */
    public List<String> getDataList() {
        return dataList;
    }

    public void setDataList(List<String> dataList) {
        // A null list is ignored and the old data kept; the window and Y range are not reset here.
        if (dataList != null) {
            this.dataList.clear();
            this.dataList.addAll(dataList);
        }
    }

    @Override
    public int getDrawPointIndex() {
        return drawPointIndex;
    }

    @Override
    public void setDrawPointIndex(int drawPointIndex) {
        this.drawPointIndex = drawPointIndex;
    }

    @Override
    public int getDefaultShowPointNumbers() {
        return defaultShowPointNums;
    }

    @Override
    public void setDefaultShowPointNumbers(int defaultShowPointNums) {
        this.defaultShowPointNums = defaultShowPointNums;
        this.showPointNums = defaultShowPointNums;
    }

    @Override
    public float getPxWidth() {
        return pointWidth;
    }

    @Override
    public void calculateData() {
        if (isCalculateDataExtremum) {
            if (mZoomAndMoveCalculateInterface != null) {
                float[] MaxMin = mZoomAndMoveCalculateInterface.onCalculateMaxMin(drawPointIndex, showPointNums);
                if (MaxMin != null) {
                    if (MaxMin.length >= 2) {
                        YMax = MaxMin[0];
                        YMin = MaxMin[1];
                    }
                }
            } else {
                int allPointNums = dataList.size();
                // An empty list, or a start past the end, leaves YMax/YMin unchanged.
                if (allPointNums > drawPointIndex) {
                    float yMax = Float.parseFloat(dataList.get(drawPointIndex));
                    float yMin = Float.parseFloat(dataList.get(drawPointIndex));
                    for (int i = drawPointIndex + 1; i < drawPointIndex + showPointNums && i < dataList.size(); i++) {
                        float draft = Float.parseFloat(dataList.get(i));
                        yMin = draft < yMin && draft > 0 ? draft : yMin;
                        yMax = yMax > draft ? yMax : draft;
                    }
                    YMax = yMax;
                    YMin = yMin;
                }

            }
        }
    }

    @Override
    public void setShowPointNumber(int showPointNumber) {
        // Not checked against minPointNums or defaultShowPointNums.
        this.showPointNums = showPointNumber;
    }

    public void setLineStrokeWidth(float strokeWidth) {
        // Passing -1 restores the stroke width scaled from the slot size.
        this.strokeWidth = strokeWidth;
    }

    public int getShowPointNumbers() {
        return showPointNums;
    }

    @Override
    public void setMinPointNumbers(int minPointNumber) {
        this.minPointNums = minPointNumber;
    }
}
