/*
 * Hands the broker view to a BusinessBrokerHelper. The helper is created inside getLayoutResource,
 * and initLayout and initData use it without a null check, so getLayoutResource must run first.
 * After setup, broker data is requested by market id and code. Pushes and refresh reach the helper
 * only once it exists.
 */
package com.cyvivio.app.main.market.hkstock.teletext.fragment;

import android.view.View;

import com.cyvivio.app.main.market.fragment.page.AbsCommonStockFragment;
import com.cyvivio.app.main.market.hkstock.teletext.BusinessBrokerHelper;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.util.IUpdateBrokerPushView;

/**
 * 描述: 港股电子交易商数据界面
 *
 */
public class BusinessBrokerFragment extends AbsCommonStockFragment implements IUpdateBrokerPushView {

    private BusinessBrokerHelper mBrokerHelper;

    @Override
    protected int getLayoutResource() {
        mBrokerHelper = new BusinessBrokerHelper(mActivity, true);
        return mBrokerHelper.getLayoutResource();
    }

    @Override
    protected void initLayout(View view) {
        mBrokerHelper.initLayout(view);
    }

    @Override
    protected void initData() {
        mBrokerHelper.initData();
        mBrokerHelper.requestBrokerData(new SimpleStock(mStock.marketId, mStock.code));
    }

    @Override
    public void updateBrokerPush(BrokerSet push) {
        if (mBrokerHelper != null) {
            mBrokerHelper.updateBrokerPush(push);
        }
    }

    public void refresh() {
        if (mBrokerHelper != null) {
            mBrokerHelper.requestBrokerData(new SimpleStock(mStock.marketId, mStock.code));
        }
    }
}
