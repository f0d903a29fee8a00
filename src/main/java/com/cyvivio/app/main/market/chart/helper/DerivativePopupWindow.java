/*
 * Shows a list of derivative names in a popup whose colours come from theme attributes, building
 * on ElementPopupWindow. The public show passes the names with an empty string to the parent's
 * show. The overridden show positions the window so the list sits above the given point. The
 * window background is drawn by an inner canvas that fills the background colour and adds a 1 dp
 * border.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.cyvivio.R;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.widget.AbsCustomCanvas;
import com.cyvivio.app.widget.CustomBgLinearLayout;
import com.cyvivio.app.widget.dialog.ElementPopupWindow;
import com.cyvivio.common.BUtils;
import com.velvono.util.UIUtils;

/**
 * 衍生品列表 popup
 */
public class DerivativePopupWindow extends ElementPopupWindow {

    public DerivativePopupWindow(Context context) {
        super(context);
        setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.market_stock_detail_derivative_bg));
        setDefaultTextColor(UIUtils.getColorByAttr(context, R.attr.market_stock_detail_derivative_text));
        setSelectedTextColor(ChartUtils.getColorByAttr(context, R.attr.market_stock_detail_derivative_text));
        setDivideColor(ChartUtils.getColorByAttr(context, R.attr.market_stock_detail_derivative_divide));
        setPopupWidth(88);
        setMarginRight(10);
    }

    /**
     * 展示弹窗
     * @param parentView
     * @param data
     */
    public void show(View parentView, String[] data, OnItemSelectedCallback callback){
        super.show(parentView, data, "", callback);
    }

    @Override
    protected void show(PopupWindow popupWindow, View anchor, int width, int height) {
        // 计算popup 条目总高度
        int iTotalDp = 50;
        // The y passed in plus BUtils.getHeight() is lifted by 50 dp and by the list height, which
        // is mSize rows times the item height plus 10 dp; with 4 rows of 40 px at density 2 that
        // lifts it by 100 + 160 + 20 = 280 px.
        int txt_height = UIUtils.dp2px(anchor.getContext(), iTotalDp);
        int total_height = mSize*getItemHeight()+UIUtils.dp2px(anchor.getContext(), 10);
        popupWindow.showAtLocation(anchor, Gravity.START|Gravity.TOP, width, height+ BUtils.getHeight()- txt_height- total_height);
    }

    @Override
    protected AbsCustomCanvas createCustomCanvas() {
        int color = UIUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_derivative_border);
        return new DerivativeBackground(color);
    }

    @Override
    protected void doSomethingBy(CustomBgLinearLayout bgLayout) {
        int dp = UIUtils.dp2px(getContext(), 1);
        // This 1 dp padding matches the 1 dp border drawn by DerivativeBackground, so rows sit
        // inside the border.
        bgLayout.setPadding(dp,dp,dp,dp);
    }

    @Override
    protected int getTextSizeBy() {
        return 12;
    }

    /**
     * 自定义画背景
     */
    private class DerivativeBackground extends AbsCustomCanvas<String>{

        private DerivativeBackground(int color) {
            super("");
            setColor(color);
        }

        @Override
        public void draw(Canvas canvas, Paint paint, View view, String data) {
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();
            // The 1 dp value sets both the stroke width and the inset of the border rectangle.
            int padding = UIUtils.dp2px(DerivativePopupWindow.this.getContext(), 1);
            // 1. 画背景
            canvas.drawColor(DerivativePopupWindow.this.backgroundColor);
            // 2. 画边框
            paint.setColor(mColor);
            paint.setStrokeWidth(padding);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(padding, padding, width-padding , height-padding, paint);
        }
    }
}
