/*
 * Reuses the index stock list and, after the base layout is built, sets the sort field to 1 and
 * tags the change-percent header with 0.
 */
package com.cyvivio.app.main.market.fragment.page;

import android.view.View;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.velvono.common.IUpdatable;
import com.velvono.common.OnItemSelectedListener;

public class HotStocksFragment extends IndexStocksFragment implements IUpdatable<Symbol>, OnItemSelectedListener<BaseStock> {

    @Override
    protected void initLayout(View rootView) {
        super.initLayout(rootView);
        sortFieldType = 1;
        mChangePctTitleView.setTag(0);
    }

}
