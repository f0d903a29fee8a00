/*
 * Fetches a Hong Kong stock's company profile and turns the server's rows into key/value items.
 * The whole answer is parsed into a ProfileBean and checked for success. Each row of Data then
 * becomes a new ProfileBean with only key and value set. The listener gets the items, the empty
 * answer or an error.
 */
package com.cyvivio.app.main.info.model;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.info.bean.ProfileBean;
import com.velvono.common.IUpdatable;
import com.velvono.http.HttpContentParams;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyResponseListener;
import com.velvono.util.JsonUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Company profile of a Hong Kong stock. The server answers
 * {"IsSuccess":true,"ErrorMessage":"","Data":[["公司名称","..."],["主席","..."]]};
 * each row becomes one key/value item.
 */
public class ProfileModel {

    static final String QUERY_PROFILE = "/info/query_profile";

    public void requestProfileList(String code, String language, IUpdatable<ProfileBean> listener) {
        HttpContentParams params = new HttpContentParams();
        params.put("code", code);
        params.put("language", language);
        HttpUtils.post(APIConfig.getServerPath() + QUERY_PROFILE, params.get(), new VolleyResponseListener() {
            @Override
            public void onSuccessCode(JSONObject result) {
                ProfileBean answer = result == null ? null
                        : JsonUtil.jsonToBean(result.toString(), ProfileBean.class);
                // A false success flag is reported as error code -1 with the server's
                // ErrorMessage, even though the HTTP request itself succeeded. A null answer uses
                // the transport message instead.
                if (answer == null || !answer.isIsSuccess()) {
                    listener.onUpdateError(-1, answer == null ? getMessage() : answer.getErrorMessage());
                    return;
                }
                // The same class serves as the whole answer and as each item; the items carry only
                // key and value.
                List<ProfileBean> list = new ArrayList<>();
                if (answer.getData() != null) {
                    for (List<String> row : answer.getData()) {
                        // Null or empty rows are skipped, so a Data made only of empty rows ends
                        // as the empty answer.
                        if (row == null || row.isEmpty()) {
                            continue;
                        }
                        ProfileBean item = new ProfileBean();
                        item.key = row.get(0);
                        // A row with only a label gets an empty value: ["主席"] gives key 主席 and
                        // value "". Any cell after the second is dropped.
                        item.value = row.size() > 1 ? row.get(1) : "";
                        list.add(item);
                    }
                }
                if (list.isEmpty()) {
                    listener.onUpdateEmptyList(getMessage());
                } else {
                    listener.onUpdateDataList(list, getCode(), getMessage());
                }
            }

            @Override
            public void onErrorCode(int code, String message) {
                listener.onUpdateError(code, message);
            }
        });
    }
}
