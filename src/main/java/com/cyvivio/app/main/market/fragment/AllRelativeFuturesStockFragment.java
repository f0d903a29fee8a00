/*
 * Lists the stocks related to the first market entry of the Field. The first request fetches the
 * related list through QuotationPresenter and caches it as SimpleStocks. It then requests symbol
 * detail with this fragment as the callback. Later requests reuse the cache and ignore begin and
 * count.
 */
package com.cyvivio.app.main.market.fragment;

import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.OtherStock;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.common.UpdatableAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * description：相关期货股票页面
 */
public class AllRelativeFuturesStockFragment extends HKIndexFuturesQuoteFragment {

    /**
     * Holds the first market seen; later requests keep that first value.
     */
    private SimpleStock mStock;
    private List<SimpleStock> mRelativeStocks;

    @Override
    protected void initChildData() {
        super.initChildData();
    }

    @Override
    protected void request(int begin, int count) {
        List<SimpleStock> markets = mField.getMarketIds();
        if (markets != null && markets.size() > 0) {
            SimpleStock market = markets.get(0);

            if (mStock == null) {
                mStock = market;
            }

            // The related list is fetched again only while the cache is null or empty, so an empty
            // response means a new fetch next time.
            if (mRelativeStocks == null || mRelativeStocks.size() == 0) {
                new QuotationPresenter().requestRelativeSymbolList(market, 1, new UpdatableAdapter<OtherStock>() {
                    @Override
                    public void onUpdateDataList(List<OtherStock> list, int code, String msg) {
                        mRelativeStocks = new ArrayList<>(list.size());
                        for (OtherStock otherStock : list) {
                            mRelativeStocks.add(otherStock.getSimpleStock());
                        }
                        requestRelativeStockSymbolDetail(mRelativeStocks);
                    }
                });
            } else {
                requestRelativeStockSymbolDetail(mRelativeStocks);
            }
        }
    }

    /**
     * 请求相关股票期货的股票详情（行情数据）
     *
     * @param stocks 股票列表
     */
    private void requestRelativeStockSymbolDetail(List<SimpleStock> stocks) {
        // Push is requested only when the first stock's market has a quote level of exactly 1.
        boolean push = stocks != null && stocks.size() > 0
                && stocks.get(0) != null
                && SubscribeUtils.getQuote(getContext(), stocks.get(0).marketId) == 1;
        // Results come back through this fragment's own update callbacks, which fill the list.
        new QuotationPresenter().requestSymbolDetail(stocks, push, this);
    }

    @Override
    protected boolean needCallRequestWhileCreating() {
        return true;
    }

}
