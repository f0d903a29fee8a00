/*
 * Sends the push-related requests of the app: binding or removing a device token, marking a
 * message read, and asking the server to push a message. Every method builds an HttpContentParams2
 * and hands it to post, which prefixes the path with the server path and turns the HTTP listener
 * into a ResultCallback. requestSettingMessageRead adds one more adapter layer, from
 * ResultCallback to IUpdatable. None of these requests sends a session header.
 */
package com.cyvivio.app.main.service.model;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.common.AccountUtil;
import com.velvono.common.IUpdatable;
import com.velvono.http.HttpContentParams2;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyResponseListener;
import com.velvono.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息推送: binds the push client id (device token) to the customer, marks messages read, and
 * sends a test push through the message centre.
 */
public class MessagePresenter {

    private static final String TAG = "MessagePresenter";

    /**
     * Relative paths; post appends them to APIConfig.getServerPath().
     */
    static final String SET_DEVICE_TOKEN = "/push/set_device_token";
    static final String DELETE_DEVICE_TOKEN = "/push/delete_device_token";
    static final String SET_READ = "/push/set_read";
    static final String PUSH_MESSAGE = "/push/send";

    /** Result of a request: code 0 is success. */
    public interface ResultCallback {
        /**
         * On failure code is the error code from the HTTP listener, so any non-zero value, not
         * only a server code, means failure.
         */
        void onResult(int code, String msg);
    }

    /**
     * Binds the token to the logged-in customer; an empty token unbinds the device.
     */
    public void setDeviceToken(String token) {
        // The customer id is read from AccountUtil at call time, so the binding follows whoever is
        // logged in then.
        setDeviceToken(token, AccountUtil.getCustomerId());
    }

    public void setDeviceToken(String token, int customerId) {
        HttpContentParams2 params = new HttpContentParams2();
        params.put("customerId", customerId);
        params.put("deviceToken", token);
        params.put("clientType", "android");
        // With no callback the result is dropped, though post still logs a failure.
        post(SET_DEVICE_TOKEN, params, null);
    }

    public void deleteDeviceToken(String token) {
        HttpContentParams2 params = new HttpContentParams2();
        params.put("deviceToken", token);
        post(DELETE_DEVICE_TOKEN, params, null);
    }

    public void requestSettingMessageRead(int customerId, int type, int id, IUpdatable<String> callback) {
        HttpContentParams2 params = new HttpContentParams2();
        params.put("customerId", customerId);
        params.put("type", type);
        params.put("id", id);
        post(SET_READ, params, (code, msg) -> {
            if (callback == null) {
                return;
            }
            // Success hands on the reply message wrapped in a one-item list, since IUpdatable
            // delivers lists.
            if (code == 0) {
                List<String> list = new ArrayList<>(1);
                list.add(msg);
                callback.onUpdateDataList(list, code, msg);
            } else {
                // Any other code, from the server or the transport, goes to onUpdateError.
                callback.onUpdateError(code, msg);
            }
        });
    }

    /**
     * @param ids customer ids as a JSON array, e.g. "[1,2]"
     */
    public void requestPushingMessage(int type, String ids, String url, String title, String content,
                                      String exData, ResultCallback callback) {
        HttpContentParams2 params = new HttpContentParams2();
        params.put("infoType", type);
        params.put("customerIds", ids);
        params.put("infoURL", url);
        params.put("infoTitle", title);
        params.put("infoContent", content);
        params.put("infoExdata", exData);
        post(PUSH_MESSAGE, params, callback);
    }

    private void post(String path, HttpContentParams2 params, ResultCallback callback) {
        HttpUtils.post(APIConfig.getServerPath() + path, params.toString(),
                new VolleyResponseListener() {
                    @Override
                    public void onSuccessCode(JSONObject response) {
                        if (callback != null) {
                            // The callback gets the listener's code and message; the response body
                            // itself is not passed on.
                            callback.onResult(getCode(), getMessage());
                        }
                    }

                    @Override
                    public void onErrorCode(int errorCode, String message) {
                        // A failure is logged with its path whether or not a callback is given.
                        LogUtils.DEBUG.e(TAG, path + " 失败：" + errorCode + ", " + message);
                        if (callback != null) {
                            callback.onResult(errorCode, message);
                        }
                    }
                });
    }
}
