/*
 * Fetches fund flow data for a stock. Both public methods post the symbols to a path under the
 * server root and share one generic request, which parses the whole JSON answer into the class
 * asked for. The callback runs once per answer with the bean, code and message. An error, or a
 * missing body, gives a null bean.
 */
package com.cyvivio.app.main.info.model;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.info.bean.DayBean;
import com.cyvivio.app.main.info.bean.FundSnapShotBean;
import com.velvono.common.Callback;
import com.velvono.http.HttpContentParams;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyResponseListener;
import com.velvono.util.JsonUtil;

import org.json.JSONObject;

/**
 * Fund flow of an A-share: today's snapshot and the last five days. The callback gets the bean
 * (null on failure), the code and the message.
 */
public class FundModel {

    static final String QUERY_FUND_SNAPSHOT = "/info/query_fund_snapshot";
    static final String QUERY_FUND_DAYS = "/info/query_fund_days";

    public void requestSnapShot(String symbols, Callback<FundSnapShotBean> callback) {
        request(QUERY_FUND_SNAPSHOT, symbols, FundSnapShotBean.class, callback);
    }

    public void requestDays(String symbols, Callback<DayBean> callback) {
        request(QUERY_FUND_DAYS, symbols, DayBean.class, callback);
    }

    /**
     * The class token carries the bean type through the anonymous listener, because the generic T
     * is not available at runtime.
     */
    private static <T> void request(String api, String symbols, Class<T> cls, Callback<T> callback) {
        HttpContentParams params = new HttpContentParams();
        params.put("symbols", symbols);
        HttpUtils.post(APIConfig.getServerPath() + api, params.get(), new VolleyResponseListener() {
            @Override
            public void onSuccessCode(JSONObject result) {
                // The whole answer is parsed, not a data field, so the bean classes hold the
                // result or snapshot fields at the top level. A null body gives a null bean.
                T bean = result == null ? null : JsonUtil.jsonToBean(result.toString(), cls);
                callback.nextStep(bean, getCode(), getMessage());
            }

            @Override
            public void onErrorCode(int code, String message) {
                // Errors reach the same callback with a null bean, so callers test the bean rather
                // than the code.
                callback.nextStep(null, code, message);
            }
        });
    }
}
