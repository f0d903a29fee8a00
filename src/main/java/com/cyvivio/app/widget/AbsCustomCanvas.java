/*
 * Base for pluggable painters: a host view calls draw with its canvas, a paint, itself and the
 * value held here, and may forward touch phases to the three hooks, which do nothing unless a
 * subclass overrides them.
 */
package com.cyvivio.app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public abstract class AbsCustomCanvas<T> {

    protected int mColor;

    protected T t;

    public AbsCustomCanvas(T t){
        this.t = t;
    }

    public void setColor(int color){
        mColor = color;
    }

    public abstract void draw(Canvas canvas, Paint paint, View view, T t);


    protected void onActionDown(MotionEvent motionEvent){

    }

    protected void onActionMove(MotionEvent motionEvent){

    }


    protected void onActionUp(MotionEvent motionEvent){

    }


    public T get() {
        return t;
    }

    public void set(T t) {
        this.t = t;
    }



    /**
     * Gives the distance from the ascent (negative, above the baseline) to the bottom, so the
     * subtraction adds both extents; e.g. ascent -30 and bottom 8 give 38.
     */
    public final float getPaintHeight(Paint textPaint) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float height = fontMetrics.bottom - fontMetrics.ascent;
        return height;
    }

}
