/*
 * Shows futures-related products in place of index constituents. Requests use a stock list handed
 * in through updateStocks instead of the market lookup, and the results are sorted locally by the
 * current header state and cut to ten before the parent displays and subscribes them. "More" opens
 * the full list built from the same stocks.
 */
package com.cyvivio.app.main.market.fragment.page;

import android.content.Context;
import android.os.Bundle;

import com.cyvivio.R;
import com.cyvivio.app.main.market.activity.SymbolListActivity;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** 期货的关联商品
 *
 */
public class RelativeFuturesStockFragment extends IndexStocksFragment {
    /**
     * Copy of the last non-empty list given to updateStocks; while it is null, requests report an
     * empty list.
     */
    private List<SimpleStock> mStockList;

    @Override
    protected void readBundle(Bundle bundle) {
        super.readBundle(bundle);

        LogUtils.DEBUG.d("期货关联商品：" + mStock.marketId + "/" + mStock.code + "/" + mStock.name);
    }

    @Override
    protected void requestImpl() {
        // Without a stock list nothing is sent; the empty state is posted instead, after request()
        // has already shown loading.
        if (mStockList != null && mStockList.size() > 0) {
            mPresenter.requestSymbolListBy(mStockList, true);
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onUpdateEmptyList("无此相关期货商品列表");
                }
            });
        }
    }

    @Override
    protected void onClickMore() {
        Context context = getContext();
        String suffix = UIUtils.getString(context, R.string.future_relative_stocks);
        String title = mStock.getCurrentName(context) + suffix;
        SymbolListActivity.start(context, mStockList, title);
    }

    /**
     * Null or empty input is ignored and the previous list kept. A request is sent only while the
     * fragment is created with data wanted or is shown; otherwise the next show requests.
     */
    public void updateStocks(List<SimpleStock> stockList) {
        if (stockList != null && stockList.size() > 0) {
            mStockList = new ArrayList<>(stockList.size());
            mStockList.addAll(stockList);

            if (needGetDataCreating || isFragmentShown) {
                request();
            }
        }
    }

    @Override
    public void onUpdateDataList(List<Symbol> list, int dataSourceState, String reason) {
        // Field 1 sorts by change percent, 3 by price (the real last close when price is NaN), and
        // 2 by change. Any other field, such as the default 54, leaves both values 0, so every
        // pair compares equal and the stable sort keeps the received order.
        Collections.sort(list, new Comparator<Symbol>() {
            @Override
            public int compare(Symbol symbolA, Symbol symbolOther) {
                double stockCompare = 0;
                double otherCompare = 0;
                if (sortFieldType == 1) {
                    stockCompare = symbolA.getChangePct(getContext());
                    otherCompare = symbolOther.getChangePct(getContext());
                } else if (sortFieldType == 3) {
                    if (Double.isNaN(symbolA.price)) {
                        stockCompare = symbolA.getRealLastClose(getContext());
                    } else {
                        stockCompare = symbolA.price;
                    }

                    if (Double.isNaN(symbolOther.price)) {
                        otherCompare = symbolOther.getRealLastClose(getContext());
                    } else {
                        otherCompare = symbolOther.price;
                    }
                } else if (sortFieldType == 2) {
                    stockCompare = symbolA.getChange(getContext());
                    otherCompare = symbolOther.getChange(getContext());
                }

                // NaN values count as 0 so they sort among zero values instead of all going to one
                // end.
                if (Double.isNaN(stockCompare)) {
                    stockCompare = 0;
                }

                if (Double.isNaN(otherCompare)) {
                    otherCompare = 0;
                }

                // desc 1 swaps the operands for descending order; change percents -1.0 and 2.5
                // come out as 2.5, then -1.0.
                if (desc == 1) {
                    return Double.compare(otherCompare, stockCompare);
                } else {
                    return Double.compare(stockCompare, otherCompare);
                }

            }
        });

        int limit = getLimitedNumber();
        // Example: 15 symbols with the limit of 10 pass only the first 10 after sorting;
        // subclasses can change or lift the cap through the two hooks below.
        super.onUpdateDataList((hasNumberLimited() && limit > 0 && list.size() > limit) ? list.subList(0, limit) : list, dataSourceState, reason);
    }

    /** 获取限制的个数
     */
    protected int getLimitedNumber() {
        return 10;
    }
    /** 是否限制个数
     */
    protected boolean hasNumberLimited() {
        return true;
    }

}
