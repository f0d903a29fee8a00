/*
 * Posts usage records and error reports to the server, then turns each reply into calls on an
 * IUpdatable listener. Both request methods build form parameters, add an endpoint path to a
 * server root read once per instance, and post through HttpUtils with a completion listener. A
 * reply whose "code" is 0 is wrapped as a one-element list. Any other code is passed on as an
 * empty result carrying the reply's "message", and request failures go to onUpdateError. The
 * listener may be null, and then results are only logged.
 */
package com.cyvivio.app.main.stats;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.user.model.AbstractModel;
import com.velvono.common.IUpdatable;
import com.velvono.http.HttpContentParams;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyCompleteListener;
import com.velvono.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class StatisticsModel extends AbstractModel {
    private static final String TAG = "Statistics";

    private static final String ADD_BEHAVIOR = "/cus/add_behavior";
    private static final String RECORD_ERR_BEHAVIOR = "/cus/add_error_behavior";

    /**
     * Read when the model is constructed, so a server path changed later does not reach an
     * existing instance.
     */
    private final String mUrl = APIConfig.getServerPath();

    /**
     * Package-private, so only classes in this package, such as the presenter, create models.
     */
    StatisticsModel() {
    }

    /**
     * Records that an account used a named function; the terminal field is always "Android".
     */
    void requestFunctionStatistics(String loginName
            , String functionName
            , final IUpdatable<JSONObject> listener) {
        HttpContentParams params = new HttpContentParams();
        params.put("functionName", functionName);
        params.put("loginName", loginName);
        params.put("terminal", "Android");

        String url = mUrl + ADD_BEHAVIOR;
        HttpUtils.post(url, params.get(), new VolleyCompleteListener() {
            @Override
            public void onSuccessCode(JSONObject response) {
                if (listener != null) {
                    // optInt gives 0 when "code" is absent, so a reply without that key also takes
                    // the success branch.
                    int code = response.optInt("code");
                    String msg = response.optString("message");
                    if (code == 0) {
                        // The whole reply is the only element, and code (0 on this branch) fills
                        // the total argument.
                        ArrayList<JSONObject> list = new ArrayList<>(1);
                        list.add(response);
                        listener.onUpdateDataList(list, code, msg);
                    } else {
                        listener.onUpdateEmptyList(msg);
                    }
                }

                LogUtils.DEBUG.i(TAG, "统计结果，response=" + response);
            }

            @Override
            public void onErrorCode(int stateCode, String errorString) {
                if (listener != null)
                    listener.onUpdateError(stateCode, errorString);
                LogUtils.DEBUG.i(TAG, "统计失败，code=" + stateCode + ", msg=" + errorString);
            }
        });
    }

    // 记录错误信息
    void requestRecordingErrorMessage(String loginName
            , String phoneMessage
            , String errorMessage
            , final IUpdatable<JSONObject> listener) {
        // phoneMessage is the JSON text of device and app details, and the full parameter set is
        // logged at error level before sending.
        HttpContentParams params = new HttpContentParams();
        params.put("loginName", loginName);
        params.put("terminal", "Android");
        params.put("phoneMessage", phoneMessage);
        params.put("errorMessage", errorMessage);

        LogUtils.DEBUG.e(TAG, "请求信息：" + params.get().toString());

        String url = mUrl + RECORD_ERR_BEHAVIOR;
        HttpUtils.post(url, params.get(), new VolleyCompleteListener() {
            @Override
            public void onSuccessCode(JSONObject response) {
                if (listener != null) {
                    // Same reply handling as the usage request: a code of 0, or no code at all,
                    // counts as success.
                    int code = response.optInt("code");
                    String msg = response.optString("message");
                    if (code == 0) {
                        ArrayList<JSONObject> list = new ArrayList<>(1);
                        list.add(response);
                        listener.onUpdateDataList(list, code, msg);
                    } else {
                        listener.onUpdateEmptyList(msg);
                    }
                }
                LogUtils.DEBUG.i(TAG, "收集错误信息>>response=" + response);
            }

            @Override
            public void onErrorCode(int stateCode, String errorString) {
                if (listener != null)
                    listener.onUpdateError(stateCode, errorString);
                LogUtils.DEBUG.e(TAG, "收集错误信息>>code=" + stateCode + ", msg=" + errorString);
            }
        });
    }
}
