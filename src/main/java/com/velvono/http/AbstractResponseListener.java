/*
 * Parses a JSON reply into a code, a message and a payload, using the three key names from
 * getKeys. It then calls onSuccessCode with the payload when the code is 0, and onErrorCode
 * otherwise. Network errors also reach onErrorCode, with a code from VolleyUtils. The last code
 * and message are kept for getCode and getMessage.
 */
package com.velvono.http;

import hk.android.volley.VolleyError;

import org.json.JSONObject;

public abstract class AbstractResponseListener implements ResponseListener {

    private int code = -1;

    private String message;

    @Override
    public void onResponse(JSONObject response) {
        String[] keys = getKeys();
        if (keys == null || keys.length < 3) {
            keys = new String[]{"status", "msg", "data"};
        }
        // A missing code key gives -1, so that reply goes to onErrorCode.
        code = response.optInt(keys[0], -1);
        message = response.optString(keys[1]);
        if (code == 0) {
            onSuccessCode(response.optJSONObject(keys[2]));
        } else {
            onErrorCode(code, response.optString(keys[1]));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        code = VolleyUtils.getCodeBy(error);
        message = error.toString();
        onErrorCode(code, message);
    }

    protected String[] getKeys() {
        return new String[]{"status", "msg", "data"};
    }

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

}
