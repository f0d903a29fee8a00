/*
 * Loads one A-share content item. The caller's type is appended to the server root as the request
 * path, and id and symbols are posted. The first object found under data is parsed and passed to
 * contentSuccess. No data becomes emptyContent with the no_data text; a failed request becomes
 * errorContent with its message.
 */
package com.cyvivio.app.main.info.presenter;

import com.cyvivio.R;
import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.info.bean.AStockInfoContentBean;
import com.cyvivio.app.main.info.contract.AStockInfoContentContract;
import com.velvono.http.HttpContentParams;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyResponseListener;
import com.velvono.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one news item, notice or report: type is the content's request path (for example
 * "/info/query_news_info").
 */
public class AStockInfoContentPresenter implements AStockInfoContentContract.Presenter {

    private final AStockInfoContentContract.View view;

    public AStockInfoContentPresenter(AStockInfoContentContract.View view) {
        this.view = view;
    }

    @Override
    public void requestAStockInfoContent(String id, String sym, String type) {
        HttpContentParams params = new HttpContentParams();
        params.put("id", id);
        params.put("symbols", sym);
        // Nothing is inserted between the server root and type, so type carries its own leading
        // slash, as in the example above.
        HttpUtils.post(APIConfig.getServerPath() + type, params.get(), new VolleyResponseListener() {
            @Override
            public void onSuccessCode(JSONObject result) {
                JSONObject data = null;
                if (result != null) {
                    // data may come as an object or as an array. For an array only the first
                    // element is shown: [{a},{b}] shows {a}, and an empty array leads to
                    // emptyContent.
                    data = result.optJSONObject("data");
                    JSONArray array = result.optJSONArray("data");
                    if (data == null && array != null) {
                        data = array.optJSONObject(0);
                    }
                }
                if (data == null) {
                    // The view's context supplies the localised no_data text.
                    view.emptyContent(view.getViewContext().getString(R.string.no_data));
                } else {
                    view.contentSuccess(JsonUtil.jsonToBean(data.toString(), AStockInfoContentBean.class));
                }
            }

            @Override
            public void onErrorCode(int code, String message) {
                // Only the message reaches the view; the error code is dropped.
                view.errorContent(message);
            }
        });
    }
}
