/*
 * Sends warning requests over HTTP to two endpoints under the warning base URL: one reads the
 * configured warnings, the other writes them. add, modify and delete all post through setupWarning
 * to the write endpoint; delete sends a bean with only market id and code filled in. Every result
 * comes back through a CallbackAdapter, with code 0 meaning success and an empty list on error.
 */
package com.cyvivio.app.main.market.warning.presenter;

import com.cyvivio.app.main.market.quotation.RequestUtils;
import com.cyvivio.app.main.market.quotation.entity.WarningBean;
import com.cyvivio.common.AccountUtil;
import com.velvono.common.CallbackAdapter;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyResponseListener;
import com.velvono.util.JsonUtil;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WarningModel {
    private static final String WARN_GET_WARNS = "/warn/get_config";
    private static final String WARN_SET_WARNS = "/warn/set_config";
    private final String mUrl;

    /**
     * The base URL is read once here. WarningPresenter creates a new model for each call, so each
     * request uses the URL current at that moment.
     */
    WarningModel() {
        mUrl = AccountUtil.getWarningUrl();
    }

    public void add(WarningBean bean, String uuid, String sessionCode, CallbackAdapter<JSONObject> callback) {
        setupWarning(bean, uuid, sessionCode, callback);
    }

    private void setupWarning(WarningBean bean, String uuid, String sessionCode, CallbackAdapter<JSONObject> callback) {
        JSONObject request = RequestUtils.getWarningAdditionRequest(bean, uuid, sessionCode);
        request.toString();
        Map<String, String> header = HttpUtils.createDefaultHeaderMap();
        // The session code goes to the request builder and is also sent as the SessionCode header.
        header.put("SessionCode", sessionCode);
        HttpUtils.postJson2(mUrl + WARN_SET_WARNS, header, request.toString(), new VolleyResponseListener() {
            @Override
            public void onSuccessCode(JSONObject response) {
                if (null != callback) {
                    // On success the list holds the response object, or nothing if it was null,
                    // and the code is 0 with the listener's getMessage().
                    List<JSONObject> jsonObjectList = callback.createList(1);
                    if (null != response) {
                        jsonObjectList.add(response);
                    }
                    callback.callback(jsonObjectList, 0, getMessage());
                }
            }

            @Override
            public void onErrorCode(int httpErrorCode, String errorMessage) {
                if (null != callback) {
                    callback.callback(callback.createList(0), httpErrorCode, errorMessage);
                }
            }
        });
    }

    void modify(WarningBean bean, String uuid, String sessionCode, CallbackAdapter<JSONObject> callback) {
        setupWarning(bean, uuid, sessionCode, callback);
    }

    public void query(String uuid, String sessionCode, CallbackAdapter<WarningBean> callback) {
        JSONObject request = RequestUtils.getWarningQueryRequest(uuid, sessionCode);
        Map<String, String> header = HttpUtils.createDefaultHeaderMap();
        header.put("SessionCode", sessionCode);
        HttpUtils.postJson2(mUrl + WARN_GET_WARNS, header, request.toString(), new VolleyResponseListener() {
            @Override
            public void onSuccessCode(final JSONObject response) {
                // Parsing runs on ThreadUtils' executor. The callback therefore runs on that
                // worker thread, not on the thread that delivered the response.
                ThreadUtils.getService().execute(() -> {
                    if (null != callback) {
                        try {
                            JSONArray array = response.optJSONArray("data");
                            // A missing or empty data array is reported as code 2018 with an empty
                            // list, so the presenter treats it as a failed query.
                            if (null == array || array.length() == 0) {
                                callback.callback(callback.createList(0), 2018, "empty data:" + getMessage());
                            } else {
                                List<WarningBean> data = analyzedWarningQuery(array);
                                callback.callback(data, 0, getMessage());
                            }
                        } catch (Exception e) {
                            // Any parse exception, such as a non-object element in the array, is
                            // sent through onErrorCode as -2018 with the exception message and an
                            // empty list.
                            onErrorCode(-2018, e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onErrorCode(int httpErrorCode, String errorMessage) {
                if (null != callback) {
                    callback.callback(callback.createList(0), httpErrorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Each switch is on only when its threshold deserialized to a real number. Example: upPrice
     * 12.5 sets upPriceSwitch true, while a NaN downPrice leaves downPriceSwitch false.
     */
    private List<WarningBean> analyzedWarningQuery(JSONArray array) {
        int len = array.length();
        List<WarningBean> data = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            JSONObject obj = array.optJSONObject(i);
            String strObj = obj.toString();
            WarningBean bean = JsonUtil.jsonToBean(strObj, WarningBean.class);
            bean.upPriceSwitch = !Double.isNaN(bean.upPrice);
            bean.downPriceSwitch = !Double.isNaN(bean.downPrice);
            bean.upPctSwitch = !Double.isNaN(bean.upPct);
            bean.downPctSwitch = !Double.isNaN(bean.downPct);
            data.add(bean);
        }
        return data;
    }

    /**
     * Delete posts to the same write endpoint as add and modify. The bean carries only marketId
     * and code; all other fields keep WarningBean's defaults.
     */
    public void delete(int marketId, String code, String uuid, String sessionCode, CallbackAdapter<JSONObject> callback) {
        WarningBean bean = new WarningBean();
        bean.marketId = marketId;
        bean.code = code;
        setupWarning(bean, uuid, sessionCode, callback);
    }

}
