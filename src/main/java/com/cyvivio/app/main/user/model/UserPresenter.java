/*
 * Wraps config, registration, session-refresh and subscription-info requests behind one object.
 * Each method builds a new model inside a lambda and hands that lambda to ThreadUtils.requestSync,
 * so calls share no state on this class. Results reach the caller only through the supplied
 * IUpdatable. Some methods first wrap it in CallbackAdapter2 before it reaches the model.
 */
package com.cyvivio.app.main.user.model;

import android.content.Context;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.user.bean.AppConfigBean;
import com.cyvivio.app.main.user.bean.SubscribeConfigBean;
import com.cyvivio.app.main.user.bean.SubscribeInfo;
import com.cyvivio.app.main.user.bean.UrlConfigBean;
import com.cyvivio.common.BUtils;
import com.velvono.common.CallbackAdapter2;
import com.velvono.common.IUpdatable;
import com.velvono.util.ThreadUtils;

import org.json.JSONObject;

final public class UserPresenter {
    public void requestMarketConfig(Context context, String url, IUpdatable<UrlConfigBean> callback) {
        ThreadUtils.requestSync(() -> new ConfigModel().getUrlConfig(context, url, callback));
    }

    /**
     * Convenience overload that fills in the application context from BUtils.getApp() and defers
     * to the three-argument version.
     */
    public void requestMarketConfig(String url, IUpdatable<UrlConfigBean> callback) {
        requestMarketConfig(BUtils.getApp(), url, callback);
    }

    public void requestSubscriptionConfig(String url, IUpdatable<SubscribeConfigBean> callback) {
        ThreadUtils.requestSync(() -> new ConfigModel().getSubscriptionConfig(url, new CallbackAdapter2<>(callback)));
    }

    public void requestAppConfig(String url, String param, IUpdatable<AppConfigBean> callback){
        ThreadUtils.requestSync(() -> new ConfigModel());
    }


    public void requestRegister(String loginName, String password, String verifyCode, String phoneUsername
            , String referee,final IUpdatable<JSONObject> callback) {
        // The organisation code and channel type are read from APIConfig inside the lambda, so
        // they reflect the values current when it runs, not what the caller supplied.
        ThreadUtils.requestSync(() -> new RegisterModel().register(loginName,password,verifyCode,APIConfig.getOrgCode(),APIConfig.getChannelType(),phoneUsername,referee,callback));
    }

    public void requestRefreshingSessionCode(String sessionCode,IUpdatable<JSONObject> result){
        // Uses the application context from BUtils.getApp(), so the caller needs no Context of its
        // own.
        ThreadUtils.requestSync(()-> new ConfigModel().refreshSessionCode(BUtils.getApp(),sessionCode,result));
    }

    public void requestUserSubscribeInfo(String sessionCode,IUpdatable<SubscribeInfo> callback){
        ThreadUtils.requestSync(()->new LoginModel().requestUserSubscribeInfo(sessionCode,new CallbackAdapter2<>(callback)));
    }
}
