/*
 * Fetches one Hong Kong stock article. getContent posts the id to the stock news detail path and
 * parses the whole answer as HKStockInfoContentBean. contentSuccess is called only when both the
 * bean and its Data are present.
 */
package com.cyvivio.app.main.info.presenter;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.info.bean.HKStockInfoContentBean;
import com.cyvivio.app.main.info.contract.HKStockInfoContentContract;
import com.velvono.http.HttpContentParams;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyResponseListener;
import com.velvono.util.JsonUtil;

import org.json.JSONObject;

/**
 * Loads one Hong Kong stock article by its NewID; only an answer with an article reaches the view.
 */
public class HKStockInfoContentPresenter implements HKStockInfoContentContract.Presenter {

    static final String QUERY_STOCK_NEWS_DETAIL = "/info/query_stock_news_detail";

    private final HKStockInfoContentContract.View view;

    public HKStockInfoContentPresenter(HKStockInfoContentContract.View view) {
        this.view = view;
    }

    @Override
    public void getContent(int id) {
        HttpContentParams params = new HttpContentParams();
        // The id is the article's NewID, the same number DataBean.getNewID returns.
        params.put("id", id);
        HttpUtils.post(APIConfig.getServerPath() + QUERY_STOCK_NEWS_DETAIL, params.get(), new VolleyResponseListener() {
            @Override
            public void onSuccessCode(JSONObject result) {
                // The full response object is parsed, because the article sits under the
                // capitalised Data key.
                HKStockInfoContentBean bean = result == null ? null
                        : JsonUtil.jsonToBean(result.toString(), HKStockInfoContentBean.class);
                // An answer without Data makes no call to the view.
                if (bean != null && bean.getData() != null) {
                    view.contentSuccess(bean);
                }
            }

            @Override
            public void onErrorCode(int code, String message) {
            }
        });
    }
}
