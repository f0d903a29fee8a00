/*
 * Requests a verification code for a mobile number, with a use value that tells the server its
 * purpose: registration and login both send 1, and password reset sends 2. The JSON reply is
 * wrapped into a one-item list for the listener. Failures first go through the forced-offline
 * handling with the application context.
 */
package com.cyvivio.app.main.user.model;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.common.BUtils;
import com.velvono.common.IUpdatable;
import com.velvono.http.HttpContentParams2;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CodeModel extends AbstractModel{
    public void getRegisterCode(String mobile, IUpdatable<JSONObject> listener) {
        getCode(mobile,1,listener);
    }
    public void getLoginCode(String mobile, IUpdatable<JSONObject> listener){
        getCode(mobile,1,listener);
    }

    public void getForgetPasswordCode(String mobile, IUpdatable<JSONObject> listener){
        getCode(mobile,2,listener);
    }

    private void getCode(String mobile, int use, IUpdatable<JSONObject> listener){
        HttpContentParams2 httpContentParams = new HttpContentParams2();
        httpContentParams.put("mobile",mobile);
        httpContentParams.put("use",use);
        HttpUtils.post(APIConfig.getServerPath() + APIConfig.GET_CODE, httpContentParams.toString(), new VolleyResponseListener(){
            @Override
            public void onSuccessCode(JSONObject response) {
                // A null listener drops the result. A null response reports an empty list carrying
                // the server message instead of data.
                if(listener!=null) {
                    if(response!=null) {
                        List<JSONObject> dataObjectList = new ArrayList<>(1);
                        dataObjectList.add(response);
                        listener.onUpdateDataList(dataObjectList, getCode(), getMessage());
                    }else{
                        listener.onUpdateEmptyList(getMessage());
                    }
                }
            }

            @Override
            public void onErrorCode(int errorCode, String message) {
                // 处理踢线
                handleForceOffline(BUtils.getApp(),errorCode,message);

                // This runs after the offline handling, which catches its own exceptions, so the
                // listener is still told of the error.
                if (listener != null) {
                    listener.onUpdateError(errorCode, message);
                }
            }
        });
    }
}
