/*
 * Draws a polyline of numeric strings from dataList over a window of showPointNums points starting
 * at drawPointIndex, optionally filling the area under it with a vertical gradient. Drags move the
 * window and pinches resize it; each change then runs calculateData, which recomputes YMax and
 * YMin and reports them to the coordinate listener. draw derives the per-point width from the
 * window, maps each value to pixels, strokes the path and finally pushes the window into the
 * shared Coordinates. Fill colours reach the paint only when setCoordinateHeight rebuilds the
 * shader.
 */
package com.cyvivio.app.main.market.chart.widget.chartview;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.widget.index.OnKlineAbHandicapChangeListener;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BrokenLine extends BaseViewContainer {
    Paint linePaint = null;
    private Paint backgroundPaint = null;
    private boolean isFill = true;
    /**
     * setDataList copies entries into this list, and the copy-on-write list lets it be replaced
     * while a draw is iterating.
     */
    List<String> dataList = new CopyOnWriteArrayList<>();
    /**
     * drawPointIndex is the data index drawn in the leftmost slot; showPointNums is how many slots
     * share the width.
     */
    int drawPointIndex = 0, showPointNums = 2;
    private int minPointNums = 2;
    /**
     * Upper limit for zoomOut; setDefaultShowPointNumbers also resets the current count to it.
     */
    private int defaultShowPointNums = 0;
    private int startColor = 0xffffffff, endColor = 0xff000000;
    private boolean isZooming = false;
    private float distance = 0;
    /**
     * Data index under the midpoint of the two fingers, recorded when the pinch starts and used to
     * anchor zoomIn.
     */
    private int zoomPointIndex = 0;

    private Path backgroundPath = null;
    private Path linePath = null;
    protected float pointWidth = 0.0f;
    //线宽，-1 时按点宽自动计算
    protected float strokeWidth = -1;
    //左侧绘制位置从0开始，最左侧为坐标终点，而非默认的占位
    private boolean startZero;
    /**
     * 最右侧绘制位置最右侧为坐标终点，而非默认的占位
     */
    private boolean endFullView;
    /**
     * 断点索引，在断点处停止绘制
     */
    private List<Integer> breakIndex;
    /**跳过空值*/
    private boolean skipZeroPoint = false;
    /**空值时支持显示最小负值*/
    private boolean enableNegativeMin = false;

    public void setStartZero(boolean startZero) {
        this.startZero = startZero;
    }

    public void setEndFullView(boolean endFullView) {
        this.endFullView = endFullView;
    }

    public void setBreakIndex(List<Integer> breakIndex) {
        this.breakIndex = breakIndex;
    }

    public BrokenLine() {
        super();
        breakIndex = new ArrayList<>();
        initPaint();
        initPath();
    }

    private void initPath() {
        backgroundPath = new Path();
        linePath = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        LogUtils.DEBUG.d("BrokenLine", "w="+coordinateWidth+", h="+coordinateHeight);
        try {
            if (isShow) {
                checkParameter();
                // 计算 pxWidth
                pointWidth = getNewCoordinateWidth() / showPointNums;

                backgroundPath.reset();
                linePath.reset();
                PointF PointF = null;
                int drawStartIndex = drawPointIndex, drawEndIndex = 0, size = dataList.size();
                // 画笔大小
                if(strokeWidth != -1){
                    linePaint.setStrokeWidth(strokeWidth);
                }else{
                    linePaint.setStrokeWidth(ChartUtils.getStrokeWidthScale(pointWidth));
                }
                boolean isStart = true;
                boolean isLineEnd = false;
                int bPointCount = 0;
                PointF lastPointF = null;
                // Slot i shows data index drawStartIndex + i. Once that index runs past the list
                // the loop stops, and in skip mode an open segment is first flushed at the last
                // data point.
                for (int i = 0; i < showPointNums && i < size; i++) {
                    drawEndIndex = i + drawStartIndex;
                    if(drawEndIndex >= size){
                        drawEndIndex = size -1;
                        if (skipZeroPoint && bPointCount > 0){
                            PointF = getCoordinatePoint(drawEndIndex, drawEndIndex - drawStartIndex);
                            drawSkipZeroPointPath(canvas, PointF);
                        }
                        break;
                    }
                    String data = dataList.get(drawEndIndex);
                    // Empty or "null" entries draw nothing, but the next valid point is still
                    // joined to the previous one by lineTo.
                    if (TextUtils.isEmpty(data) || TextUtils.equals(dataList.get(drawEndIndex), "null")){
                        continue;
                    }
                    float currentFloat = NumberUtils.toFloat(data);

                    PointF = getCoordinatePoint(drawEndIndex, i);
                    float currentX = PointF.x, currentY = PointF.y;

                    // getCoordinatePoint returns (0,0) for an index beyond the list, and such
                    // points are skipped.
                    if(currentX != 0 || currentY != 0) {

                        // A y under 1 px is pushed down to the stroke width, so a value at YMax is
                        // not cut off at the top edge.
                        if (currentY < 1) {
                            currentY = linePaint.getStrokeWidth();
                            PointF.y = currentY;
                        }
                        // In skip mode each run of non-zero values becomes its own segment. A zero
                        // ends the run, drawing it only if it has two or more points. For example,
                        // values 3,4,0,5 in four slots draw a segment over 3 and 4, then a
                        // one-point path for 5 at the last slot.
                        if (skipZeroPoint){
                            if (currentFloat != 0){
                                if (bPointCount == 0){
                                    linePath.moveTo(currentX, currentY);
                                    setBackgroundPath(PointF, 0);
                                }else {
                                    linePath.lineTo(currentX,currentY);
                                    setBackgroundPath(PointF, 1);
                                }
                                if (i == showPointNums -1 || i == dataList.size()-1 ){
                                    drawSkipZeroPointPath(canvas, PointF);
                                }
                                bPointCount++;
                                lastPointF = PointF;
                            }else {
                                if (bPointCount >= 2){
                                    drawSkipZeroPointPath(canvas, lastPointF);
                                }
                                linePath.reset();
                                backgroundPath.reset();
                                bPointCount = 0;
                            }
                        }else if (isStart) {
                            // With startZero the line starts half a slot left, at the left edge of
                            // the first slot.
                            float startX = startZero ? currentX - pointWidth / 2 : currentX;
                            // With both bounds positive, a zero lies below the visible range. It
                            // only moves the pen and leaves isStart set, so leading zeros never
                            // pull the line or the fill down to the bottom.
                            if (YMax > 0 && YMin > 0 && currentFloat == 0) {
                                // 当最大值和最小值都大于0时，为0的数据初始化不做任何填充线条或者背景处理，只要记录上一个数据即可
                                linePath.moveTo(startX, currentY);
                                // 填充背景路径
                                if (isFill) {
                                    backgroundPath.moveTo(startX, getRealCoordinateHeight() + paddingTop);
                                }
                            } else {
                                linePath.moveTo(startX, currentY);
                                // 填充背景路径
                                if (isFill) {
                                    backgroundPath.moveTo(startX, getRealCoordinateHeight() + paddingTop);
                                    backgroundPath.lineTo(startX, currentY);
                                }
                                isStart = false;
                                // The subclass hook runs once per frame, with the first point that
                                // is actually drawn.
                                onFirstDraw(canvas, linePaint, startX, currentY, dataList.get(drawEndIndex));
                            }
                        } else {
                            // The last slot ends the line at the slot's right edge when
                            // endFullView is set. isLineEnd tells the fill code to extend the same
                            // way.
                            if (i == showPointNums - 1) {
                                float lineEndX = endFullView ? currentX + pointWidth / 2 : currentX;
                                linePath.lineTo(lineEndX, currentY);
                                isLineEnd = true;
                            } else {
                                // The pen jumps both onto a break index and onto the point after
                                // it. With breakIndex {10}, neither 9→10 nor 10→11 is joined,
                                // while the fill still follows every point.
                                if (breakIndex != null && breakIndex.contains(drawEndIndex)) {
                                    linePath.moveTo(currentX, currentY);
                                } else if (breakIndex != null && breakIndex.contains(drawEndIndex-1)) {
                                    linePath.moveTo(currentX, currentY);
                                } else {
                                    linePath.lineTo(currentX, currentY);
                                }
                                if (isFill) {
                                    backgroundPath.lineTo(currentX, currentY);
                                }
                            }

                        }
                    }
                }
                // The fill is closed down to the bottom at the last drawn point and painted before
                // the line, so the line sits on top. Skip mode has already painted its segments
                // inside the loop.
                if(!skipZeroPoint) {
                    if (isFill && PointF!=null) {
                        float pX = endFullView && isLineEnd ? PointF.x + pointWidth / 2 : PointF.x;
                        backgroundPath.lineTo(pX, PointF.y);
                        backgroundPath.lineTo(pX, (getRealCoordinateHeight() + paddingTop));
                        backgroundPath.close();
                        canvas.drawPath(backgroundPath, backgroundPaint);
                    }
                    canvas.drawPath(linePath, linePaint);
                }
                // Shares the window with Coordinates after every visible frame.
                notifyCoordinateChange(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strokes the current segment, closes its fill down to the bottom at the given point, paints
     * it, and clears both paths for the next run.
     */
    private void drawSkipZeroPointPath(Canvas canvas, PointF PointF) {
        canvas.drawPath(linePath, linePaint);
        setBackgroundPath(PointF, 2);
        canvas.drawPath(backgroundPath, backgroundPaint);
        linePath.reset();
        backgroundPath.reset();
    }

    /**
     * Type 0 starts the fill at the bottom and rises to the point, type 1 continues along the
     * line, and type 2 drops back to the bottom and closes. Any other type, or isFill off, leaves
     * the path unchanged.
     */
    private void setBackgroundPath(PointF PointF, int type) {
        if (isFill) {
            if (type == 0){
                backgroundPath.moveTo(PointF.x, getRealCoordinateHeight() + paddingTop);
                backgroundPath.lineTo(PointF.x, PointF.y);
            }else if (type == 1){
                backgroundPath.lineTo(PointF.x, PointF.y);
            }else if (type == 2){
                // 填充背景路径
                backgroundPath.lineTo(PointF.x, PointF.y);
                backgroundPath.lineTo(PointF.x, (getRealCoordinateHeight() + paddingTop));
                backgroundPath.close();
            }
        }
    }

    protected void onFirstDraw(Canvas canvas, Paint paint, float x, float y, String value){}

    /**
     * 根据索引算出当条数据的x，y值
     *
     * @param pointIndex 数据索引
     * @param i          绘制的位置
     * @return 对应的 xy值
     */
    protected PointF getCoordinatePoint(int pointIndex, int i) {
        PointF PointF = new PointF();
        if (dataList.size() - 1 >= pointIndex) {
            String data = dataList.get(pointIndex);
            // x is the centre of slot i. With pointWidth 5 and paddingStart 10, slot 2 gives 22.5.
            // For y, with YMax 10, YMin 0, height 200 and paddingTop 10, a value of 5 maps to 110.
            float x = i * pointWidth + pointWidth / 2 + paddingStart;
            // Maps the value linearly so that YMax is at paddingTop and YMin at the bottom; when
            // YMax equals YMin the point is placed at mid height.
            float y = YMax == YMin ? getRealCoordinateHeight() / 2f + paddingTop : (1 - (NumberUtils.toFloat(data) - YMin) / (YMax - YMin))*getRealCoordinateHeight() + paddingTop;
            PointF.set(x, y);
        }
        return PointF;
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
    }

    public int getLineColor() {
        return linePaint.getColor();
    }

    /**
     * The alpha applies at once, but the colours reach the paint only when setCoordinateHeight
     * next rebuilds the shader.
     */
    public void setLineFillColor(int startColor, int endColor, int alpha) {
        this.isFill = true;
        this.startColor = startColor;
        this.endColor = endColor;
        backgroundPaint.setAlpha(alpha);
    }

    private void initPaint() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5f);
        linePaint.setColor(0xff000000);
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(0xffffffff);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Position where the last applied drag step started.
     */
    private final PointF moveDownPointF = new PointF();

    @Override
    public void move(MotionEvent event) {
        // Single-finger drags are ignored while a pinch is in progress.
        if (!isZooming) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moveDownPointF.x = event.getX();
                    moveDownPointF.y = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A positive moveX means the finger moved left, which advances drawPointIndex
                    // toward later data. A 37 px drag left gives a step of 3.
                    float moveX = moveDownPointF.x - event.getX();
                    // About one point per 10 px of drag and never less than one; drags under 5 px
                    // are ignored and do not reset the anchor, so small motions add up.
                    int moveStep = Math.max((int) Math.abs(moveX) / MIN_FINGER_DISTANCE, 1);
                    if (Math.abs(moveX) >= MIN_MOVE_DISTANCE) {
                        move(moveX, moveStep);
                        calculateData();
                        moveDownPointF.x = event.getX();
                        moveDownPointF.y = event.getY();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void move(float moveXLength, int step) {
        // When the injection object provides a listener, it decides whether the move is allowed,
        // and only result code 0 applies it. Otherwise the move is applied directly.
        OnKlineAbHandicapChangeListener l = null;
        if (injectionObject != null){
            l = injectionObject.getOnKlineAbHandicapChangeListener();
        }
        if (l != null) {
            l.getMoveStateObject().doUpdateMovement(moveXLength, paddingEnd,drawPointIndex, showPointNums, dataList.size(), this, (i, integer) ->{
                // 0 表示允许移动
                if (i == 0){
                    doMoving( moveXLength,  step);
                }
            });
        } else {
            doMoving( moveXLength, step);
        }
    }

    /**
     * The window may run past the last point by marginRightScale. With 100 points, 60 shown and a
     * margin of 10, drawPointIndex is capped at 50. It is also never below 0.
     */
    private void doMoving(float moveXLength, int step) {
        if (moveXLength > 0) {
            drawPointIndex += step;
        } else if (moveXLength < 0) {
            if(drawPointIndex>0) {
                drawPointIndex -= step;
            }
        }
        // 当前最大可移动取值位置
        int bound = dataList.size() - showPointNums+getMarginRightScale();
        // 取最小值
        drawPointIndex = Math.min(bound, drawPointIndex);
        // 最小值是0
        drawPointIndex = Math.max(drawPointIndex, 0);
    }

    @Override
    public void zoom(MotionEvent event) {
        // A second finger going down starts the zoom and records the anchor and spacing. ACTION_UP
        // clears the flag, and moves with two or more pointers compare the spacing against the
        // recorded one.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                isZooming = true;
                zoomPointIndex = getZoomCenterPointIndex(event);
                distance = spacing(event);
                break;
            case MotionEvent.ACTION_UP:
                isZooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float spaceF = spacing(event) - distance;
                    // One step per 10 px of spacing change, at least 1. A change under 10 px is
                    // ignored and the recorded spacing stays, so small moves accumulate. Fingers
                    // closing together call zoomOut, which shows more points.
                    int stepF = Math.max((int) Math.abs(spaceF) / MIN_FINGER_DISTANCE, 1);
                    if (Math.abs(spaceF) >= MIN_FINGER_DISTANCE) {
                        distance = spacing(event);
                        if (spaceF < 0) {
                            // 两指缩小
                            zoomOut(stepF);
                        } else {
                            // 两指放大
                            zoomIn(stepF);
                        }
                        calculateData();
                    }
                }
                break;
        }
    }
    void notifyCoordinateChange(Canvas canvas){
        notifyCoordinateChange(canvas,drawPointIndex,showPointNums);
    }
    @Override
    public void calculateData() {
        // With extremum calculation off, YMax and YMin keep their externally set values, but the
        // listener is still notified.
        if (isCalculateDataExtremum) {
            if (mZoomAndMoveCalculateInterface != null){
                // A supplied calculator takes precedence. A result with fewer than two values
                // leaves the bounds unchanged.
                float[] arr = mZoomAndMoveCalculateInterface.onCalculateMaxMin(drawPointIndex, showPointNums);
                if (arr != null && arr.length >= 2) {
                    YMax = arr[0];
                    YMin = arr[1];
                }
            }else {
                int size = dataList.size();
                int startIndex = drawPointIndex, endIndex = drawPointIndex + showPointNums;
                // Scans from drawPointIndex to the end of the window or the list. Without
                // enableNegativeMin the minimum keeps the smallest positive value and treats 0 as
                // unset: values 0,3,-1,2 give YMin 2 and YMax 3. If drawPointIndex is past the
                // end, the bounds stay unchanged.
                if (size > startIndex) {
                    float maxTmp = 0;
                    float minTmp = NumberUtils.toFloat(dataList.get(startIndex));
                    maxTmp = minTmp;
                    float tmpF = 0;
                    for (int i = startIndex + 1; i < endIndex && i < size; i++) {
                        tmpF = NumberUtils.toFloat(dataList.get(i));
                        if (enableNegativeMin){
                            minTmp = Math.min(tmpF, minTmp);
                        }else {
                            minTmp = tmpF>0&&(tmpF<minTmp||minTmp==0)?tmpF:minTmp;
                        }
                        maxTmp = Math.max(maxTmp, tmpF);
                    }
                    YMax = maxTmp;
                    YMin = minTmp;
                }
            }
        }
        if (mOnCoordinateChangeListener != null) {
            mOnCoordinateChangeListener.onCoordinateChanged(YMax, YMin);
        }
    }

    @Override
    public void zoomIn(int step) {
        // Zooming in from 60 points with step 1 shows 57 and moves the start by 3. If the window
        // then ends before the anchor, it shifts 3 more. The count is then floored at
        // minPointNums, and the start is kept below the anchor (otherwise anchor - 3) and at or
        // above 0.
        if (showPointNums > minPointNums) {
            showPointNums -= scaleShowNumber(step);
            drawPointIndex += scaleDrawIndex(step);
            // 放大时候，以两指中心为准
            if (drawPointIndex + showPointNums < zoomPointIndex) {
                drawPointIndex += scaleShowNumber(step);
            }
            showPointNums = Math.max(showPointNums, minPointNums);
            drawPointIndex = drawPointIndex < zoomPointIndex ?
                    drawPointIndex : zoomPointIndex - 3;
            drawPointIndex = Math.max(drawPointIndex, 0);
        } else {
            showPointNums = minPointNums;
        }
    }

    @Override
    public void zoomOut(int step) {
        // Zooming out from 57 points with step 1 and a default of 60 shows 60 and moves the start
        // back by 3. The start is capped at size - default - 1 and floored at 0.
        if (showPointNums < defaultShowPointNums) {
            showPointNums += scaleShowNumber(step);
            drawPointIndex -= scaleDrawIndex(step);
            showPointNums = Math.min(showPointNums, defaultShowPointNums);
            drawPointIndex = Math.min(drawPointIndex, dataList.size() - defaultShowPointNums - 1);
            drawPointIndex = Math.max(drawPointIndex, 0);
        } else {
            showPointNums = defaultShowPointNums;
        }
    }

    /**
     * Straight-line distance between the first two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Converts each finger's x to a slot, then adds drawPointIndex to the middle slot. With a 300
     * px width and 60 points, fingers at 50 and 150 fall in slots 10 and 30, giving drawPointIndex
     * + 20.
     */
    private int getZoomCenterPointIndex(MotionEvent event) {
        float x1 = Math.min(event.getX(0), event.getX(1));
        float x2 = Math.max(event.getX(0), event.getX(1));
        int fromPointIndex = (int) (x1 * showPointNums / getNewCoordinateWidth());
        int toPointIndex = (int) (x2 * showPointNums / getNewCoordinateWidth());
        return (toPointIndex - fromPointIndex) / 2 + fromPointIndex + drawPointIndex;
    }

    @Override
    public void setCoordinateHeight(float coordinateHeight) {
        super.setCoordinateHeight(coordinateHeight);
        // Builds the gradient from the current startColor and endColor over 0 to the new height,
        // so setLineFillColor must run before this call for new colours to show.
        Shader mShader = new LinearGradient(0, 0, 0, coordinateHeight, startColor, endColor, Shader.TileMode.MIRROR);    // 一个材质,打造出一个线性梯度沿著一条线。
        backgroundPaint.setShader(mShader);
    }

    @Override
    public void setCoordinateWidth(float width) {
        super.setCoordinateWidth(width);
    }

    public List<String> getDataList() {
        return dataList;
    }

    public void setDataList(List<String> dataList) {
        // A null list leaves the data unchanged. Otherwise the contents are copied, so later edits
        // to the caller's list do not reach the chart.
        if (dataList != null) {
            // 自己不要使用引用，由外部管理
            this.dataList.clear();
            this.dataList.addAll(dataList);
        }
    }

    public void setFill(boolean fill) {
        this.isFill = fill;
    }

    public boolean isFill() {
        return isFill;
    }

    @Override
    public int getDrawPointIndex() {
        return drawPointIndex;
    }

    @Override
    public void setDrawPointIndex(int drawPointIndex) {
        this.drawPointIndex = drawPointIndex;
    }

    public int getShowPointNumbers() {
        return showPointNums;
    }

    @Override
    public void setMinPointNumbers(int minPointNums) {
        this.minPointNums = minPointNums;
    }

    @Override
    public int getDefaultShowPointNumbers() {
        return defaultShowPointNums;
    }

    @Override
    public void setDefaultShowPointNumbers(int showPointNums) {
        this.defaultShowPointNums = showPointNums;
        // Also resets the current window size, so the chart starts at the zoom-out limit.
        this.showPointNums = showPointNums;
    }

    @Override
    public float getPxWidth() {
        return pointWidth;
    }

    @Override
    public void setShowPointNumber(int pointNums){
        this.showPointNums = pointNums;
    }

    public void setLineStrokeWidth(float strokeWidth){
        this.strokeWidth = strokeWidth;
    }

    public void setSkipZeroPoint(boolean skipZeroPoint) {
        this.skipZeroPoint = skipZeroPoint;
    }

    public void setEnableNegativeMin(boolean enableNegativeMin) {
        this.enableNegativeMin = enableNegativeMin;
    }
}
