/*
 * Portrait variant of the trend crosshair helper: it only supplies its own layout resource and
 * inherits everything else.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.content.Context;

import com.cyvivio.R;

/**
 * 分时-数据
 * 十字线
 * 竖屏
 */
public class PortraitCrossLineTrendHelper extends CrossLineTrendHelper {

    public PortraitCrossLineTrendHelper(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.item_cross_line_trend_portrait;
    }
}
