/*
 * Base for stock pages: reads the stock, position, a fetch flag and a source tag from the fragment
 * arguments. After readBundle, mStock is never null.
 */
package com.cyvivio.app.main.market.fragment.page;

import android.os.Bundle;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.entity.BaseStock;

/**
 * 股票选中基类
 */

public abstract class AbsCommonStockFragment extends BaseFragment {
    /** 股票数据 */
    protected BaseStock mStock;
    /**
     * Read from "arg", defaulting to 0.
     */
    protected int mPosition;
    /**
     * Read from "what", defaulting to false.
     */
    protected boolean needGetDataCreating;
    /**
     * Read from "from"; stays null when the bundle is missing or lacks it.
     */
    protected String mPageFrom;

    @Override
    protected void readBundle(Bundle bundle) {
        BaseStock stock = null;
        int position = 0;
        boolean needGetData = false;

        if (bundle != null) {
            stock = bundle.getParcelable("object");
            position = bundle.getInt("arg", 0);
            needGetData = bundle.getBoolean("what", false);
            mPageFrom = bundle.getString("from", null);
        }

        // A missing "object" entry falls back to an empty BaseStock, so subclasses can dereference
        // mStock without a null check.
        if (stock == null) {
            stock = new BaseStock();
        }

        mStock = stock;
        mPosition = position;
        needGetDataCreating = needGetData;
    }

}
