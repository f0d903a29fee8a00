/*
 * Response listener that reads the status from "code", the message from "message" and the payload
 * from "result". Its success and error hooks are empty, so it only keeps the code and message that
 * the base class stores.
 */
package com.cyvivio.common.listener;

import com.velvono.http.AbstractResponseListener;

import org.json.JSONObject;

public class ConfigResponseListener extends AbstractResponseListener{
    @Override
    protected String[] getKeys() {
        return new String[]{"code", "message", "result"};
    }

    @Override
    public void onSuccessCode(JSONObject response) {

    }

    @Override
    public void onErrorCode(int code, String msg) {

    }
}
