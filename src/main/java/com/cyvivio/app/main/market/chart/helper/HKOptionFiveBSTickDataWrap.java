/*
 * Variant of the five-level quote panel that fixes each buy and sell price row at 25 dp instead of
 * measuring the switcher, and sizes tick items to the ten rows' combined height.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivio.app.entity.BaseStock;
import com.velvono.util.UIUtils;

public class HKOptionFiveBSTickDataWrap extends HSFiveBSTickDataWrap {
    HKOptionFiveBSTickDataWrap(Context context, ViewGroup parent, BaseStock stock) {
        super(context, parent, stock);
    }

    /**
     * 设置item高度 一共10档
     */
    @Override
    protected void handleItemHeight() {
        // Ten rows of 25 dp: at a density of 2 each row is 50 px, so the tick adapter gets 50 × 2
        // × 5 = 500 px.
        int height = UIUtils.dp2px(mContext, 25);

        TextView[] buys = getBuyPrices();
        setFixHeight(buys, height);

        TextView[] sells = getSellPrices();
        setFixHeight(sells, height);

        mAdapter.setItemHeight(height * 2 * 5);
    }

    private void setFixHeight(TextView[] views, int height) {
        for (TextView view : views) {
            ViewGroup group = (ViewGroup) view.getParent();
            // Rows without a parent or layout params are skipped; the parent's params are assumed
            // to be LinearLayout.LayoutParams.
            if (group != null && group.getLayoutParams() != null && height != 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) group.getLayoutParams();
                params.height = height;
                //高度固定后,weight 要设为 0
                params.weight = 0;
                group.setLayoutParams(params);
            }
        }
    }
}
