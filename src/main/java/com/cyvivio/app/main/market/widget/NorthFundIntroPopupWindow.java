/*
 * Builds a new popup on every show call from a layout, sized to its content and focusable, and
 * places it below the anchor.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cyvivio.R;

/**
 * Explains what the north-bound fund figures mean, below the tapped icon; a tap anywhere closes
 * it.
 */
public class NorthFundIntroPopupWindow {

    public void show(Context context, View anchor) {
        // No popup is built when either argument is null.
        if (context == null || anchor == null) {
            return;
        }
        View content = LayoutInflater.from(context).inflate(R.layout.popup_north_fund_intro, null);
        PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        // A background drawable, here fully transparent, is what lets outside touches close the
        // popup.
        window.setBackgroundDrawable(new ColorDrawable(0));
        content.setOnClickListener(v -> window.dismiss());
        window.showAsDropDown(anchor);
    }
}
