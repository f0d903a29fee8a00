/*
 * Area-code picker popup built on ElementPopupWindow. Colours come from theme attributes, and the
 * content gets 5dp horizontal and 10dp vertical padding. It keeps a zero position offset and moves
 * the pointer start left by four fifths of the arrow's half width.
 */
package com.cyvivio.app.main.user.activity;

import android.content.Context;
import android.graphics.Point;

import com.cyvivio.R;
import com.cyvivio.app.widget.CustomBgLinearLayout;
import com.cyvivio.app.widget.dialog.ElementPopupWindow;
import com.velvono.util.UIUtils;

/**
 * 区号选择弹框
 */
public class PhonePopupWindow extends ElementPopupWindow {
    public PhonePopupWindow(Context context) {
        super(context);
        setDefaultTextColor(UIUtils.getColorByAttr(context, R.attr.phone_area_popup_text));
        setSelectedTextColor(UIUtils.getColorByAttr(context, R.attr.phone_area_popup_text_checked));
        setBackgroundColor(UIUtils.getColorByAttr(context, R.attr.phone_area_popup_bg));
        setDivideColor(UIUtils.getColorByAttr(context, R.attr.phone_area_popup_divide));
    }

    @Override
    protected void doSomethingBy(CustomBgLinearLayout contentView) {
        int vPadding = UIUtils.dp2px(getContext(), 10f);
        int hPadding = UIUtils.dp2px(getContext(), 5f);
        contentView.setPadding(hPadding, vPadding, hPadding, vPadding);
    }

    @Override
    protected Point calculateXY(Context context) {
        return new Point(0, 0);
    }

    @Override
    protected int getAngleStartX(int arrowHalfX, int angleMargin) {
        // Integer arithmetic: with arrowHalfX 50 and angleMargin 4 this gives 50 - 200/5 + 4 = 14.
        return arrowHalfX - arrowHalfX * 4 / 5 + angleMargin;
    }
}
