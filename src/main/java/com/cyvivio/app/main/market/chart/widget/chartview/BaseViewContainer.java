/*
 * Keeps the visible data window shared between a chart layer and its Coordinates object.
 * notifyCoordinateChange pushes the first drawn index and the point count into the Coordinates set
 * by setCoordinate. Subclasses supply the window accessors, and the right margin comes from the
 * injection object when one is set. The scale helpers turn one zoom step into three points.
 */
package com.cyvivio.app.main.market.chart.widget.chartview;

import android.graphics.Canvas;

import com.cyvivio.app.main.market.chart.widget.InjectionObject;

public abstract class BaseViewContainer extends ViewContainer{
    protected Coordinates coordinates = null;
    public static final int MARGIN_RIGHT_SCALE = 10;
    public static final int MIN_MOVE_DISTANCE = 5;
    public static final int MIN_FINGER_DISTANCE = 10;
    protected int marginRightScale = MARGIN_RIGHT_SCALE;
    /**
     * Does nothing until setCoordinate has supplied an object, so callers can call it on every
     * frame.
     */
    protected void notifyCoordinateChange(Canvas canvas, int drawPointIndex,int showPointNums){
        if(coordinates != null){
            coordinates.setDrawPointIndex(drawPointIndex);
            coordinates.setShowPointNums(showPointNums);
        }
    }

    public void setCoordinate(Coordinates coordinate){
        this.coordinates = coordinate;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public int getMarginRightScale() {
        return marginRightScale;
    }

    public void setMarginRightScale(int marginRightScale) {
        this.marginRightScale = marginRightScale;
    }

    @Override
    public void setInjectionObject(InjectionObject injectionObject) {
        super.setInjectionObject(injectionObject);
        if (injectionObject!=null){
            // A non-null injection overrides any value set earlier through setMarginRightScale. A
            // null injection keeps the current margin.
            setMarginRightScale(injectionObject.getMarginRightScale());
        }
    }

    public abstract int getDrawPointIndex();

    public abstract void setDrawPointIndex(int drawPointIndex);

    public abstract int getDefaultShowPointNumbers();

    public abstract void setDefaultShowPointNumbers(int showPointNums);

    /**
     * Triples the step, so a zoom step of 2 shifts the window by 6 points.
     */
    protected int scaleDrawIndex(int v){
        return v*3;
    }

    protected int scaleShowNumber(int v){
        return v*3;
    }
}
