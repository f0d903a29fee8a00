/*
 * Popup offering two price-weighting choices, themed from the current theme's popup colour
 * attributes and 100 wide. show() supplies the two titles, and getIds() gives the matching item
 * ids in the same order.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.content.Context;
import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.widget.dialog.ElementPopupWindow;
import com.velvono.util.UIUtils;

public class IndexKlinePopupWindow extends ElementPopupWindow {
    public IndexKlinePopupWindow(Context context) {
        super(context);

        setBackgroundColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_bg));
        setDefaultTextColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_normal));
        setSelectedTextColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_checked));
        setDivideColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_divide));
        setPopupWidth(100);
    }

    public void show(View anchor, String selected, ElementPopupWindow.OnItemSelectedCallback callback) {
        // Order matters: title i pairs with getIds()[i], with forward weighting first and none
        // second.
        String[] titles = new String[]{
                UIUtils.getString(getContext(), R.string.forward_weight),
                UIUtils.getString(getContext(), R.string.none_weight)
        };
        super.show(anchor, titles, selected, callback);
    }

    @Override
    public int[] getIds() {
        return new int[] {
                R.id.chart_weight_forward,
                R.id.chart_weight_none,
        };
    }

    /**
     * Caps the popup height at 90 and sets the text size to 11, in the units the parent class
     * uses.
     */
    @Override
    protected int getMaxHeight() {
        return 90;
    }

    @Override
    protected int getTextSizeBy() {
        return 11;
    }
}
