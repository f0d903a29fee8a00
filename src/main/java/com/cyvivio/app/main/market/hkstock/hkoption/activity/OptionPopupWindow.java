/*
 * Popup list whose colors come from theme attributes. The background and divider share one color,
 * so dividers blend into the background, and selected items use the same text color as the others.
 * Item height is 35 dp and padding is 5 dp, and the background is painted by OptionCustomCanvas.
 */
package com.cyvivio.app.main.market.hkstock.hkoption.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.widget.AbsCustomCanvas;
import com.cyvivio.app.widget.dialog.ElementPopupWindow;
import com.velvono.util.UIUtils;

public class OptionPopupWindow extends ElementPopupWindow {
    private int backgroundColor;

    OptionPopupWindow(Context context) {
        super(context);
        backgroundColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_popup_bg);
        int textColor = UIUtils.getColorByAttr(context, R.attr.market_hk_option_popup_text);
        setBackgroundColor(backgroundColor);
        setDivideColor(backgroundColor);//背景颜色和分割线颜色一致

        setDefaultTextColor(textColor);
        setSelectedTextColor(textColor);
    }

    @Override
    protected Point calculateXY(Context context) {
        Point point = super.calculateXY(context);
        // Keeps the x computed by the base class but replaces y with -2 dp.
        point.y = -UIUtils.dp2px(context, 2);
        return point;
    }

    @Override
    protected int getItemHeight() {
        return UIUtils.dp2px(getContext(), 35);
    }

    @Override
    protected int getPadding() {
        return UIUtils.dp2px(getContext(), 5);
    }

    @Override
    protected AbsCustomCanvas createCustomCanvas() {
        // Passes the background color read in the constructor, so the painted background matches
        // the popup color.
        return new OptionCustomCanvas(backgroundColor);
    }


    private static class OptionCustomCanvas extends AbsCustomCanvas<String> {

        OptionCustomCanvas(int color) {
            super("");
            mColor = color;
        }

        @Override
        public void draw(Canvas canvas, Paint drawPaint, View parent, String item) {
            int height = parent.getMeasuredHeight();
            int parentWidth = parent.getMeasuredWidth();

            int lineWidth = UIUtils.dp2px(parent.getContext(), 1);
            int radius = UIUtils.dp2px(parent.getContext(), 4);

            // Draws a 1 dp divider stroke along the top edge, then fills from below it to one
            // radius above the bottom. A rounded rect then covers the last two radii, so only the
            // bottom corners come out rounded: with a 4 dp radius the plain fill stops 4 dp short
            // and the rounded part covers the last 8 dp.
            int divideColor = UIUtils.getColorByAttr(parent.getContext(), R.attr.market_hk_option_popup_divide);
            //draw line
            drawPaint.setStyle(Paint.Style.STROKE);
            drawPaint.setStrokeWidth(lineWidth);
            drawPaint.setColor(divideColor);
            canvas.drawLine(0, 0, parentWidth, lineWidth, drawPaint);

            drawPaint.setStyle(Paint.Style.FILL);
            drawPaint.setColor(mColor);
            canvas.drawRect(0, lineWidth, parentWidth, height - radius, drawPaint);
            canvas.drawRoundRect(0, height - radius * 2, parentWidth, height, radius, radius, drawPaint);
        }
    }
}
