/*
 * LinearLayout that lets an AbsCustomCanvas paint its background and receive its touches. onDraw
 * hands the painter the canvas, a dark-grey stroke paint, the layout itself and the painter's
 * value before normal drawing. onTouchEvent forwards down, move, and up or cancel to the painter's
 * hooks. With no painter set, it behaves as a plain LinearLayout.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CustomBgLinearLayout extends LinearLayout {

    private AbsCustomCanvas mAbsCustomCanvas;

    private Paint mPaint;

    public CustomBgLinearLayout(Context context) {
        super(context);
        init();
    }

    public CustomBgLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomBgLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public <T> void setAbsCustomCanvas(AbsCustomCanvas<T> canvas) {
        mAbsCustomCanvas = canvas;
        postInvalidate();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setStyle(Paint.Style.STROKE);

        // LinearLayout skips onDraw by default; clearing this flag lets the painter run.
        setWillNotDraw(false);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (mAbsCustomCanvas != null) {
            // While a painter is set, the view's background is replaced with transparent, so the
            // painter's drawing is what shows.
            setBackgroundColor(Color.TRANSPARENT);

            mAbsCustomCanvas.draw(canvas, mPaint, this, mAbsCustomCanvas.get());
        }
        super.onDraw(canvas);
    }

    public final Paint getPaint() {
        return mPaint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (mAbsCustomCanvas != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mAbsCustomCanvas.onActionDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mAbsCustomCanvas.onActionMove(event);
                    break;
                // Cancel is routed to onActionUp too, so the painter sees every gesture end.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mAbsCustomCanvas.onActionUp(event);
                    break;
            }
        }
        // The event still goes to LinearLayout afterwards, and its return value decides whether
        // the rest of the gesture arrives.
        return super.onTouchEvent(event);
    }
}
