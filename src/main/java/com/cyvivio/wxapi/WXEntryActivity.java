/*
 * Takes WeChat's callback intents, lets the SDK parse them into onReq or onResp, and closes itself
 * afterwards. It sets no content view. Only a successful authorization answer is passed on, as a
 * local broadcast that carries its code.
 */
package com.cyvivio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyvivio.common.AppUtil;
import com.cyvivio.common.Constant;
import com.cyvivio.util.ServerManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调: WeChat starts <package>.wxapi.WXEntryActivity with the result of an authorization
 * request; a granted login hands its code to the login screen by the "wechat_oauthed" broadcast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The last argument, false, turns off the SDK's signature check.
        wxApi = WXAPIFactory.createWXAPI(this, ServerManager.INSTANCE.getWxAppId(), false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() pointing at the newest intent when the activity is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // An intent the SDK cannot read has no result to hand on.
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests that start in WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled, denied or non-login responses send nothing and only close the activity.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent(Constant.WECHAT_OAUTHED);
            intent.putExtra("data", ((SendAuth.Resp) resp).code);
            AppUtil.sendLocalBroadcast(this, intent);
        }
        finish();
    }
}
