/*
 * Draws a grey rounded pill behind a view as one round-capped line as thick as the view is tall.
 */
package com.cyvivio.app.main.market.chart.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.cyvivio.app.widget.AbsCustomCanvas;

public class StockBigChartQuestionBackground extends AbsCustomCanvas<String> {

    StockBigChartQuestionBackground(String tag) {
        super(tag);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, View view, String tag) {
        int height = view.getMeasuredHeight();
        int radius = height/2;
        paint.setColor(0xEE999999);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(height);
        // Each end is inset by half the height so the round caps end at the view's edges; a 40 px
        // tall view gets 20 px insets.
        canvas.drawLine(radius,radius,view.getMeasuredWidth()-radius,radius,paint);
    }
}
