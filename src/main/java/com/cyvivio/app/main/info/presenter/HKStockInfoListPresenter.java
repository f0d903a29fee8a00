/*
 * Loads one page of stock news in a category, and maps a market to the stockType number the
 * request expects. requestHKStockInfoList posts all six arguments under the server's names and
 * parses the whole answer as HKStockInfoListBean for newsSuccess. A null parse result or a failed
 * request shows a message instead.
 */
package com.cyvivio.app.main.info.presenter;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.info.bean.HKStockInfoListBean;
import com.cyvivio.app.main.info.contract.HKStockInfoListContract;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.velvono.http.HttpContentParams;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyResponseListener;
import com.velvono.util.JsonUtil;

import org.json.JSONObject;

/**
 * Loads one page of a stock's news in one category. The callers pass, in the contract's order:
 * category id, stock type (see getStockType), language (0 simplified, 1 traditional), stock code,
 * page (from 1) and page size.
 */
public class HKStockInfoListPresenter implements HKStockInfoListContract.Presenter {

    static final String QUERY_STOCK_NEWS = "/info/query_stock_news";

    private final HKStockInfoListContract.View view;

    public HKStockInfoListPresenter(HKStockInfoListContract.View view) {
        this.view = view;
    }

    /**
     * 股票新闻列表中的股票类型，0：无，1：沪深，2：港股
     */
    public static int getStockType(int market) {
        // Hong Kong is tested first, so a market both helpers accept gets 2.
        if (Stocks.isHKMarket(market)) {
            return 2;
        }
        if (Stocks.isHSMarket(market)) {
            return 1;
        }
        // Any other market gives 0.
        return 0;
    }

    @Override
    public void requestHKStockInfoList(String categoryId, int stockType, int language, String code,
                                       int pageIndex, int pageSize) {
        HttpContentParams params = new HttpContentParams();
        params.put("categoryId", categoryId);
        params.put("stockType", stockType);
        params.put("language", language);
        params.put("code", code);
        // The caller's pageIndex goes out as pageNum, the same key the category news list in
        // InfoModel uses.
        params.put("pageNum", pageIndex);
        params.put("pageSize", pageSize);
        HttpUtils.post(APIConfig.getServerPath() + QUERY_STOCK_NEWS, params.get(), new VolleyResponseListener() {
            @Override
            public void onSuccessCode(JSONObject result) {
                HKStockInfoListBean bean = result == null ? null
                        : JsonUtil.jsonToBean(result.toString(), HKStockInfoListBean.class);
                // A body that parses to nothing shows the transport message rather than an empty
                // list.
                if (bean == null) {
                    view.showMessage(getMessage());
                } else {
                    view.newsSuccess(bean);
                }
            }

            @Override
            public void onErrorCode(int code, String message) {
                // Errors show only their message; the code is not passed on.
                view.showMessage(message);
            }
        });
    }
}
