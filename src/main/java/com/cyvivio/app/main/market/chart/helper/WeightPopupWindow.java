/*
 * Popup list of weight options, with colours read from the current theme's attributes, a width of
 * 80 and text size 11. show fills it from the weight_titles resource array.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.content.Context;
import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.widget.dialog.ElementPopupWindow;

/**
 * 充权的PopupWindow
 */

public class WeightPopupWindow extends ElementPopupWindow {


    public WeightPopupWindow(Context context) {
        super(context);
        setBackgroundColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_bg));
        setDefaultTextColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_normal));
        setSelectedTextColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_checked));
        setDivideColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_divide));
        setPopupWidth(80);
    }

    /**
     * The titles come from the weight_titles array; weight and callback are passed unchanged to
     * the base show.
     */
    public void show(View relativeView, String weight, OnItemSelectedCallback callback){
        super.show(relativeView, this.getContext().getResources()
                .getStringArray(R.array.weight_titles), weight, callback);
    }

    @Override
    protected int getTextSizeBy() {
        return 11;
    }
}
