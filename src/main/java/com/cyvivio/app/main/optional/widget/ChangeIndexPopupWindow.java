/*
 * A themed ElementPopupWindow for choosing an index. Its four colours come from theme attributes,
 * and its item names come from one of two string arrays.
 */
package com.cyvivio.app.main.optional.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.widget.dialog.ElementPopupWindow;
import com.cyvivio.common.Constant;
import com.velvono.util.UIUtils;

public class ChangeIndexPopupWindow extends ElementPopupWindow {

    public ChangeIndexPopupWindow(Context context) {
        super(context);
        setBackgroundColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_bg));

        setDefaultTextColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_normal));
        setSelectedTextColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_checked));
        setDivideColor(ChartUtils.getColorByAttr(context, R.attr.popup_list_divide));
    }

    @Override
    protected Point calculateXY(Context context) {
        // Moves the popup left by a third of popupWidth after dp2px converts it; for example, if
        // dp2px gives 240 px, the offset is (-80, 0).
        return new Point(-UIUtils.dp2px(context, popupWidth)/3, 0);
    }

    public void show(View dropView, String selectedItem, ElementPopupWindow.OnItemSelectedCallback callback) {
        // Uses optional_title_popup_names when Constant.needShownHSMarketUI() is true and
        // optional_title_popup_names2 otherwise, then passes selectedItem and callback on to the
        // inherited show.
        show(dropView, getContext().getResources().getStringArray(
                Constant.needShownHSMarketUI() ? R.array.optional_title_popup_names:R.array.optional_title_popup_names2), selectedItem, callback);
    }

}
