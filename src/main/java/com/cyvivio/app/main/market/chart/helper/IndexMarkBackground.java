/*
 * Draws a round-capped line along the bottom of the parent view, centred and spanning the given
 * text width plus 3 dp; the text argument is not used.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.cyvivio.app.widget.AbsCustomCanvas;
import com.velvono.util.UIUtils;

public class IndexMarkBackground extends AbsCustomCanvas<String> {
    private float textWidth;

    public IndexMarkBackground(float textWidth, int color) {
        super("");
        this.textWidth = textWidth;
        setColor(color);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, View parent, String text) {
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mColor);

        int w = parent.getMeasuredWidth();
        int h = parent.getMeasuredHeight();
        // Centres the span; for example, with w = 200, textWidth = 60 and 3 dp = 6 px, offsetX =
        // 67 and the line runs from 67 to 133.
        int offsetX = (int) ((w - textWidth - UIUtils.dp2px(parent.getContext(), 3)) / 2);
        int strokeW = UIUtils.dp2px(parent.getContext(), 2);
        paint.setStrokeWidth(strokeW);
        // Placed half a stroke width above the bottom so the whole stroke stays inside the view.
        canvas.drawLine(offsetX, h - strokeW/2, w - offsetX, h - strokeW/2, paint);
    }
}
