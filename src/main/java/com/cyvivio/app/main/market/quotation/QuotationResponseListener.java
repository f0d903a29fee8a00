/*
 * Reads the common envelope of each quotation JSON reply and passes it to a success or an error
 * hook. Network-level failures also start a failover. The listener asks AccountUtil for the next
 * server config and sends the old and new quotation addresses as a local broadcast intent. The
 * fields hold the envelope of the latest reply and are read through the getters.
 */
package com.cyvivio.app.main.market.quotation;

import android.content.Intent;
import android.text.TextUtils;

import com.cyvivio.app.main.user.bean.UrlConfigBean;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.velvono.http.ResponseListener;
import com.velvono.http.VolleyUtils;
import com.velvono.util.LogUtils;

import hk.android.volley.BadURLError;
import hk.android.volley.NoConnectionError;
import hk.android.volley.ServerError;
import hk.android.volley.TimeoutError;
import hk.android.volley.VolleyError;

import org.json.JSONObject;

public abstract class QuotationResponseListener implements ResponseListener {
    /**
     * Static, so the failover check and switch run one at a time across all listener instances.
     */
    private static final Object syncObject = new Object();
    private final String mUrl;
    private int status;
    private String message;
    private int requestType;
    private int requestId;
    private String serverTime;

    public QuotationResponseListener(String url) {
        mUrl = url;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getRequestType() {
        return requestType;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getServerTime() {
        return serverTime;
    }

    @Override
    public final void onResponse(JSONObject response) {

        // A missing numeric key falls back to -2018. For example, a reply holding only status 3
        // and msg "x" leaves reqtype and reqid at -2018 and calls onErrorCode(3, "x").
        status = response.optInt("status",-2018);
        requestType = response.optInt("reqtype",-2018);
        requestId = response.optInt("reqid",-2018);
        message = response.optString("msg");
        serverTime = response.optString("servertime");

        if(status == 0) {
            onSuccessCode(response);
        } else {
            onErrorCode(status, message);
        }

    }

    @Override
    public final void onErrorResponse(VolleyError error) {

        // Only these four error types can lead to an address switch; any other VolleyError goes
        // straight to logging and onErrorCode.
        if(error instanceof ServerError || error instanceof NoConnectionError || error instanceof TimeoutError || error instanceof BadURLError) {
            synchronized (syncObject) {
                String url = mUrl;

                // An empty url skips the switch and only logs that it was skipped.
                if (!TextUtils.isEmpty(url)) {
                    boolean isErrUrl = AccountUtil.isErrServer(BUtils.getApp(), url);
                    // The switch happens only when isErrServer returns false for this url and
                    // nextUrlConfig returns a config.
                    if (!isErrUrl) {
                        UrlConfigBean.Server urlConfig = AccountUtil.nextUrlConfig(BUtils.getApp());
                        if (urlConfig != null) {
                            Intent intent = new Intent("broadcast.change.quote.url");
                            intent.putExtra("oldUrl", mUrl);
                            intent.putExtra("newUrl", AccountUtil.getQuotationUrl(urlConfig));
                            AppUtil.sendLocalBroadcast(BUtils.getApp(), intent);
                            LogUtils.ERROR.e("行情接口发生错误，切换行情地址，新地址[" + AccountUtil.getQuotationUrl(urlConfig) + "]，旧地址[" + url + "]");
                        }
                    }
                } else {
                    LogUtils.ERROR.e("行情接口发生错误，跳过切换行情地址，旧地址[" + mUrl + "]");
                }
            }
        }

        LogUtils.ERROR.e("行情错误回包[" + mUrl + "]", error);

        // Reached for every error type, after any switch, with the code VolleyUtils derives from
        // the error; the envelope fields keep their earlier values.
        onErrorCode(VolleyUtils.getCodeBy(error), error.toString());
    }
}
