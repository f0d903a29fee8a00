/*
 * Popup listing the minute_titles string array, themed from the popup colour attributes, with a
 * text size of 11 in the parent's units.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.content.Context;
import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.widget.dialog.ElementPopupWindow;

public class IndexMinutePopupWindow extends ElementPopupWindow {
    public IndexMinutePopupWindow(Context context, int from) {
        super(context);

        setBackgroundColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_bg));
        setDefaultTextColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_normal));
        setSelectedTextColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_checked));
        setDivideColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_divide));
        // A from value of 0 gives a width of 80; any other value gives 120.
        setPopupWidth(from == 0 ? 80 : 120);
    }

    public void show(View anchor, String selected, ElementPopupWindow.OnItemSelectedCallback callback) {
        // Titles are read from resources on each show, in the array's order.
        String[] titles = getContext().getResources().getStringArray(R.array.minute_titles);
        super.show(anchor, titles, selected, callback);
    }

    @Override
    protected int getTextSizeBy() {
        return 11;
    }
}
