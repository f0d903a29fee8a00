/*
 * Requests a stock's list of news, notices or reports from the path given as type, posting the
 * symbols and a count taken from pageCount. Success and failure both end in newsSuccess. A success
 * parses the data array into the bean's list; a failure sends a bean with an empty list, so the
 * view has no separate error path.
 */
package com.cyvivio.app.main.info.presenter;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.info.bean.AStockInfoListBean;
import com.cyvivio.app.main.info.contract.AStockInfoListContract;
import com.velvono.http.HttpContentParams;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyResponseListener;
import com.velvono.util.JsonUtil;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the news, notices or reports of a stock: type is the list's request path (for example
 * "/info/query_news_list"). Every answer reaches the view, a failure as an empty list.
 */
public class AStockInfoListPresenter implements AStockInfoListContract.Presenter {

    private final AStockInfoListContract.View view;
    /**
     * 每次请求的条数
     */
    private int pageCount = 10;

    public AStockInfoListPresenter(AStockInfoListContract.View view) {
        this.view = view;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    public void requestAStockInfoList(String type, String sym) {
        HttpContentParams params = new HttpContentParams();
        params.put("symbols", sym);
        // Only symbols and count are sent; there is no page or offset parameter.
        params.put("count", pageCount);
        HttpUtils.post(APIConfig.getServerPath() + type, params.get(), new VolleyResponseListener() {
            @Override
            public void onSuccessCode(JSONObject result) {
                AStockInfoListBean bean = new AStockInfoListBean();
                // A null body passes null to jsonToBeanList, and whatever that returns becomes the
                // list.
                bean.setList(JsonUtil.jsonToBeanList(result == null ? null : result.optJSONArray("data"),
                        AStockInfoListBean.DataBean.class));
                view.newsSuccess(bean);
            }

            @Override
            public void onErrorCode(int code, String message) {
                // A new empty ArrayList rather than null, so the view can read the list on failure
                // just as on success.
                AStockInfoListBean bean = new AStockInfoListBean();
                bean.setList(new ArrayList<>());
                view.newsSuccess(bean);
            }
        });
    }
}
