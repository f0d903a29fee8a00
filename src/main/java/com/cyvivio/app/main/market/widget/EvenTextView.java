/*
 * Draws the normal text view, then paints up to two coloured strips over its edges, driven by two
 * flags set through setHasRedGreen. The strip width is 2dp, capped at half the view width, so the
 * two strips never overlap. The colours are read from the theme's up_color and down_color
 * attributes on every draw.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.cyvivio.R;
import com.cyvivio.common.BUtils;

/**
 * The flat (平盘) part of a rise / flat / fall bar: its own background, and, where a rise or a
 * fall part sits beside it, a thin strip of the rise colour on its left or of the fall colour on
 * its right, so the three parts read apart.
 */
public class EvenTextView extends AppCompatTextView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean hasRed = false;
    private boolean hasGreen = false;

    public EvenTextView(Context context) {
        super(context);
    }

    public EvenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvenTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param hasRed   a rise part is shown left of this one
     * @param hasGreen a fall part is shown right of this one
     */
    public void setHasRedGreen(boolean hasRed, boolean hasGreen) {
        this.hasRed = hasRed;
        this.hasGreen = hasGreen;
        // This only asks for a redraw; the flags take effect in onDraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The strips are drawn after the text, so they cover it where the two overlap.
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // On a 3px wide view, strip is min(2dp in px, 1), which is 1px; a width of 0 or 1px gives
        // 0, so nothing is drawn.
        int strip = Math.min(BUtils.dp2px(2), width / 2);
        if (hasRed && strip > 0) {
            mPaint.setColor(BUtils.getColorByAttr(getContext(), R.attr.up_color));
            canvas.drawRect(0, 0, strip, height, mPaint);
        }
        if (hasGreen && strip > 0) {
            mPaint.setColor(BUtils.getColorByAttr(getContext(), R.attr.down_color));
            canvas.drawRect(width - strip, 0, width, height, mPaint);
        }
    }
}
