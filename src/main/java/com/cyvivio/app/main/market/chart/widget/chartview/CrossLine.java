/*
 * Draws a touch-driven crosshair over a chart: a horizontal line with a value tag at one chart
 * edge, a vertical line with a time tag under the plot, and a dot where they meet. move() turns
 * touch events into a stored finger position (pointF) and a visible-point index, shows or hides
 * the crosshair and reports to OnCrossLineMoveListener; draw() later paints from that same stored
 * position. zoom() turns a two-finger pinch into changes of showPointNums and drawPointIndex,
 * which set the visible window and so pointWidth, the pixel width of one point that every x
 * calculation uses. Point indices passed between methods are relative to drawPointIndex, the first
 * visible data point.
 */
package com.cyvivio.app.main.market.chart.widget.chartview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.common.BUtils;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.List;

public class CrossLine extends BaseViewContainer {
    private Paint linePaint = null;
    private Paint pointPaint = null;
    private Paint latitudePaint = null;
    /**
     * Only checked for being negative in checkParameter; nothing else here reads it.
     */
    private int maxPointNums = 0;
    /**
     * Absolute data index of the first visible point; relative indices are added to it to reach a
     * data or time entry.
     */
    private int drawPointIndex = 0;
    /**
     * Number of points spread over the plot width; draw and ACTION_DOWN divide the width by it to
     * get pointWidth.
     */
    private int showPointNums = 2;
    private int minPointNums = 2;
    /**
     * Upper bound that zoomOut grows showPointNums back to.
     */
    private int defaultShowPointNums = 0;
    private boolean isZooming = false;
    /**
     * Finger spacing at the last applied zoom step, so each step is measured from the previous
     * one.
     */
    private float distance = 0;
    /**
     * Absolute index under the middle of the two fingers, fixed when the second finger goes down
     * and used by zoomIn to keep that point in view.
     */
    private int zoomPointIndex = 0;
    private int lineColor = Color.BLACK;
    private int pointColor = Color.BLACK;
    /**
     * Last touch position in chart pixels; x is clamped and snapped by calculateIndex, y is stored
     * as touched and clamped only when drawing.
     */
    private PointF pointF = new PointF();
    private int dataSize = 0;
    /**
     * Horizontal offset added to every computed x, so the lines and dot move together.
     */
    private float pxWidth = 0;
    private int radius = 10;
    private boolean isShowPoint = true;
    private boolean isShowLatitude = true;
    private boolean isShowLongitude = true;
    private float pointWidth = 0;
    /**
     * Widest value tag drawn so far; tags are widened to it so the box never shrinks as digits
     * change.
     */
    private int maxLatitudePriceWidth = 0;
    /**
     * Widest time tag drawn so far; reset by setDataList.
     */
    private int maxLatitudeTimeWidth = 0;
    private List<Long> timeList;
    private String pattern = "MM/dd HH:mm";
    private String crossLineName = "CrossLine";
    // 手指移动点位监听器
    private OnCrossLineMoveListener mOnCrossLineMoveListener = null;

    /**
     * 创建实例
     */
    public CrossLine() {
        // Hidden until a touch-down in move() calls setShow(true).
        isShow = false;
        initPaint();
    }

    /**
     * @return 默认显示点数量
     */
    @Override
    public int getDefaultShowPointNumbers() {
        return defaultShowPointNums;
    }

    /**
     * Also resets the current showPointNums, so the zoom level returns to the default.
     */
    @Override
    public void setDefaultShowPointNumbers(int defaultShowPointNums) {
        this.defaultShowPointNums = defaultShowPointNums;
        this.showPointNums = defaultShowPointNums;
    }

    public void setCrossLineName(String crossLineName) {
        this.crossLineName = crossLineName;
    }

    private void initPaint() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setColor(lineColor);
        latitudePaint = new Paint();
        latitudePaint.setAntiAlias(true);
        latitudePaint.setStyle(Paint.Style.STROKE);
        latitudePaint.setColor(lineColor);
        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(pointColor);
    }

    @Override
    public void draw(Canvas canvas) {
        // The container is drawn first so the crosshair paints on top of it.
        super.draw(canvas);
        try {
            if (isShow) {
                checkParameter();
                // Recomputed every frame because zooming changes showPointNums; e.g. width 1000
                // and 50 points gives 20 px per point.
                pointWidth = getNewCoordinateWidth() / showPointNums;
                LogUtils.DEBUG.d("CrossLine", crossLineName + " draw pointWidth=" + pointWidth);
                // Touch x to relative index: with paddingStart 20 and pointWidth 20, x 95 gives
                // (95-20)/20 = 3.
                int pointX = (int) ((pointF.x - paddingStart) / pointWidth);
                pointX = newIndex(pointX);
                if (isShowLatitude) {
                    drawLatitude(canvas, pointX);
                }
                if (isShowLongitude) {
                    drawLongitude(canvas, pointX);
                }
                if (isShowPoint) {
                    drawCircle(canvas, pointX);
                }
            }
        } catch (Exception e) {
            // Any exception here, including those thrown by checkParameter, only skips the
            // crosshair for this frame.
            e.printStackTrace();
        }
    }

    /**
     * Clamps a relative index so its absolute index stays at or before the last data point,
     * otherwise within the visible window. E.g. dataSize 100, drawPointIndex 95, pointX 8: 103 >=
     * 99, so 4. With drawPointIndex 10, showPointNums 20 and pointX 25, the result is 19.
     */
    private int newIndex(int pointX) {
        if (drawPointIndex + pointX >= dataSize - 1) {
            pointX = dataSize - 1 - drawPointIndex;
        } else if (pointX >= showPointNums) {
            pointX = showPointNums - 1;
        }
        return pointX;
    }

    @Override
    protected void checkParameter() {
        super.checkParameter();
        // Throws when maxPointNums is negative, or when both touch coordinates are negative; one
        // negative coordinate alone passes.
        if (maxPointNums < 0) {
            throw new IllegalArgumentException("maxPointNum must be larger than 0");
        }
        if (pointF.x < 0 && pointF.y < 0) {
            throw new IllegalArgumentException("pointF.x pointF.y,must bigger than -1");
        }
    }

    /**
     * @param canvas canvas
     */
    private void drawLatitude(Canvas canvas, int pointX) {
        float cy;
        // Clamps the line to the plot height so a finger above or below the chart pins it to the
        // edge.
        if (pointF.y <= 0) {
            cy = 0;
        } else if (pointF.y >= getRealCoordinateHeight()) {
            cy = getRealCoordinateHeight();
        } else {
            cy = pointF.y;
        }
        boolean isLeft;
        float pointXpix = getX(pointX);
        // When the crosshair sits in the left quarter, the value tag goes to the right edge so it
        // does not cover the touch point; otherwise it goes to the left.
        if (pointXpix <= coordinateWidth / 4.0F) {
            isLeft = true;
        } else {
            isLeft = false;
        }
        Rect tagRect = drawLatitudePrice(canvas, cy, isLeft);
        // 绘制水平线
        if (isLeft) {
            // The line stops at the tag's width, which drawLatitudePrice returns, so it does not
            // run through the box.
            canvas.drawLine(paddingStart, cy, coordinateWidth - tagRect.width(), cy, linePaint);
        } else {
            canvas.drawLine(paddingStart + tagRect.width(), cy, coordinateWidth, cy, linePaint);
        }
    }

    private void drawLatitudeTime(Canvas canvas, int pointX, float cx) {
        // Draws nothing when there is no time list; the entry is read at the absolute index pointX
        // + drawPointIndex.
        if (timeList != null && timeList.size() > pointX && pointX >= 0) {
            long timeVal = timeList.get(pointX + drawPointIndex);
            String time = DateTimeUtils.convertToDate(timeVal, pattern);
            latitudePaint.setTextSize(UIUtils.sp2px(BUtils.getApp(), 10));
            Rect bgRect = UIUtils.getPaintRect(latitudePaint, time);
            // The box is the text size plus 15% of the width and 50% of the height as padding, the
            // padding split evenly on both sides of the text.
            int marginWidth = (int) (bgRect.width() * 0.15);
            int marginHeight = (int) (bgRect.height() * 0.5);
            int w = bgRect.width() + marginWidth;
            float top = getRealCoordinateHeight();
            // The tag sits below the plot, from the plot bottom down by 10 dp.
            float bottom = getRealCoordinateHeight() + ChartUtils.dp2px(10);
            int finalWidth = w;
            if (w > maxLatitudeTimeWidth) {
                maxLatitudeTimeWidth = w;
            } else {
                finalWidth = maxLatitudeTimeWidth;
            }
            // Centred on the vertical line; finalWidth / 2 is integer division, so a 61 px box
            // gives 30 on each side.
            float left = cx - finalWidth / 2;
            float right = cx + finalWidth / 2;
            if (left <= paddingStart) {
                left = paddingStart;
                right = finalWidth;
            }
            // 右侧越界判断基于未修正的右边界
            if (cx + finalWidth / 2 >= getNewCoordinateWidth()) {
                // Pins the box to the right edge; this check runs after the left-edge one and so
                // wins when both match.
                left = getNewCoordinateWidth() - finalWidth;
                right = getNewCoordinateWidth();
            }
            latitudePaint.setStyle(Paint.Style.FILL);
            // Fill, outline and text are drawn in turn with the same paint, so its style and color
            // are set again before each.
            latitudePaint.setColor(Color.parseColor("#AACCCCCC"));
            canvas.drawRect(left, top, right, bottom, latitudePaint);
            latitudePaint.setColor(Color.DKGRAY);
            latitudePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(left, top, right, bottom, latitudePaint);
            latitudePaint.setTextSize(UIUtils.sp2px(BUtils.getApp(), 10));
            latitudePaint.setColor(Color.DKGRAY);
            latitudePaint.setStyle(Paint.Style.FILL);
            canvas.drawText(time, left + marginWidth / 2, bottom - marginHeight / 2, latitudePaint);
        }
    }

    private Rect drawLatitudePrice(Canvas canvas, float cy, boolean isLeft) {
        // The value comes from the raw touch y and is formatted with getDec() decimal places.
        String values = NumberUtils.format(getValueByY(), getDec(), true);
        latitudePaint.setTextSize(UIUtils.sp2px(BUtils.getApp(), 10));
        Rect bgRect = UIUtils.getPaintRect(latitudePaint, values);
        // Padding is 25% of the text width and 50% of its height; e.g. text 40x12 gives a 50x18
        // box.
        int marginWidth = (int) (bgRect.width() * 0.25);
        int marginHeight = (int) (bgRect.height() * 0.5);
        int w = bgRect.width() + marginWidth;
        int h = bgRect.height() + marginHeight;
        // Centres the box on the line; h / 2 is integer division.
        float top = cy - h / 2;
        float bottom = cy + h / 2;
        int finalWidth = w;
        if (w > maxLatitudePriceWidth) {
            maxLatitudePriceWidth = w;
        } else {
            finalWidth = maxLatitudePriceWidth;
        }
        // Keeps the box inside the plot vertically; the bottom check runs last, so it wins on a
        // plot too short for the box.
        if (top <= 0) {
            top = 0;
            bottom = top + h;
        }
        if (bottom >= getRealCoordinateHeight()) {
            top = getRealCoordinateHeight() - h;
            bottom = getRealCoordinateHeight();
        }
        // The box goes on the left by default; isLeft moves it to the right edge.
        int left = paddingStart;
        int right = finalWidth;
        if (isLeft) {
            left = (int) getNewCoordinateWidth() - finalWidth;
            right = (int) getNewCoordinateWidth();
        }
        latitudePaint.setStyle(Paint.Style.FILL);
        latitudePaint.setColor(Color.parseColor("#AACCCCCC"));
        canvas.drawRect(left, top, right, bottom, latitudePaint);
        latitudePaint.setColor(Color.DKGRAY);
        latitudePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(left, top, right, bottom, latitudePaint);
        latitudePaint.setTextSize(UIUtils.sp2px(BUtils.getApp(), 10));
        latitudePaint.setColor(Color.DKGRAY);
        latitudePaint.setStyle(Paint.Style.FILL);
        canvas.drawText(values, left + marginWidth / 2, bottom - marginHeight / 2, latitudePaint);
        // Only the width and height of this rect are used by the caller, to shorten the horizontal
        // line.
        return new Rect(0, 0, finalWidth, h);
    }

    //根据当前y值,计算出对应的数值
    private float getValueByY() {
        // Linear map from pixel y to value, top = YMax: with YMin 100, YMax 200, height 400 and y
        // 100, percent 0.25 gives 175, then clamped to [YMin, YMax].
        float percent = pointF.y / getRealCoordinateHeight();
        float height = YMax - YMin;
        float value = (1.0F - percent) * height + YMin;
        if (value >= YMax) {
            value = YMax;
        }
        if (value <= YMin) {
            value = YMin;
        }
        return value;
    }

    private float drawLongitude(Canvas canvas, int pointX) {
        // Same x as the dot, so the vertical line passes through it.
        float cx = getX(pointX);
        canvas.drawLine(cx, 0, cx, getRealCoordinateHeight(), linePaint);
        drawLatitudeTime(canvas, pointX, cx);
        return cx;
    }

    /**
     * Pixel x of a relative index: index 3, pointWidth 10, paddingStart 20 and pxWidth 5 give 55.
     * An index past dataSize - 1 uses the last point; with no data the raw touch x is used.
     */
    private float getX(int pointX) {
        float cx = pointF.x;
        if (dataSize > 0 && pointX <= (dataSize - 1)) {
            cx = pointX * pointWidth + paddingStart;
        } else if (dataSize > 0) {
            cx = (dataSize - 1) * pointWidth + paddingStart;
        }
        cx += pxWidth;
        return cx;
    }

    /**
     * @param canvas canvas
     */
    private void drawCircle(Canvas canvas, int pointX) {
        // x follows the same rule as getX and y the same clamp as the horizontal line, so the dot
        // sits on the crossing.
        float cx = pointF.x;
        float cy = pointF.y;
        if (dataSize > 0 && pointX <= (dataSize - 1)) {
            try {
                cx = pointX * pointWidth + paddingStart;
            } catch (NumberFormatException e) {
                cx = pointF.x;
            }
        } else if (dataSize > 0) {
            try {
                cx = (dataSize - 1) * pointWidth + paddingStart;
            } catch (NumberFormatException e) {
                cx = pointF.x;
            }
        }
        if (pointF.y <= 0) {
            cy = 0;
        } else if (pointF.y >= getRealCoordinateHeight()) {
            cy = getRealCoordinateHeight();
        }
        cx += pxWidth;
        canvas.drawCircle(cx, cy, radius, pointPaint);
    }

    @Override
    public void move(MotionEvent event) {
        // getAction() is compared unmasked, so multi-touch actions fall to default and only zoom()
        // handles them.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // pointWidth is refreshed before calculateIndex because a draw may not have run
                // since the last zoom; ACTION_MOVE reuses this value.
                pointWidth = getNewCoordinateWidth() / showPointNums;
                int pointX = calculateIndex(event);
                pointX = newIndex(pointX);
                setShow(true);
                if (mOnCrossLineMoveListener != null) {
                    // The listener gets the index relative to drawPointIndex plus drawPointIndex
                    // itself, so it can rebuild the absolute index.
                    mOnCrossLineMoveListener.onCrossLineMove(pointX, drawPointIndex);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Hides the crosshair and tells the listener, on lift or cancel alike.
                setShow(false);
                if (mOnCrossLineMoveListener != null) {
                    mOnCrossLineMoveListener.onCrossLineDismiss();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int pointX = calculateIndex(event);
                pointX = newIndex(pointX);
                if (mOnCrossLineMoveListener != null) {
                    mOnCrossLineMoveListener.onCrossLineMove(pointX, drawPointIndex);
                }
                break;
            }
            default:
        }
    }

    private int calculateIndex(MotionEvent event) {
        pointF.x = event.getX();
        // Touches left of the padding are treated as the first point.
        pointF.x = pointF.x < paddingStart ? paddingStart : pointF.x;
        int pointX = (int) ((pointF.x - paddingStart) / pointWidth);
        // At or past the last data index, both the index and the stored x snap to that point, so
        // the crosshair cannot pass the data.
        if (dataSize > 0 && pointX >= (dataSize - 1)) {
            pointX = dataSize - 1;
            pointF.x = pointWidth * (dataSize - 1) + paddingStart;
        }
        // y is kept as touched, even off the plot; drawing clamps it later.
        pointF.y = event.getY();
        return pointX;
    }

    /**
     * 设置手指移动点位监听器
     *
     * @param onCrossLineMoveListener onCrossLineMoveListener
     */
    public void setOnCrossLineMoveListener(OnCrossLineMoveListener onCrossLineMoveListener) {
        this.mOnCrossLineMoveListener = onCrossLineMoveListener;
    }

    public OnCrossLineMoveListener getOnCrossLineMoveListener() {
        return mOnCrossLineMoveListener;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setPointF(float x, float y) {
        pointF.set(x, y);
    }

    public int getMaxPointNums() {
        return maxPointNums;
    }

    public void setMaxPointNums(int maxPointNums) {
        this.maxPointNums = maxPointNums;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        linePaint.setColor(lineColor);
    }

    public void setDataList(List<String> list) {
        // Only the size of the list is kept; the time-tag width is reset so it can shrink to fit
        // the new data.
        dataSize = list == null ? 0 : list.size();
        maxLatitudeTimeWidth = 0;
    }

    public void setTimeList(List<Long> timeList) {
        this.timeList = timeList;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public int getPointColor() {
        return pointColor;
    }

    public void setPointColor(int pointColor) {
        this.pointColor = pointColor;
        // Keeps the stored color and the dot paint in step; other paints are not affected.
        pointPaint.setColor(pointColor);
    }

    public boolean isShowPoint() {
        return isShowPoint;
    }

    public void setShowPoint(boolean showPoint) {
        isShowPoint = showPoint;
    }

    /**
     * @return true：显示交叉线; false：隐藏交叉线
     */
    public boolean isShowLatitude() {
        return isShowLatitude;
    }

    /**
     * @param showLatitude true：显示交叉线; false：隐藏交叉线
     */
    public void setShowLatitude(boolean showLatitude) {
        isShowLatitude = showLatitude;
    }

    /**
     * @return true：显示时间坐标; false：隐藏坐标
     */
    public boolean isShowLongitude() {
        return isShowLongitude;
    }

    /**
     * @param showLongitude true：显示时间坐标; false：隐藏坐标
     */
    public void setShowLongitude(boolean showLongitude) {
        isShowLongitude = showLongitude;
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
    public float getPxWidth() {
        return pxWidth;
    }

    public void setPxWidth(float pxWidth) {
        this.pxWidth = pxWidth;
    }

    @Override
    public void setShowPointNumber(int showPointNums) {
        this.showPointNums = showPointNums;
    }

    @Override
    public void setMinPointNumbers(int minPointNums) {
        this.minPointNums = minPointNums;
    }

    @Override
    public void zoom(MotionEvent event) {
        // The action is masked here so that a second finger's ACTION_POINTER_DOWN is seen whatever
        // its pointer index.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                isZooming = true;
                zoomPointIndex = getZoomCenterPointIndex(event);
                // Spacing at pinch start; ACTION_MOVE compares against it.
                distance = spacing(event);
                break;
            }
            case MotionEvent.ACTION_UP:
                isZooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float temp = (spacing(event) - distance);
                    // Steps happen only after the spacing changes by 10 px or more; speed is one
                    // step per 10 px, e.g. 200 to 235 px gives 35, speed 3 and zoomIn(3). The base
                    // distance is then reset to the current spacing.
                    if (Math.abs(temp) >= 10) {
                        int speed = (int) Math.abs(temp) / 10;
                        speed = speed < 1 ? 1 : speed;
                        distance = spacing(event);
                        // Fingers closer together show more points (zoomOut); farther apart show
                        // fewer (zoomIn).
                        if (temp < 0) {
                            zoomOut(speed);
                        } else {
                            zoomIn(speed);
                        }
                        // Recalculates the view's data after the window has changed.
                        calculateData();
                    }
                }
                break;
            default:
        }
    }

    @Override
    public void zoomIn(int zoomSpeed) {
        // Shrinks the window and moves its start right. If the window end falls before the zoom
        // centre, the start moves right again. The count is floored at minPointNums, and a start
        // at or past the centre is set three points before it, never below 0.
        if (showPointNums > minPointNums) {
            showPointNums -= scaleShowNumber(zoomSpeed);
            drawPointIndex += scaleDrawIndex(zoomSpeed);
            if (showPointNums + drawPointIndex < zoomPointIndex) {
                drawPointIndex += scaleShowNumber(zoomSpeed);
            }
            showPointNums = showPointNums < minPointNums ? minPointNums : showPointNums;
            drawPointIndex = (drawPointIndex >= zoomPointIndex ? zoomPointIndex - 3 : drawPointIndex);
            drawPointIndex = drawPointIndex < 0 ? 0 : drawPointIndex;
        } else {
            showPointNums = minPointNums;
        }
        LogUtils.DEBUG.d("CrossLine", crossLineName + " zoomIn " + showPointNums);
    }

    @Override
    public void zoomOut(int zoomSpeed) {
        // Grows the window and moves its start left, capping the count at defaultShowPointNums and
        // the start at dataSize - defaultShowPointNums - 1, e.g. 100 points with default 60 gives
        // at most 39, and never below 0.
        if (showPointNums < defaultShowPointNums) {
            showPointNums += scaleShowNumber(zoomSpeed);
            drawPointIndex -= scaleDrawIndex(zoomSpeed);
            showPointNums = showPointNums > defaultShowPointNums ? defaultShowPointNums : showPointNums;
            drawPointIndex = (drawPointIndex >= (dataSize - defaultShowPointNums - 1) ? (dataSize - defaultShowPointNums - 1) : drawPointIndex);
            drawPointIndex = drawPointIndex < 0 ? 0 : drawPointIndex;
        } else {
            showPointNums = defaultShowPointNums;
        }
        LogUtils.DEBUG.d("CrossLine", crossLineName + " zoomOut " + showPointNums);
    }

    /**
     * Straight-line distance between the first two pointers, so it needs at least two fingers
     * down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Each finger's x is turned into a visible index by x * showPointNums / width, and the middle
     * of the two is made absolute by adding drawPointIndex. E.g. width 1000, 50 points, fingers at
     * 200 and 600 give 10 and 30, so the midpoint is 20.
     */
    private int getZoomCenterPointIndex(MotionEvent event) {
        // 1.get center point
        float left = Math.min(event.getX(0), event.getX(1));
        float right = Math.max(event.getX(0), event.getX(1));

        // 2.caculate center point index
        int pointIndex = (int) (left * showPointNums / getNewCoordinateWidth());
        int pointIndexRight = (int) (right * showPointNums / getNewCoordinateWidth());
        int halfPointIndex = (pointIndexRight - pointIndex) / 2;
        halfPointIndex = halfPointIndex + pointIndex;
        return drawPointIndex + halfPointIndex;
    }

    /**
     * 手指移动点位监听器
     */
    public interface OnCrossLineMoveListener {
        /**
         * 手指移动点位监听器
         *
         * @param index          移动的点位
         * @param startDrawIndex 绘制的起始点位
         */
        void onCrossLineMove(int index, int startDrawIndex);

        /**
         * 隐藏回调
         */
        void onCrossLineDismiss();
    }

}
