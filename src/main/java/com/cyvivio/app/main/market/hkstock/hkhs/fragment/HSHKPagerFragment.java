/*
 * Wraps one HSHKStockQuoteFragment as a child in stock_quote_root_layout_id. It reads "type" and
 * "object" from its arguments and maps the stock through getSimpleStockForList. If the container
 * already holds such a child, for example after the fragment is recreated, that child is reused
 * and no arguments are passed again. Otherwise a new child is created with the type and the mapped
 * stock. Being shown is forwarded to the child.
 */
package com.cyvivio.app.main.market.hkstock.hkhs.fragment;

import android.os.Bundle;
import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.SimpleStock;

public class HSHKPagerFragment extends BaseFragment {
    private HSHKStockQuoteFragment mFragment;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_market_hshk_pager;
    }

    @Override
    protected void initLayout(View root) {
        int type = -1;
        BaseStock stock = new BaseStock(-1, "");
        SimpleStock rightSimpleStock = SimpleStock.EMPTY;

        // 创建子Fragment
        Bundle bundle = getArguments();
        if (bundle!=null){
            type = bundle.getInt("type");
            SimpleStock outStock = bundle.getParcelable("object");
            if (outStock != null){
                stock.marketId = outStock.marketId;
                stock.code = outStock.code;
                rightSimpleStock = outStock;
            }
        }

        // The mapping also runs when no stock was given: the starting SimpleStock.EMPTY becomes
        // the default (-1, "", 1) unless its code matches one of the four handled codes.
        rightSimpleStock = getSimpleStockForList(rightSimpleStock);
        // An existing child found here is kept, so a second one is never stacked in the same
        // container.
        if (getChildFragmentManager().findFragmentById(R.id.stock_quote_root_layout_id) instanceof HSHKStockQuoteFragment) {
            mFragment = (HSHKStockQuoteFragment) getChildFragmentManager().findFragmentById(R.id.stock_quote_root_layout_id);
            return;
        }
        mFragment = new HSHKStockQuoteFragment();
        Bundle childBundle = new Bundle();
        childBundle.putInt("type", type);
        childBundle.putParcelable("object", rightSimpleStock);
        mFragment.setArguments(childBundle);

        // The child is added only when no existing one was found in the container above. State
        // loss is allowed, so the commit cannot throw once state has been saved.
        getChildFragmentManager().beginTransaction()
                .add(R.id.stock_quote_root_layout_id, mFragment)
                .commitAllowingStateLoss();
    }

    /**
     * 根据给定的simpleStock转换成用于列表显示的专用simpleStock
     */
    private SimpleStock getSimpleStockForList(SimpleStock simpleStock) {
        if (simpleStock != null){
            // Four known codes map to fixed stocks with a last argument of 3, for example "SZHK04"
            // gives (8600, "", 3). Any other code, or a null stock, gives (-1, "", 1).
            if ("SHHK04".equals(simpleStock.code)) {
                simpleStock = new SimpleStock(8300, "", 3);
            } else if ("SZHK04".equals(simpleStock.code)){
                simpleStock = new SimpleStock(8600, "", 3);
            } else if ("SHHK05".equals(simpleStock.code)){
                simpleStock = new SimpleStock(8400, "", 3);
            } else if ("SZHK05".equals(simpleStock.code)){
                simpleStock = new SimpleStock(8500, "", 3);
            } else {
                simpleStock = new SimpleStock(-1, "", 1);
            }
        } else {
            simpleStock = new SimpleStock(-1, "", 1);
        }
        return simpleStock;
    }

    @Override
    protected void onFragmentShown(boolean isShown) {
        // mFragment is null until initLayout has run, and then the show event is dropped.
        if (isShown && mFragment!=null){
            mFragment.onFragmentShown();
        }
    }

    @Override
    protected void initData() {
    }
}
