/*
 * AppCompatTextView whose background can be painted by an AbsCustomCanvas. onDraw hands the
 * painter the canvas, a dark-grey stroke paint, the view and the painter's value, then draws the
 * text on top.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomBgTextView extends AppCompatTextView {
    private AbsCustomCanvas mAbsCustomCanvas;

    private Paint mPaint;

    public CustomBgTextView(Context context) {
        super(context);
        init(context);
    }

    public CustomBgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomBgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public <T> void setAbsCustomCanvas(AbsCustomCanvas<T> canvas) {
        // Takes effect on the next frame through postInvalidate; passing null turns custom
        // painting off.
        mAbsCustomCanvas = canvas;
        postInvalidate();
    }

    private void init(Context context){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Painting before super.onDraw keeps the text above the custom drawing. The view's own
        // background is set to transparent while a painter is set.
        if(mAbsCustomCanvas != null){
            setBackgroundColor(Color.TRANSPARENT);

            mAbsCustomCanvas.draw(canvas, mPaint, this, mAbsCustomCanvas.get());
        }
        super.onDraw(canvas);
    }
}
