/*
 * Draws a bar chart over a sliding window of HistogramBean items, where drawHistogramIndex is the
 * first item shown and showHistogramNums is how many are shown. Drag gestures (move) shift the
 * window and pinch gestures (zoom) resize it. After each step, calculateData refreshes YMax and
 * YMin, either from the injected calculator or from the window's turnover values. draw then maps
 * each bar's top (turnover) and bottom (downTurnover, or zero in volume mode) into pixels against
 * that range. The slot width pointWidth and the gap space are recomputed in draw and in the corner
 * helpers, so they follow the current window size.
 */
package com.cyvivio.app.main.market.chart.widget.chartview;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.widget.index.OnKlineAbHandicapChangeListener;
import com.velvono.util.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 柱状图
 */

public class Histogram extends BaseViewContainer {

    private Paint fillPaint = null;         // 填充画笔
    private boolean isFill = true;          //是否实心
    private boolean isRedStroke = true;    //红柱是否空心(主要用于股价的涨是空心，跌是实心形式)
    private boolean isTurnover = false;  //是否是成交量
    private boolean isZooming;          //缩放中
    private boolean skipZeroPoint = false; //是否忽略0值点（用于成交量和成交额分时图中）
    private float pointWidth;                  //点宽度
    /**
     * Absolute data index under the pinch centre, captured on the second finger's down event and
     * used by zoomIn to keep the window start from passing it.
     */
    private int zoomHistogramIndex;             //缩放中心点
    private int minHistogramNums = 1;          //最小缩放点数量
    private int defaultShowHistogramNums = 2;  //默认显示点数量
    private int showHistogramNums = 2;         //要显示的柱子数量。
    private int drawHistogramIndex = 0;        //绘制的点索引
    /**
     * The slot width is divided by this to get the gap left on each side of a bar; with 7, a 14px
     * slot leaves 2px per side and a 10px bar.
     */
    private int spaceMultiple = 7;
    private float space = 0;                 //每个柱子之间的空隙
    private float distance = 0;              //放大缩小的距离
    private int upColor = 0xFFFF322E;   //涨的颜色
    private int downColor = 0xFF2EFF2E; //跌的颜色
    private int evenColor = 0xFF656565; //平的颜色
    /**
     * -1 means no fixed width: draw derives one from the slot width through
     * ChartUtils.getStrokeWidthScale.
     */
    private float strokeWidth = -1;      //画笔宽度
    /**
     * Anchor of the last drag step; move compares each ACTION_MOVE against it.
     */
    private final PointF moveDownHistogramF = new PointF();
    /**
     * setDataList clears and refills this list instead of replacing it, so a list returned by
     * getDataList keeps seeing later data.
     */
    private final List<HistogramBean> dataList = new CopyOnWriteArrayList<>();

    public Histogram() {
        initPaint();
    }

    private void initPaint() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        // The container draws first, so the bars are painted on top of whatever it renders.
        super.draw(canvas);
        try {
            if (isShow) {
                checkParameter();
                // Each shown item gets an equal slot, e.g. 700px width and 70 items give a 10px
                // slot.
                pointWidth = getNewCoordinateWidth() / showHistogramNums;
                float strokeCurrentWidth = (strokeWidth == -1 ? ChartUtils.getStrokeWidthScale(pointWidth) : strokeWidth);
                fillPaint.setStrokeWidth(strokeCurrentWidth);
                for (int i = 0; i < showHistogramNums && drawHistogramIndex + i < dataList.size(); i++) {
                    // Indexes from drawHistogramIndex, so the loop stops at the last item even when
                    // the window extends past the end of the data.
                    final HistogramBean HistogramBean = dataList.get(drawHistogramIndex + i);
                    // In skip mode an item whose top and bottom values are both zero leaves its
                    // slot empty instead of drawing a zero-height bar.
                    if (skipZeroPoint && HistogramBean.downTurnover == 0 && HistogramBean.turnover == 0) {
                        continue;
                    }
                    PointF pf = getLeftTopPoint(i, HistogramBean);
                    PointF pf2 = getRightBottomPoint(i, HistogramBean);
                    // Both rising (positive) and flat (zero) items count as red here, so with
                    // isRedStroke both are drawn hollow.
                    boolean isRed = HistogramBean.isUp >= 0;

                    if (isTurnover) {  //是成交量的柱子
                        // 柱子可以自己指定颜色
                        if (HistogramBean.isColorSetup()) {
                            fillPaint.setColor(HistogramBean.getColor());
                            if (isRed) {
                                fillPaint.setStyle(Style.STROKE);
                            } else {
                                fillPaint.setStyle(Style.FILL);
                            }
                        } else {
                            // Without a custom colour, volume bars take upColor, downColor or
                            // evenColor from the sign of isUp.
                            if (HistogramBean.isUp > 0) {   //涨
                                fillPaint.setColor(upColor);
                            } else if (HistogramBean.isUp < 0) {   //跌
                                fillPaint.setColor(downColor);
                            } else {
                                fillPaint.setColor(evenColor);  //平
                            }
                        }
                        fillPaint.setStyle(Style.FILL);
                    } else {
                        // Outside volume mode the bar always uses its own colour, and isFill
                        // chooses solid or outline.
                        fillPaint.setColor(HistogramBean.getColor());
                        fillPaint.setStyle(isFill ? Style.FILL : Style.STROKE);
                    }

                    // The chosen style is saved and restored around drawRect, so the temporary red
                    // outline does not carry into the next bar's style decision.
                    Style style = fillPaint.getStyle();
                    if (isRed && isRedStroke) {
                        fillPaint.setStyle(Style.STROKE);
                    }
                    canvas.drawRect(pf.x, pf.y, pf2.x, pf2.y, fillPaint);
                    fillPaint.setStyle(style);
                }
                // Once the bars are drawn, the visible window start and count are passed on so
                // linked Y-axis views can update.
                notifyCoordinateChange(canvas);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Arguments come in up, even, down order, which differs from the field order.
     */
    public void setColor(int upColor, int evenColor, int downColor) {
        this.upColor = upColor;
        this.downColor = downColor;
        this.evenColor = evenColor;
    }

    /**
     * 获得柱子左上角坐标
     */
    private PointF getLeftTopPoint(int i, HistogramBean HistogramBean) {
        PointF pf = new PointF();
        try {
            // The bar's left edge sits one gap inside its slot. Its top maps turnover linearly
            // onto the height, so with height 200, YMin 0 and YMax 100, a turnover of 25 gives y =
            // 200 * (1 - 0.25) = 150.
            space = pointWidth / spaceMultiple;
            if (dataList.size() - 1 >= i) {
                pf.set(pointWidth * i + space + paddingStart,
                        getRealCoordinateHeight() * (1 - (HistogramBean.turnover - YMin) / (YMax - YMin)));
            } else {
                pf.set(0, 0);
            }
        } catch (Exception e) {
            pf.set(0, 0);
            LogUtils.DEBUG.i("Histogram", "getLeftTopPoint() ", e);
        }
        return pf;
    }

    /**
     * 获得柱子右下角坐标
     */
    private PointF getRightBottomPoint(int i, HistogramBean HistogramBean) {
        PointF pf = new PointF();
        try {
            float newCoordinateWidth = getNewCoordinateWidth();
            pointWidth = newCoordinateWidth / showHistogramNums;
            space = pointWidth / spaceMultiple;
            // Volume bars always stand on value 0, which calculateData pins to YMin, giving y =
            // full height. Other bars end at downTurnover, so a bar can span open to close.
            float turnover = isTurnover ? 0 : HistogramBean.downTurnover;
            // The right edge is one gap short of the slot's end: with a 10px slot and gap 10/7,
            // bar 0 spans about 1.43 to 8.57 plus paddingStart.
            pf.set(pointWidth * (i + 1) - space + paddingStart, getRealCoordinateHeight() * (1 - (turnover - YMin) / (YMax - YMin)));
        } catch (Exception e) {
            pf.set(0, 0);
            LogUtils.DEBUG.i("Histogram", "getRightBottomPoint() ", e);
        }
        return pf;
    }

    private void notifyCoordinateChange(Canvas canvas) {
        //更新Y轴的值
        notifyCoordinateChange(canvas, drawHistogramIndex, showHistogramNums);
    }

    @Override
    public void move(MotionEvent event) {
        // Drags are ignored while a pinch is in progress, so a two-finger gesture does not also
        // scroll the chart.
        if (!isZooming) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moveDownHistogramF.x = event.getX();
                    moveDownHistogramF.y = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = moveDownHistogramF.x - event.getX();
                    // Larger drags move more items per step: a 37px drag gives step 37 / 10 = 3,
                    // while 4px is under the 5px threshold and does nothing.
                    int step = Math.max(1, ((int) Math.abs(x) / 10));
                    if (Math.abs(x) >= 5) {
                        move(x, step);
                        // The Y range is recomputed right after the window moves, so the next draw
                        // scales to the newly visible items.
                        calculateData();
                        // The anchor moves only when a step is taken, so each step measures the
                        // motion since the last step.
                        moveDownHistogramF.x = event.getX();
                        moveDownHistogramF.y = event.getY();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void move(float xMoveDistance, int step) {
        OnKlineAbHandicapChangeListener abHandicapChangeListener = null;
        if (injectionObject != null) {
            abHandicapChangeListener = injectionObject.getOnKlineAbHandicapChangeListener();
        }
        // When a handicap listener is injected, it decides whether the move happens: doMoving runs
        // only if its callback reports code 0. The early return stops the move from being applied
        // twice.
        if (abHandicapChangeListener != null) {
            abHandicapChangeListener.getMoveStateObject()
                    .doUpdateMovement(xMoveDistance, paddingEnd, drawHistogramIndex, showHistogramNums, dataList.size(),
                            this, (code, msg) -> {
                                if (0 == code) {
                                    doMoving(xMoveDistance, step);
                                }
                            });
            return;
        }
        doMoving(xMoveDistance, step);
    }

    private void doMoving(float xMoveDistance, int step) {
        // A positive distance means the finger moved left, which advances the window toward later
        // items.
        if (xMoveDistance > 0) {
            // 向左滑动
            drawHistogramIndex += step;
        } else if (xMoveDistance < 0) {
            // Moving back is taken only while the start is above 0; the clamp below then stops an
            // oversized step from going negative.
            if (drawHistogramIndex > 0) {
                drawHistogramIndex -= step;
            }
        }

        // The start may go past size - showHistogramNums by getMarginRightScale() items, leaving
        // room on the right. For example, 100 items, 40 shown and a margin of 5 give a maximum
        // start of 65.
        int maxIndex = (dataList.size() - showHistogramNums) + getMarginRightScale();
        drawHistogramIndex = Math.max(0, Math.min(drawHistogramIndex, maxIndex));
    }

    @Override
    public void zoom(MotionEvent event) {
        // Masking drops the pointer-index bits, so a second finger's down event matches
        // ACTION_POINTER_DOWN whichever finger it is.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                isZooming = true;
                zoomHistogramIndex = getZoomCenterHistogramIndex(event);
                distance = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    // The change in finger spacing drives the zoom. A spacing drop of 25px gives
                    // step 2 and zooms out; a change under 10px is ignored until it builds up.
                    float dis = spacing(event) - distance;
                    if (Math.abs(dis) >= 10) {  // 缩放
                        int step = Math.max(((int) Math.abs(dis) / 10), 1);
                        // The baseline resets only after a step is taken, so slow pinches
                        // accumulate until they pass 10px.
                        distance = spacing(event);
                        if (dis < 0) { // 缩小
                            zoomOut(step);
                        } else { // 放大
                            zoomIn(step);
                        }
                        calculateData();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Clearing the flag on ACTION_UP lets single-finger dragging resume.
                isZooming = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void calculateData() {
        // An injected calculator takes precedence over the local scan, and its result is used only
        // if it has at least two values (max first, then min).
        if (mZoomAndMoveCalculateInterface != null) {
            float[] maxMin = mZoomAndMoveCalculateInterface.onCalculateMaxMin(drawHistogramIndex, showHistogramNums);
            if (maxMin != null && maxMin.length >= 2) {
                YMax = maxMin[0];
                // Volume charts always start the axis at 0, so bar heights are proportional to the
                // values.
                YMin = isTurnover ? 0 : maxMin[1];
                if (mOnCoordinateChangeListener != null) {
                    mOnCoordinateChangeListener.onCoordinateChanged(YMax, YMin);
                }
            }
        } else {
            int begin = drawHistogramIndex;
            int size = dataList.size();
            int end = drawHistogramIndex + showHistogramNums;

            // If the window start is beyond the data, the previous YMax and YMin stay in place and
            // no listener is notified.
            if (size > begin) {
                float max = dataList.get(begin).turnover;
                float min = dataList.get(begin).turnover;
                // Only top values (turnover) are scanned; downTurnover is not part of the range.
                for (int i = begin + 1; i < end && i < size; i++) {
                    float val = dataList.get(i).turnover;
                    min = Math.min(val, min);
                    max = Math.max(max, val);
                }
                YMax = max;
                YMin = isTurnover ? 0 : min;
                if (mOnCoordinateChangeListener != null) {
                    mOnCoordinateChangeListener.onCoordinateChanged(YMax, YMin);
                }
            }
        }
    }

    @Override
    public void zoomIn(int step) {
        // Zooming in shrinks the window and advances its start. If the window's end then falls
        // before the pinch centre, the start is pushed forward again so the centre stays visible.
        if (showHistogramNums > minHistogramNums) {
            showHistogramNums -= scaleShowNumber(step);

            drawHistogramIndex += scaleDrawIndex(step);
            if (drawHistogramIndex + showHistogramNums < zoomHistogramIndex) {
                drawHistogramIndex += scaleShowNumber(step);
            }
            showHistogramNums = Math.max(showHistogramNums, minHistogramNums);
            // If the start has reached or passed the pinch centre, it is set to three items before
            // it and then clamped at 0.
            drawHistogramIndex = drawHistogramIndex >= zoomHistogramIndex ? zoomHistogramIndex - 3 : drawHistogramIndex;
            drawHistogramIndex = Math.max(0, drawHistogramIndex);
        } else {
            showHistogramNums = minHistogramNums;
        }
    }

    @Override
    public void zoomOut(int step) {
        // Zooming out is capped at defaultShowHistogramNums, which is the widest view this chart
        // allows.
        if (showHistogramNums < defaultShowHistogramNums) {
            showHistogramNums += scaleShowNumber(step);
            drawHistogramIndex -= scaleDrawIndex(step);

            showHistogramNums = Math.min(showHistogramNums, defaultShowHistogramNums);
            // The start is capped at size - default - 1 and floored at 0. For example, 100 items
            // with a default of 60 give a maximum start of 39.
            int maxIndex = dataList.size() - defaultShowHistogramNums - 1;
            drawHistogramIndex = Math.max(0, Math.min(drawHistogramIndex, maxIndex));
        } else {
            showHistogramNums = defaultShowHistogramNums;
        }
    }

    /**
     * 计算两个触摸点之间的距离
     */
    private float spacing(MotionEvent event) {
        // Uses the first two pointers only, so callers must check for at least two pointers first
        // (zoom checks this on ACTION_MOVE).
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 获得缩放中心点
     */
    private int getZoomCenterHistogramIndex(MotionEvent event) {
        float x1 = Math.min(event.getX(0), event.getX(1));
        float x2 = Math.max(event.getX(0), event.getX(1));
        // Each finger's x position is converted to a slot number. With width 600, 60 items and
        // fingers at 100 and 400, the slots are 10 and 40; the midpoint slot is 25, and the result
        // is 25 plus drawHistogramIndex.
        int first = (int) (x1 * showHistogramNums / getNewCoordinateWidth());
        int second = (int) (x2 * showHistogramNums / getNewCoordinateWidth());
        int center = (second - first) / 2 + first;
        return drawHistogramIndex + center;
    }

    @Override
    public void setCoordinateHeight(float coordinateHeight) {
        super.setCoordinateHeight(coordinateHeight);
    }

    @Override
    public void setCoordinateWidth(float coordinateWidth) {
        super.setCoordinateWidth(coordinateWidth);
    }

    public List<HistogramBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<HistogramBean> dataList) {
        // A null argument is ignored and keeps the current data.
        if (null != dataList) {
            this.dataList.clear();
            this.dataList.addAll(dataList);
        }
    }

    public boolean isFill() {
        return isFill;
    }

    public int getShowHistogramNums() {
        return showHistogramNums;
    }

    @Override
    public int getDrawPointIndex() {
        return drawHistogramIndex;
    }

    @Override
    public void setDrawPointIndex(int index) {
        this.drawHistogramIndex = index;
    }

    @Override
    public void setMinPointNumbers(int mMinHistogramNums) {
        this.minHistogramNums = mMinHistogramNums;
    }

    @Override
    public void setDefaultShowPointNumbers(int mDefaultShowHistogramNums) {
        this.defaultShowHistogramNums = mDefaultShowHistogramNums;
        // Setting the default also resets the current window size to it, which undoes any zoom.
        showHistogramNums = mDefaultShowHistogramNums;
    }

    @Override
    public int getDefaultShowPointNumbers() {
        return defaultShowHistogramNums;
    }

    public void setFill(boolean isFill) {
        this.isFill = isFill;
    }

    public void setRedStroke(boolean isRedStroke) {
        this.isRedStroke = isRedStroke;
    }

    public void setSpaceMultiple(int multiple) {
        // Values of zero or below fall back to 7, so the gap stays a positive fraction of the
        // slot.
        this.spaceMultiple = multiple <= 0 ? 7 : multiple;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    public float getPxWidth() {
        // Returns the slot width from the last draw, or 0 before the first draw.
        return pointWidth;
    }

    @Override
    public void setShowPointNumber(int num) {
        this.showHistogramNums = num;
    }

    public void setTurnover(boolean isTurnover) {
        this.isTurnover = isTurnover;
    }

    /**
     * 设置点线效果
     */
    public void setDashPathEffect(boolean isDash) {
        if (isDash) {
            // The dash pattern is 5px on, 5px off, starting at phase 0.
            fillPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        } else {
            fillPaint.setPathEffect(null);
        }
    }

    public void setSkipZeroPoint(boolean skipZeroPoint) {
        this.skipZeroPoint = skipZeroPoint;
    }

    /**
     * isUp carries direction by sign (RED 1, GREEN -1, EVEN 0). turnover is the bar's top value
     * and downTurnover its bottom value.
     */
    public static class HistogramBean {
        public final static double RED = 1;
        public final static double GREEN = -1;
        public final static double EVEN = 0;
        private final double isUp;
        private final float turnover;
        private final float downTurnover;
        private boolean isColorSetup = false;
        private int color;

        /**
         * 自定义颜色的柱子的初始化
         */
        public HistogramBean(double isUp, int color, float open, float close) {
            // open becomes the top value and close the bottom value, and the colour is marked as
            // custom so volume mode uses it instead of the up, down and even colours.
            this.isUp = isUp;
            this.turnover = open;
            this.downTurnover = close;
            setColor(color);
        }

        public HistogramBean(double isUp, float turnover) {
            this.isUp = isUp;
            this.turnover = turnover;
            // With only one value, the bottom is 0, so outside volume mode the bar runs from value
            // 0 up to turnover.
            this.downTurnover = 0;
        }

        public float getTurnover() {
            return turnover;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
            isColorSetup = true;
        }

        public boolean isColorSetup() {
            return isColorSetup;
        }
    }
}
