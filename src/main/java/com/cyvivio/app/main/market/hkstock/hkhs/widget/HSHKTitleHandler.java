/*
 * Supplies AbstractTitleHandler with this screen's tab views, in order. The last two tabs are
 * added only when Constant.needShownHSMarketUI() is true and are hidden otherwise. The first two
 * tabs get auto-fitted text, and every tab gets a shader built from two theme colours.
 */
package com.cyvivio.app.main.market.hkstock.hkhs.widget;

import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.main.market.widget.AbstractTitleHandler;
import com.cyvivio.app.widget.UnderlineTextView;
import com.cyvivio.common.Constant;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 恒生指数自定义Handler
 */

public class HSHKTitleHandler extends AbstractTitleHandler {
    /**
     * This is the initial list capacity and the largest tab count. The list holds 3 tabs when the
     * extra market tabs are hidden.
     */
    public static final int COUNT = 5;

    public HSHKTitleHandler(View rootView, int defaultSelectedIndex) {
        super(rootView, defaultSelectedIndex);
    }

    @Override
    protected List<UnderlineTextView> initTitles(View rootView) {
        List<UnderlineTextView> list = new ArrayList<>(COUNT);
        list.add(rootView.findViewById(R.id.hshk_fund_flow_id));
        list.add(rootView.findViewById(R.id.hshk_hk_sh_id));
        list.add(rootView.findViewById(R.id.hshk_hk_sz_id));
        // Hidden tabs are set to GONE and left out of the list, so tab indices stay contiguous.
        if (Constant.needShownHSMarketUI()) {
            list.add(rootView.findViewById(R.id.hshk_sh_hk_id));
            list.add(rootView.findViewById(R.id.hshk_sz_hk_id));
        } else {
            rootView.findViewById(R.id.hshk_sh_hk_id).setVisibility(View.GONE);
            rootView.findViewById(R.id.hshk_sz_hk_id).setVisibility(View.GONE);
        }

        // Only the first two tabs get auto-fitted text, and both always exist.
        UIUtils.autoFitTextSize(list.get(0));
        UIUtils.autoFitTextSize(list.get(1));

        int start = UIUtils.getColorByAttr(rootView.getContext(), R.attr.hshk_fund_utv_start);
        int end = UIUtils.getColorByAttr(rootView.getContext(), R.attr.hshk_fund_utv_end);
        for (UnderlineTextView v : list) {
            v.setShader(start, end);
        }

        return list;
    }
}
