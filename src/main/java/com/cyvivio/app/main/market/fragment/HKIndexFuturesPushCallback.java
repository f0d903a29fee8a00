/*
 * Receives contract lists from the index futures symbol request and passes them to the owning
 * fragment's updatePushList. It does so only while that fragment is shown and not intercepting
 * pushes. The what and tab arguments are not used.
 */
package com.cyvivio.app.main.market.fragment;

import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.LogUtils;

import java.util.List;

/**
 * Callback for requestIndexFuturesSymbolAndUpdate that feeds fresh contract data into the push
 * update path.
 */
class HKIndexFuturesPushCallback extends UpdatableAdapter<Symbol> {
    /**
     * The fragment whose isFragmentShown flag and push methods are read on every update.
     */
    final HKIndexFuturesQuoteFragment owner ;

    HKIndexFuturesPushCallback(HKIndexFuturesQuoteFragment owner){
        this.owner = owner;
    }

    @Override
    public void onUpdateDataList(List<Symbol> list, int what, String tab) {
        if (owner.isNeedInterceptPush())
            return;

        // Only a shown fragment applies the data; updatePushList also skips it during horizontal
        // scrolling.
        if (owner.isFragmentShown && !owner.isNeedInterceptPush()) {
            LogUtils.DEBUG.d("HKIndexFuture", "刷新期指行情数据，数量："+ list.size());
            owner.updatePushList(list);
        }
    }
}
