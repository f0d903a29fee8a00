/*
 * Portrait variant of the K-line crosshair helper: it only supplies its own layout resource and
 * inherits everything else.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.content.Context;

import com.cyvivio.R;

/**
 * K线-数据
 * 十字线
 * 竖屏
 */
public class PortraitCrossLineKlineHelper extends CrossLineKlineHelper {
    public PortraitCrossLineKlineHelper(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.item_cross_line_kline_portrait;
    }
}
