/*
 * Fetches product version data. getVersion posts the product key, child product key, org code and
 * current language to the QUERY_PRODUCT endpoint. It reports through the CallbackAdapter as a list
 * holding zero or one VersionBean, together with a state code and a message.
 */
package com.cyvivio.app.main.userset.model;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.user.model.AbstractModel;
import com.cyvivio.app.main.userset.bean.VersionBean;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.ThemeUtil;
import com.velvono.common.CallbackAdapter;
import com.velvono.http.HttpContentParams2;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyResponseListener;
import com.velvono.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class VersionModel extends AbstractModel {


    /**
     * The callback may be null; the error path then still runs the forced-offline handling, and
     * the success path does nothing.
     */
    public void getVersion(String productKey, String childProductKey, String orgCode, final CallbackAdapter<VersionBean> callback) {
        HttpContentParams2 params = new HttpContentParams2();
        params.put("productKey", productKey);
        params.put("childProductKey", childProductKey);
        params.put("orgCode", orgCode);
        params.put("language", ThemeUtil.getLanguageForParams(BUtils.getApp()));
        HttpUtils.post(APIConfig.getServerPath() + APIConfig.QUERY_PRODUCT, params.toString(), new VolleyResponseListener() {
            @Override
            public void onErrorCode(int errorCode, String message) {
                // Error codes first go to handleForceOffline; the callback then receives an empty
                // list along with the server's code and message.
                VersionModel.this.handleForceOffline(BUtils.getApp(), errorCode, message);
                if (callback != null) callback.callback(callback.createList(0), errorCode, message);
            }

            @Override
            public void onSuccessCode(JSONObject json) {
                if (callback != null) {
                    // The whole response object is parsed into a single VersionBean.
                    VersionBean version = JsonUtil.jsonToBean(json.toString(), VersionBean.class);
                    if (version != null) {
                        List<VersionBean> list = callback.createList(1);
                        list.add(version);
                        // State 0 together with a non-empty list is what SetPresenter treats as
                        // success.
                        callback.callback(list, 0, getMessage());
                    } else {
                        // A failed parse is reported as state 2018 with an empty list, so the
                        // presenter handles it like any failure and may retry.
                        callback.callback(callback.createList(0), 2018, "empty data:" + getMessage());
                    }
                }
            }
        });
    }
}
