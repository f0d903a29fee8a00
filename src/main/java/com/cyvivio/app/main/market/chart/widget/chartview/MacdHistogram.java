/*
 * Draws a MACD histogram with one vertical bar per visible value, rising from a horizontal center
 * line for positive values and dropping below it for negative ones, and scrolls or pinch-zooms the
 * visible window in response to touch. The window is the pair mDrawHistogramIndex (first data
 * index shown) and mShowHistogramNums (how many equal slots split the width). doMoving, zoomIn and
 * zoomOut change that pair, and calculateData then refits YMax to it and reports the range. draw
 * reads the same pair to place bars and hands it to notifyCoordinateChange.
 */
package com.cyvivio.app.main.market.chart.widget.chartview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.widget.index.OnKlineAbHandicapChangeListener;
import com.cyvivio.common.BUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MacdHistogram extends BaseViewContainer {
    private Paint mPaint;
    private boolean mIsFill = true;
    /**
     * The same list instance is kept for the object's life, because setDataList replaces its
     * contents in place, so callers of getDataList keep seeing current data.
     */
    private List<MacdBean> mDataList = new CopyOnWriteArrayList<>();
    /**
     * Index in mDataList of the leftmost visible bar; doMoving, zoomIn and zoomOut keep it at or
     * above 0.
     */
    private int mDrawHistogramIndex = 0;
    /**
     * Number of equal slots the drawing width is divided into; draw divides by it, so it must not
     * be 0.
     */
    private int mShowHistogramNums = 2;
    /**
     * Lower bound that zoomIn holds the visible count to.
     */
    private int mMinHistogramNums = 1;
    /**
     * Upper bound for zoomOut, and also the starting count set by setDefaultShowPointNumbers.
     */
    private int mDefaultShowHistogramNums = 2;

    private int mUpColor = Color.parseColor("#ff322e"); // 红色
    private int mDownColor = Color.parseColor("#2eff2e"); // 绿色
    private int mEvenColor = Color.parseColor("#656565"); // 灰色

    private float mSpace = 0; // 每个上涨和下跌之间的空隙

    private float mDistance = 0f; // 双指之间的距离
    private int mZoomHistogramIndex = 0; // 当前手势缩放的中点位置
    private boolean mIsZooming = false; // 是否正在缩放中

    private float mPointWidth = 0; // 每个柱状体的宽度

    /**
     * Touch anchor from ACTION_DOWN against which each ACTION_MOVE distance is measured.
     */
    private PointF mMoveDownHistogramF = new PointF();

    public MacdHistogram() {
        initPaint();
    }

    public MacdHistogram(float yMax, float yMin) {
        this.YMax = yMax;
        this.YMin = yMin;
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(UIUtils.dp2px(BUtils.getApp(), 1f));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        try {
            if (!isShow) {
                return;
            }
            checkParameter();
            // Slot width: a 700 px width with 70 bars gives 10 px per bar, and each bar is drawn
            // at its slot's center.
            mPointWidth = getNewCoordinateWidth() / mShowHistogramNums;

            // Each bar is a line, so the paint's stroke width is the bar's thickness and follows
            // the slot width.
            mPaint.setStrokeWidth(ChartUtils.getStrokeWidthScale(mPointWidth));

            int dataSize = mDataList.size();
            // i is the on-screen slot and index is the data position; both bounds stop the loop at
            // the list end when the window runs past it.
            for (int i = 0; i < mShowHistogramNums && i < dataSize; i++) {
                int index = mDrawHistogramIndex + i;
                if (index < dataSize) {
                    MacdBean macdBean = mDataList.get(index);
                    PointF pointStartF = getLeftTopPoint(i, macdBean);
                    PointF pointEndF = getRightBottomPoint(i, macdBean);

                    // A zero value gets the even color, but its top and bottom points both sit on
                    // the center line, so it draws as a zero-length line.
                    if (macdBean.getMacd() > 0) {
                        mPaint.setColor(mUpColor);
                    } else if (macdBean.getMacd() < 0) {
                        mPaint.setColor(mDownColor);
                    } else {
                        mPaint.setColor(mEvenColor);
                    }
                    canvas.drawLine(pointStartF.x, pointStartF.y, pointEndF.x, pointEndF.y, mPaint);
                }
            }

            notifyCoordinateChange(canvas);
        } catch (Exception e) {
            LogUtils.DEBUG.d("MACD","macd异常",e);
        }
    }

    /**
     * Top end of bar i, at x = paddingStart + i*w + w/2 (the slot center). For positive MACD, y =
     * (1 - macd/YMax) * height/2, so a value equal to YMax reaches y 0 (the top) and half of YMax
     * lands at height/4. Zero or negative values start at the center line. The (0,0) branch is
     * reached only when the list holds i or fewer items.
     */
    private PointF getLeftTopPoint(int i, MacdBean macdBean) {
        PointF pointF = new PointF();
        mSpace = mPointWidth / 7f;
        // 因为i是从0开始递增，dateList.size()是从1开始的
        if (mDataList.size() - 1 >= i) {
            float pointX = paddingStart + i * mPointWidth + mPointWidth / 2f;
            float pointY = coordinateHeight / 2f;
            pointF.set(pointX,
                    macdBean.getMacd() > 0 ? (1f - macdBean.getMacd() / YMax) * coordinateHeight / 2f : pointY);
        } else {
            pointF.set(0, 0);
        }
        return pointF;
    }

    /**
     * Bottom end of bar i, at the same x. For negative MACD the same formula goes below center, so
     * macd = -YMax gives y = height; positive or zero values end on the center line. It recomputes
     * mPointWidth from the current width and count.
     */
    private PointF getRightBottomPoint(int i, MacdBean macdBean) {
        PointF pointF = new PointF();
        mPointWidth = getNewCoordinateWidth() / mShowHistogramNums;
        mSpace = mPointWidth / 7f;
        float pointX = paddingStart + i * mPointWidth + mPointWidth / 2f;
        float pointY = coordinateHeight / 2f;
        pointF.set(pointX, macdBean.getMacd() < 0 ? (1f - macdBean.getMacd() / YMax) * coordinateHeight / 2f : pointY);
        return pointF;
    }

    private void notifyCoordinateChange(Canvas canvas) {
        notifyCoordinateChange(canvas, mDrawHistogramIndex, mShowHistogramNums);
    }

    /**
     * Single-finger scrolling, ignored while a pinch is active. moveX is anchor minus current x,
     * so dragging left is positive. step is one bar per 10 px and at least 1: a 27 px drag moves 2
     * bars, a 7 px drag moves 1 bar, and under 5 px nothing moves.
     */
    @Override
    public void move(MotionEvent event) {
        if (!mIsZooming) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mMoveDownHistogramF.x = event.getX();
                    mMoveDownHistogramF.y = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = mMoveDownHistogramF.x - event.getX();
                    int step = Math.max(1, (int) Math.abs(moveX) / 10);
                    if (Math.abs(moveX) >= 5) {
                        move(moveX, step);
                        // Refits the Y range to the window after the move is requested.
                        calculateData();
                        // The anchor moves only when a step is taken, so small moves add up.
                        mMoveDownHistogramF.x = event.getX();
                        mMoveDownHistogramF.y = event.getY();
                    }
                    break;
            }
        }
    }


    /**
     * When the injected object supplies a handicap-change listener, the move goes through its
     * move-state object, and the window shifts only if the callback reports 0. Without a listener,
     * doMoving runs directly.
     */
    @Override
    public void move(float moveX, int step) {

        OnKlineAbHandicapChangeListener listener = null;
        if(injectionObject!=null){
            listener = injectionObject.getOnKlineAbHandicapChangeListener();
        }
        if(listener!=null){
            listener.getMoveStateObject().doUpdateMovement( moveX, paddingEnd, mDrawHistogramIndex,mShowHistogramNums,mDataList.size(), this,(result,movement)->{
                if(result == 0){
                    doMoving(moveX,step);
                }
            });
        }else{
            doMoving(moveX,step);
        }
    }

    /**
     * Positive moveX advances the window toward later data, and negative moves it back. The result
     * is clamped to [0, size - shown + getMarginRightScale()], with the lower bound applied last
     * so it wins. For example, 100 values, 40 shown and a margin of 5 allow a start of at most 65,
     * which leaves five empty slots at the right.
     */
    private void doMoving(float moveX, int step){
        if (moveX > 0) {
            // left
            mDrawHistogramIndex += step;
        } else if (moveX < 0) {
            // right
            if (mDrawHistogramIndex > 0) {
                mDrawHistogramIndex -= step;
            }
        }

        int drawIndexRange = mDataList.size() - mShowHistogramNums + getMarginRightScale();
        mDrawHistogramIndex = Math.min(mDrawHistogramIndex, drawIndexRange);
        mDrawHistogramIndex = Math.max(mDrawHistogramIndex,0);
    }

    /**
     * ACTION_POINTER_DOWN records the center bar and the finger distance. Each later change in
     * distance of at least 10 px becomes a step of one per 10 px and rebases the distance.
     * Spreading the fingers zooms in to fewer bars, and pinching them together zooms out.
     * mIsZooming stays set until ACTION_UP, which keeps move() from scrolling in between.
     */
    @Override
    public void zoom(MotionEvent event) {
        int step = 1;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                mIsZooming = true;
                mZoomHistogramIndex = getZoomCenterHistogramIndex(event);
                mDistance = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // spacing reads two pointers, so it runs only when at least two are down.
                if (event.getPointerCount() >= 2) {
                    float scale = spacing(event) - mDistance;
                    if (Math.abs(scale) >= 10) {
                        step = (int) Math.abs(scale) / 10;
                        step = step >= 1 ? step : 1;
                        mDistance = spacing(event);
                        if (scale < 0) {
                            // zoom out
                            zoomOut(step);
                        } else {
                            // zoom in
                            zoomIn(step);
                        }
                        calculateData();
                    }
                }
                break;
            case MotionEvent.ACTION_UP: // 手指离开屏幕
                mIsZooming = false;
                break;
        }
    }

    @Override
    public void calculateData() {
        // The Y range is rebuilt only when enabled: either from the external calculator or from
        // the visible window's largest absolute MACD. YMin is always forced to 0, so bars scale
        // symmetrically around the center line.
        if (isCalculateDataExtremum) {
            if ((mZoomAndMoveCalculateInterface != null)) {
                //下面的最大值和最小值是经过计算的
                float[] maxAndMinArray = mZoomAndMoveCalculateInterface.onCalculateMaxMin(mDrawHistogramIndex, mShowHistogramNums);
                if (maxAndMinArray != null && maxAndMinArray.length >= 1) {
                    YMax = maxAndMinArray[0];
                }
                // Y轴的最小值取0
                YMin = 0;
            } else {
                // If the window starts past the end of the data, YMax keeps its previous value.
                if (mDataList.size() > mDrawHistogramIndex) {
                    float min = mDataList.get(mDrawHistogramIndex).getMacd();
                    // Only magnitudes count, so the tallest bar of either sign reaches the edge:
                    // values 3, -8 and 5 give YMax 8.
                    float max = Math.abs(mDataList.get(mDrawHistogramIndex).getMacd());
                    for (int i = mDrawHistogramIndex + 1; i < mDrawHistogramIndex + mShowHistogramNums; i++) {
                        if (i < mDataList.size()) {
                            float data = mDataList.get(i).getMacd();
                            max = (max > Math.abs(data)) ? max : Math.abs(data);
                            if (data < min && data > 0) {
                                min = data;
                            }
                        }
                    }
                    YMax = max;
                    YMin = 0;
                }
            }
        }
        // Listeners are told the range even when isCalculateDataExtremum is off, in which case
        // they get the unchanged values.
        if (mOnCoordinateChangeListener != null) {
            mOnCoordinateChangeListener.onCoordinateChanged(YMax, YMin);
        }
    }

    /**
     * Shrinks the visible count by scaleShowNumber(step) and shifts the start by
     * scaleDrawIndex(step), then pulls the window toward the zoom center. If the window ends
     * before the center, it moves right again. If the start reaches or passes the center, it is
     * set 3 bars before it (center 50 with start 52 gives 47), never below 0. At or below the
     * minimum, the count is just set to mMinHistogramNums.
     */
    @Override
    public void zoomIn(int step) {
        if (mShowHistogramNums > mMinHistogramNums) {
            mShowHistogramNums -= scaleShowNumber(step);
            mDrawHistogramIndex += scaleDrawIndex(step);

            // 最右侧点的位置小于中点的时候
            if (mDrawHistogramIndex + mShowHistogramNums < mZoomHistogramIndex) {
                mDrawHistogramIndex += scaleShowNumber(step);
            }

            // 判断范围是否溢出
            mShowHistogramNums = mShowHistogramNums < mMinHistogramNums ? mMinHistogramNums : mShowHistogramNums;
            mDrawHistogramIndex = mDrawHistogramIndex >= mZoomHistogramIndex ? mZoomHistogramIndex - 3 : mDrawHistogramIndex;
            mDrawHistogramIndex = mDrawHistogramIndex < 0 ? 0 : mDrawHistogramIndex;
        } else {
            // 只能缩小到最小点数
            mShowHistogramNums = mMinHistogramNums;
        }
    }

    /**
     * Mirror of zoomIn, capped by mDefaultShowHistogramNums. The start is then limited to size -
     * default - 1 and to no less than 0: with 100 values and a default of 60, it can be at most
     * 39.
     */
    @Override
    public void zoomOut(int step) {
        if (mShowHistogramNums < mDefaultShowHistogramNums) {
            // 缩小的时候同放大的时候是相反的
            mShowHistogramNums += scaleShowNumber(step);
            mDrawHistogramIndex -= scaleDrawIndex(step);

            mShowHistogramNums = mShowHistogramNums > mDefaultShowHistogramNums ? mDefaultShowHistogramNums : mShowHistogramNums;
            mDrawHistogramIndex = mDrawHistogramIndex >= mDataList.size() - mDefaultShowHistogramNums - 1 ? (int) (mDataList.size() - mDefaultShowHistogramNums - 1) :
                    mDrawHistogramIndex;
            mDrawHistogramIndex = (mDrawHistogramIndex < 0) ? 0 : mDrawHistogramIndex;
        } else {
            mShowHistogramNums = mDefaultShowHistogramNums;
        }
    }

    /**
     * Straight-line distance between the first two pointers; the event must carry at least two.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Maps each finger's x to a slot as x * shown / width, takes the middle slot and adds the
     * start index. On a 600 px width with 60 bars, fingers at 120 and 360 fall in slots 12 and 36,
     * so the center is start + 24.
     */
    private int getZoomCenterHistogramIndex(MotionEvent event) {
        float left = Math.min(event.getX(0), event.getX(1)); // 双指中第一指的X坐标
        float right = Math.max(event.getX(0), event.getX(1));
        int leftHistogram = (int) (left * mShowHistogramNums / getNewCoordinateWidth()); // 双指之间的柱状体个数
        int rightHistogram = (int) (right * mShowHistogramNums / getNewCoordinateWidth());
        int middleHistogram = (rightHistogram - leftHistogram) / 2 + leftHistogram;
        return mDrawHistogramIndex + middleHistogram;
    }

    private void calculateDrawHistogramIndex(MotionEvent event, int switchValue) {
        int zoomIndex = getZoomCenterHistogramIndex(event);
        if (switchValue == 1) {
            // 放大的时候的操作
            if (zoomIndex - mZoomHistogramIndex <= 0) {
                if (zoomIndex - mZoomHistogramIndex < 0) {
                    mDrawHistogramIndex = mDrawHistogramIndex + 1;
                }
            }
        } else if (switchValue == -1) {
            if (zoomIndex - mZoomHistogramIndex > 0) {
                mDrawHistogramIndex = mDrawHistogramIndex - 1;
            }
        }
        mDrawHistogramIndex = mDrawHistogramIndex >= mDataList.size() ? mDataList.size() - 1 : mDrawHistogramIndex;
        mDrawHistogramIndex = mDrawHistogramIndex < 0 ? 0 : mDrawHistogramIndex;
    }

    @Override
    public void setCoordinateHeight(float coordinateHeight) {
        super.setCoordinateHeight(coordinateHeight);
    }

    @Override
    public void setCoordinateWidth(float coordinateWidth) {
        super.setCoordinateWidth(coordinateWidth);
    }


    /**
     * Arguments come in up, even, down order.
     */
    public void setColor(int upColor, int evenColor, int downColor) {
        this.mUpColor = upColor;
        this.mDownColor = downColor;
        this.mEvenColor = evenColor;
    }

    public void setUpColor(int upColor) {
        this.mUpColor = upColor;
    }

    public void setEvenColor(int evenColor) {
        this.mEvenColor = evenColor;
    }

    public void setDownColor(int downColor) {
        this.mDownColor = downColor;
    }

    public List<MacdBean> getDataList() {
        return mDataList;
    }

    /**
     * Null is ignored and the old contents stay. Otherwise the contents are replaced, and the
     * window indexes are left unchanged.
     */
    public void setDataList(List<MacdBean> dataList) {
        if (dataList != null) {
            this.mDataList.clear();
            this.mDataList.addAll(dataList);
        }
    }

    public boolean isFill() {
        return mIsFill;
    }

    @Override
    public int getDrawPointIndex() {
        return mDrawHistogramIndex;
    }

    /**
     * Stored as given, without the clamping that the scroll and zoom paths apply.
     */
    @Override
    public void setDrawPointIndex(int drawHistogramIndex) {
        this.mDrawHistogramIndex = drawHistogramIndex;
    }

    public int getShowHistogramNums() {
        return mShowHistogramNums;
    }

    @Override
    public void setMinPointNumbers(int minPointNumbers) {
        this.mMinHistogramNums = minPointNumbers;
    }

    /**
     * Sets both the zoom-out ceiling and the current count, so the view returns to the default
     * size.
     */
    @Override
    public void setDefaultShowPointNumbers(int defaultShowHistogramNums) {
        this.mDefaultShowHistogramNums = defaultShowHistogramNums;
        this.mShowHistogramNums = defaultShowHistogramNums;
    }

    @Override
    public int getDefaultShowPointNumbers() {
        return mDefaultShowHistogramNums;
    }

    public void setFill(boolean fill) {
        mIsFill = fill;
        if (mIsFill) {
            mPaint.setStyle(Paint.Style.FILL);
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * Slot width from the latest draw; it is 0 before the first draw.
     */
    @Override
    public float getPxWidth() {
        return mPointWidth;
    }

    /**
     * Stored as given; zoomIn and zoomOut only bound it on their next call.
     */
    @Override
    public void setShowPointNumber(int showPointNumber) {
        this.mShowHistogramNums = showPointNumber;
    }

    /**
     * One histogram value; its sign chooses both the color and whether the bar rises above or
     * drops below the center line.
     */
    public static class MacdBean {
        private float macd = 0;

        public MacdBean(float macd) {
            this.macd = macd;
        }

        public float getMacd() {
            return macd;
        }

        public void setMacd(float macd) {
            this.macd = macd;
        }
    }
}
