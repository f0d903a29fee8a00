/*
 * Sets up ElementPopupWindow for selection lists, taking its text, selected-item, background and
 * divider colours from the cyvivio_selection_popup theme attributes. It also gives the popup the
 * full screen width, a solid background canvas, a text size of 14 and a visible bottom view.
 */
package com.cyvivio.app.main.market.feature.fragment;

import android.content.Context;
import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.widget.AbsCustomCanvas;
import com.cyvivio.app.widget.dialog.ElementPopupWindow;
import com.velvono.util.UIUtils;

public class CyvivioSelectionPopupWindow extends ElementPopupWindow {
    public CyvivioSelectionPopupWindow(Context context) {
        super(context);
        setDefaultTextColor(UIUtils.getColorByAttr(context,R.attr.cyvivio_selection_popup_normal_text));
        setSelectedTextColor(UIUtils.getColorByAttr(context,R.attr.cyvivio_selection_popup_selected_text));
        setSelectedBackgroundColor(UIUtils.getColorByAttr(context,R.attr.cyvivio_selection_popup_selected_bg));
        setBackgroundColor(UIUtils.getColorByAttr(context,R.attr.cyvivio_selection_popup_bg));
        setDivideColor(UIUtils.getColorByAttr(context,R.attr.cyvivio_selection_popup_divide_bg));
        // Screen width in pixels, converted to dp before it is passed to setPopupWidth.
        int width = context.getResources().getDisplayMetrics().widthPixels; //屏幕宽度
        setPopupWidth(UIUtils.px2dp(context, width));
    }

    @Override
    protected AbsCustomCanvas createCustomCanvas() {
        // The canvas reads the same background attribute that the constructor passes to
        // setBackgroundColor.
        int color = UIUtils.getColorByAttr(getContext(), R.attr.cyvivio_selection_popup_bg);
        return new ElementPopupWindow.ColorBackground(color);
    }

    @Override
    protected int getTextSizeBy() {
        return 14;
    }

    @Override
    protected void doSomethingByBottomView(View view){
        // Shows the bottom view when the parent passes one; a null view is ignored.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
