/*
 * Base node of a tree of chart elements. It holds the drawing size, padding, Y range and children,
 * and passes size and padding settings down to every child. draw walks the children and gives any
 * child without a positive drawable area the parent's real height or width before drawing it.
 * calculateData, move, zoom and the point-count setters are empty hooks for subclasses, and
 * setAllMaxMinValue feeds a range and a point count through them.
 */
package com.cyvivio.app.main.market.chart.widget.chartview;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.cyvivio.app.main.market.chart.widget.InjectionListener;
import com.cyvivio.app.main.market.chart.widget.InjectionObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ViewContainer implements InjectionListener {


    protected float coordinateHeight = 0.0f;//绘制线的总高
    protected float coordinateWidth = 0.0f;//绘制线的总宽
    protected float YMax = 0.0f;
    protected float YMin = 0.0f;//最大最小值可根据需求重写为其他
    /**
     * The base draw does not read this; subclasses such as TextLine skip their drawing when it is
     * false.
     */
    boolean isShow = true;
    /**
     * TextLine's calculateData only recomputes YMax/YMin when this is true, so the range set
     * through setters stays otherwise.
     */
    boolean isCalculateDataExtremum = true;
    int paddingStart = 0;
    int paddingEnd;
    int paddingTop;
    int paddingBottom;
    ZoomAndMoveCalculateInterface mZoomAndMoveCalculateInterface = null;
    OnCoordinateChangeListener mOnCoordinateChangeListener = null;
    /**
     * Iteration over a CopyOnWriteArrayList uses a snapshot, so adding or removing children during
     * draw does not change the pass in progress.
     */
    private final CopyOnWriteArrayList<ViewContainer> childrenList = new CopyOnWriteArrayList<>();
    /**
     * Kept apart from YMin/YMax; setAllMaxMinValue sets both pairs to the same values.
     */
    protected float minDataValue;
    protected float maxDataValue;
    private int dec = 2;
    protected InjectionObject injectionObject;

    /**
     * Throws IllegalArgumentException when the drawable area minus padding is zero or negative.
     */
    protected void checkParameter() {
        if (getRealCoordinateHeight() <= 0) {
            throw new IllegalArgumentException("coordinateHeight can't be zero or smaller than zero");
        }
        if (getRealCoordinateWidth() <= 0) {
            throw new IllegalArgumentException("coordinateWidth can't be zero or smaller than zero");
        }
    }

    public void draw(Canvas canvas) {
        for (ViewContainer chartBaseLineView : childrenList) {
            // A child keeps its own size if it is positive; the parent's is copied only when the
            // parent's is positive.
            if (chartBaseLineView.getRealCoordinateHeight() <= 0
                    && getRealCoordinateHeight() > 0) {
                chartBaseLineView.setCoordinateHeight(getRealCoordinateHeight());
            }
            if (chartBaseLineView.getRealCoordinateWidth() <= 0
                    && getRealCoordinateWidth() > 0) {
                chartBaseLineView.setCoordinateWidth(getRealCoordinateWidth());
            }
            chartBaseLineView.draw(canvas);
        }
    }


    public void addChildren(ViewContainer line) {
        // Adding a child that is already present, by equals, is ignored.
        if (!childrenList.contains(line)) {
            childrenList.add(line);
        }
    }

    public void removeChildren(ViewContainer line) {
        childrenList.remove(line);
    }

    public void removeAll() {
        childrenList.clear();
    }

    /**
     * The base returns 0; TextLine returns its per-slot width from the last draw.
     */
    public float getPxWidth() {
        return 0;
    }

    public List<ViewContainer> getChildrenList() {
        return childrenList;
    }

    /**
     * Propagates recursively, so every descendant gets the same height and any subclass override
     * runs for each one.
     */
    public void setCoordinateHeight(float coordinateHeight) {
        this.coordinateHeight = coordinateHeight;
        for (ViewContainer child : this.getChildrenList()) {
            child.setCoordinateHeight(coordinateHeight);
        }
    }

    public void setCoordinateWidth(float coordinateWidth) {
        this.coordinateWidth = coordinateWidth;
        for (ViewContainer child : this.getChildrenList()) {
            child.setCoordinateWidth(coordinateWidth);
        }
    }

    public float getYMax() {
        return YMax;
    }

    public void setYMax(float YMax) {
        this.YMax = YMax;
    }

    public float getYMin() {
        return YMin;
    }

    public void setYMin(float YMin) {
        this.YMin = YMin;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public void setZoomAndMoveCalculateInterface(ZoomAndMoveCalculateInterface zoomAndMoveCalculateInterface) {
        this.mZoomAndMoveCalculateInterface = zoomAndMoveCalculateInterface;
    }

    public void setOnCoordinateChangeListener(OnCoordinateChangeListener onCoordinateChangeListener) {
        this.mOnCoordinateChangeListener = onCoordinateChangeListener;
    }

    float getMinDataValue() {
        return minDataValue;
    }

    public void setMinDataValue(float minDataValue) {
        this.minDataValue = minDataValue;
    }

    float getMaxDataValue() {
        return maxDataValue;
    }

    public void setMaxDataValue(float maxDataValue) {
        this.maxDataValue = maxDataValue;
    }

    public void setMinPointNumbers(int minPointNumber) {

    }

    public void setShowPointNumber(int showPointNumber) {

    }

    /**
     * For example, in TextLine the point count becomes both the window size and the zoom-in
     * minimum; in the base class those two setters do nothing.
     */
    public void setAllMaxMinValue(float max, float min, int shownPointNumber) {
        setMaxDataValue(max);
        setMinDataValue(min);
        setYMax(max);
        setYMin(min);
        setShowPointNumber(shownPointNumber);
        setMinPointNumbers(shownPointNumber);
    }

    public void setDec(int dec) {
        this.dec = dec;
    }

    public int getDec() {
        return dec;
    }

    public void setCalculateDataExtremum(boolean calculateDataExtremum) {
        this.isCalculateDataExtremum = calculateDataExtremum;
    }

    /**
     * Full size minus top and bottom padding; for example a height of 400 with padding 10 and 20
     * gives 370.
     */
    protected float getRealCoordinateHeight() {
        return coordinateHeight - paddingBottom - paddingTop;
    }

    protected float getRealCoordinateWidth() {
        return coordinateWidth - paddingStart - paddingEnd;
    }

    /**
     * Returns [max, min] for the window starting at startIndex; TextLine reads only the first two
     * entries.
     */
    public interface ZoomAndMoveCalculateInterface {
        float[] onCalculateMaxMin(int startIndex, int showItemNumbers);
    }

    public interface OnCoordinateChangeListener {
        void onCoordinateChanged(float realAreaY, float realAreaH);
    }

    public void setPaddingStart(int paddingStart) {
        this.paddingStart = paddingStart;
        for (ViewContainer child : this.getChildrenList()) {
            child.setPaddingStart(paddingStart);
        }
    }

    public void setPaddingEnd(int paddingEnd) {
        this.paddingEnd = paddingEnd;
        for (ViewContainer child : this.getChildrenList()) {
            child.setPaddingEnd(paddingEnd);
        }
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        for (ViewContainer child : this.getChildrenList()) {
            child.setPaddingTop(paddingTop);
        }
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
        for (ViewContainer child : this.getChildrenList()) {
            child.setPaddingBottom(paddingBottom);
        }
    }

    /**
     * Sets all four values before passing them to the children, so each child receives the full
     * set at once.
     */
    public void setPadding(int paddingStart, int paddingTop, int paddingEnd, int paddingBottom) {
        this.paddingStart = paddingStart;
        this.paddingTop = paddingTop;
        this.paddingEnd = paddingEnd;
        this.paddingBottom = paddingBottom;
        for (ViewContainer child : this.getChildrenList()) {
            child.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
        }
    }

    public int getPaddingStart() {
        return paddingStart;
    }

    public int getPaddingEnd() {
        return paddingEnd;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    /**
     * X of the right edge of the drawable area.
     */
    public float getEnd() {
        return coordinateWidth - paddingEnd;
    }

    public float getBottom() {
        return coordinateHeight - paddingBottom;
    }


    /**
     * Same result as getRealCoordinateWidth, but public.
     */
    public float getNewCoordinateWidth() {
        return coordinateWidth - paddingStart - paddingEnd;
    }

    public float getNewCoordinateHeight() {
        return coordinateHeight - paddingTop - paddingBottom;
    }

    public void calculateData() {
    }

    public void move(MotionEvent event) {
    }

    public void move(float distance, int moveStep) {
    }

    public void zoom(MotionEvent event) {
    }

    public void zoomIn(int step) {
    }

    public void zoomOut(int step) {
    }

    @Override
    public void setInjectionObject(InjectionObject injectionObject) {
        this.injectionObject = injectionObject;
    }

    @Override
    public InjectionObject getInjectionObject() {
        return injectionObject;
    }
}
