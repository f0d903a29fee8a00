/*
 * Drives the launcher's sign-in flow, picking a login path from the saved login mode or from
 * explicit calls, and reporting the outcome to the contract view. Every successful login path goes
 * through handleLoginSuccess(context, data, pwd), which keeps the user in TempVar and starts the
 * URL-config and subscription-config requests in parallel. Each request callback sets its done
 * flag, stores its result in mVars and calls checkResult. When every required flag is set, the
 * parameterless handleLoginSuccess writes everything to AccountUtil under its lock, clears the
 * temporary state and starts the watchlist sync. Per-request countdowns give each request a
 * limited number of retries; reset() restores both the countdowns and the flags.
 */
package com.cyvivio.app.main.launcher.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvivio.R;
import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.launcher.contract.LauncherContract;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter;
import com.cyvivio.app.main.service.model.MessagePresenter;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.user.bean.AppConfigBean;
import com.cyvivio.app.main.user.bean.SubscribeConfigBean;
import com.cyvivio.app.main.user.bean.UrlConfigBean;
import com.cyvivio.app.main.user.bean.UserInfoBean;
import com.cyvivio.app.main.user.model.LoginModel;
import com.cyvivio.app.main.user.model.UserPresenter;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.util.AppManager;
import com.cyvivio.util.ServerManager;
import com.velvono.common.CallbackAdapter;
import com.velvono.common.IUpdatable;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.EncryptUtil;
import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.List;

import org.json.JSONObject;

/**
 * Instances keep state between calls (retry countdowns, done flags, TempVar), so one presenter
 * tracks one login attempt at a time until reset() is called.
 */
public class LauncherPresenter implements LauncherContract.Presenter {

    public static final String TAG = "LauncherPresenter";

    /**
     * 是否忽略app配置接口
     */
    private final static boolean ignoreAppConfigInterface = true;

    /**
     * The first request does not count against the countdowns. Starting at 2, a failing request
     * runs three times in total (countdown 2 to 1, 1 to 0, then 0 reports failure) before the view
     * is told.
     */
    private static final int RETRY_COUNT = 2;
    private int quoteServerCountDown = RETRY_COUNT;
    private int subscribeCountDown = RETRY_COUNT;
    private int configCountDown = RETRY_COUNT;
    int marketInfoCountDown = RETRY_COUNT;

    /**
     * These flags are only ever set to true by request callbacks and set back to false by reset().
     * checkResult reads them to decide when every result has arrived.
     */
    private boolean isAppConfigDone = false;
    private boolean isSubscriptionDone = false;
    private boolean isUrlConfigDone = false;

    private final LauncherContract.View view;
    private final LoginModel loginModel;

    /**
     * Holds the user and config results from the parallel requests until checkResult persists
     * them. It is cleared afterwards, so stale results never carry into a later login.
     */
    private final TempVar mVars;

    /**
     * Stays null unless one-key login was enabled when the presenter was built; numberAuth relies
     * on that null to fall back to guest login.
     */
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;

    private TokenResultListener mVerifyListener;

    /**
     * sdkInit reads view.getViewContext(), so a non-null view is needed here whenever one-key
     * login is enabled.
     */
    public LauncherPresenter(LauncherContract.View view) {
        this.view = view;
        loginModel = new LoginModel();
        mVars = new TempVar();
        if(AppManager.INSTANCE.isOneKeyLoginEnable()){
            sdkInit();
        }
    }

    @Override
    public void normalLogin() {
        // Every branch below reads credentials through the view's context, so without a view there
        // is nothing to log in with.
        if (view == null) return;

        final Context context = view.getViewContext();

        int loginMode = AccountUtil.getLoginMode(context);

        String account = AccountUtil.getAccount(context);
        String pwd = AccountUtil.getPassword(context);
        String wxOpenId = AccountUtil.getWxOpenId(context);

        final long start = System.currentTimeMillis();

        // The stored login mode selects the path: 0 uses the saved password, 1 the code login, 5
        // the saved open id, 4 the phone-number token with a 5000 ms timeout, and any other value
        // goes to the login screen through guestLogin.
        if (loginMode == 0) {
            loginModel.pwdLogin(context, account, pwd, new CallbackAdapter<UserInfoBean>() {
                public void callback(List<UserInfoBean> list, int errorCode, String message) {
                    final long now = System.currentTimeMillis();
                    LogUtils.DEBUG.d(TAG, "登录接口接口耗时：" + (now - start) + "ms");
                    // Success needs both a non-empty list and error code 0. Otherwise the login
                    // screen opens and the message is tagged with the mode's own number, 0 here
                    // and 4 for the code path.
                    if (list.size() > 0 && errorCode == 0) {
                        handleLoginSuccess(context, list.get(0), pwd);
                    } else {
                        loginAgainUsingGuest(0, errorCode, message);
                    }
                }
            });
        } else if (1 == loginMode) {
            loginModel.codeLogin(context, account, pwd, "",
                    "", "", new CallbackAdapter<UserInfoBean>() {
                public void callback(List<UserInfoBean> list, int errorCode, String message) {
                    final long now = System.currentTimeMillis();
                    LogUtils.DEBUG.d(TAG, "验证码登录接口接口耗时：" + (now - start) + "ms");
                    if (list.size() > 0 && errorCode == 0) {
                        handleLoginSuccess(context, list.get(0), pwd);
                    } else {
                        loginAgainUsingGuest(4, errorCode, message);
                    }
                }
            });
        } else if (5 == loginMode) {
            wxLogin(wxOpenId);
        } else if(4 == loginMode){
            /**
             * 授权登录
             */
            numberAuth(5000);
        }else {
            guestLogin();
        }
    }

    /**
     * Works like normalLogin, with these differences. The password path uses the cached account
     * plus org code, channel type and device UUID. Mode 1 opens LoginActivity instead of repeating
     * a code login. Mode 4 has no branch, so it falls through to guestLogin.
     */
    @Override
    public void retryLogin() {

        if (view == null) return;

        final Context context = view.getViewContext();

        final long start = System.currentTimeMillis();


        String pwd = AccountUtil.getPassword(context);
        String wxOpenId = AccountUtil.getWxOpenId(context);

        int loginMode = AccountUtil.getLoginMode(context);

        if (loginMode == 0) {
            // The saved password is passed as stored and not hashed again. login() saved its MD5
            // form through handleLoginSuccess, so this matches what the server received the first
            // time.
            loginModel.pwdLogin(context, AccountUtil.getAccountCache(context), pwd,
                    APIConfig.getOrgCode(), APIConfig.getChannelType(), AppUtil.getUUID(context),
                    new CallbackAdapter<UserInfoBean>() {
                        public void callback(List<UserInfoBean> list, int errorCode, String message) {
                            final long now = System.currentTimeMillis();
                            LogUtils.DEBUG.d(TAG, "登录接口接口耗时：" + (now - start) + "ms");
                            if (list.size() > 0 && errorCode == 0) {
                                handleLoginSuccess(context, list.get(0), pwd);
                            } else {
                                loginAgainUsingGuest(0, errorCode, message);
                            }
                        }
                    });
        } else if (1 == loginMode) {
            // A code login cannot be replayed from stored data, so the user is sent to the login
            // screen.
            LoginActivity.startActivity(context, "from launcher");
        } else if (5 == loginMode) {
            wxLogin(wxOpenId);
        }else {
            guestLogin();
        }
    }

    /**
     * Entry point for every successful login path. It only starts the two follow-up requests; the
     * final persistence happens later in checkResult. pwd is whatever each caller wants saved as
     * the password: the MD5 hash from login(), an empty string for one-key and passwordless
     * logins, or the open id for the WeChat login.
     */
    private void handleLoginSuccess(Context context, UserInfoBean data, String pwd) {
        Context tmpContext;
        if (view != null) {
            tmpContext = view.getViewContext();
        } else {
            tmpContext = BUtils.getApp();
        }

        // userInfo must be set before the requests start, because the parameterless
        // handleLoginSuccess reads it once both requests finish.
        mVars.userInfo = data;
        mVars.userInfo.setPwd(pwd);
        try {
            AccountUtil.setOutdated(false);
            String account = data.getLoginName();
            String sessionCode = data.getSessionCode();
            // Both requests run at the same time; their callbacks meet in checkResult, so the
            // order in which they finish does not matter.
            getUrlConfig(sessionCode);
            getSubscribeConfig(context, account, sessionCode);
        } catch (Exception e) {
            if (view != null) {
                view.goLoginActivity();
                view.showMessage(-1, UIUtils.getString(context, R.string.login_failed));
                view.showMessage(-1, -2018, UIUtils.getString(context, R.string.login_failed));
            }
        }
    }

    /**
     * Despite the name, this opens the login screen and forwards the server message and code,
     * tagged with the caller's mode number.
     */
    private void loginAgainUsingGuest(int mode, int errorCode, String message) {
        if (view != null) {
            view.goLoginActivity();
            view.showMessage(mode, message);
            view.showMessage(mode, errorCode, message);
        }
    }

    @Override
    public void guestLogin() {
        if (view != null) {
            view.goLoginActivity();
        }
    }

    /**
     * 普通登陆
     *
     * @param account account
     * @param pwd     pwd
     */
    @Override
    public void login(String account, String pwd) {
        Context tmpContext;
        if (view != null) {
            tmpContext = view.getViewContext();
        } else {
            tmpContext = BUtils.getApp();
        }
        final Context context = tmpContext;

        // The password is MD5-hashed before sending. That same hash flows into handleLoginSuccess
        // and is saved as the account password, while the raw password is used only for the
        // optional encrypted copy below.
        final String password = EncryptUtil.encryptByMd5(pwd);
        loginModel.pwdLogin(context, account, password,
                APIConfig.getOrgCode(), APIConfig.getChannelType(), AppUtil.getUUID(context),
                new CallbackAdapter<UserInfoBean>() {
                    public void callback(List<UserInfoBean> list, int errorCode, String message) {
                        LogUtils.DEBUG.i("登录返回参数：" + list.size());
                        if (list.size() > 0 && errorCode == 0) {
                            handleLoginSuccess(context, list.get(0), password);
                            /**
                             * 保存密码
                             */
                            if (AccountUtil.isSavePwd(context)) {
                                // Runs only when the user chose to save the password. It encrypts
                                // the raw password together with the MD5 of the account, so the
                                // stored copy is tied to that account.
                                final String aesPwd = AppUtil.simpleEncryptAES(EncryptUtil.encryptByMd5(account), pwd);
                                AccountUtil.saveAESPwd(context, aesPwd);
                            }
                        } else {
                            if (view != null) {
                                view.showMessage(2, message);
                                view.showMessage(2, errorCode, message);
                            }
                        }
                    }
                });
    }

    /**
     * 验证码登录
     */
    @Override
    public void codeLogin(String account, String pwd, String orgCode, String channelType, String uuid) {
        // Unlike login() and loginWithoutPassword(), this reads view with no null check, so it
        // needs a live view. The device UUID is passed in addition to the caller's uuid argument.
        final Context context = view.getViewContext();
        loginModel.codeLogin(context, account, pwd, AppUtil.getUUID(context), orgCode, channelType, uuid,
                new CallbackAdapter<UserInfoBean>() {
                    public void callback(List<UserInfoBean> list, int errorCode, String message) {
                        if (list.size() > 0 && errorCode == 0) {
                            handleLoginSuccess(context, list.get(0), pwd);
                        } else {
                            view.showMessage(4, message);
                            view.showMessage(4, errorCode, message);
                        }
                    }
                });
    }
    @Override
    public void mobileOneKeyLogin(String account, String password, String orgCode, String channelType, int loginMode, String token) {
        // Called with mode 3 by the one-key token listener. The saved password is left empty
        // because no password was entered. On failure it opens the login screen before showing the
        // message.
        final Context context = view.getViewContext();
        loginModel.mobileOneKeyLogin(context, account, password, orgCode, channelType, loginMode,token,
                new CallbackAdapter<UserInfoBean>() {
                    public void callback(List<UserInfoBean> list, int errorCode, String message) {
                        if (list.size() > 0 && errorCode == 0) {
                            handleLoginSuccess(context, list.get(0), "");
                        } else {
                            view.goLoginActivity();
                            view.showMessage(4, message);
                            view.showMessage(4, errorCode, message);
                        }
                    }
                });
    }
    @Override
    public void wxLogin(String openId) {
        // On success the open id is saved first, so normalLogin and retryLogin can replay this
        // login later with mode 5.
        final Context context = view.getViewContext();
        loginModel.wxLogin(context, openId, new CallbackAdapter<UserInfoBean>() {
            @Override
            public void callback(List<UserInfoBean> bean, int errorCode, String message) {
                LogUtils.DEBUG.i("微信登录：" + bean.size()+",code:"+errorCode);
                if (bean.size() > 0 && errorCode == 0) {
                    AccountUtil.saveWxOpenId(context, openId);
                    // A customer id of 0 means the login went through but no account is linked. In
                    // that case a local "wechat_oauthed_bind" broadcast with bind=true is sent
                    // instead of completing the login, so no user data is stored.
                    if(bean.get(0).getCustomerId()==0){
                        Intent intent = new Intent("wechat_oauthed_bind");
                        intent.putExtra("bind",true);
                        AppUtil.sendLocalBroadcast(context,intent);
                    }else {
                        // The open id is passed in the password slot, so handleLoginSuccess later
                        // saves it as the account password.
                        handleLoginSuccess(context, bean.get(0), openId);
                    }
                } else {
                    if (view != null) {
                        view.showMessage(6, errorCode, message);
                    }
                }

            }
        });
    }

    @Override
    public void loginWithoutPassword(String account) {
        final Context tmpContext;
        if (view != null) {
            tmpContext = view.getViewContext();
        } else {
            tmpContext = BUtils.getApp();
        }
        final Context context = tmpContext;

        loginModel.loginWithoutPassword(context, account,
                new CallbackAdapter<UserInfoBean>() {
                    public void callback(List<UserInfoBean> list, int errorCode, String message) {
                        if (view != null) {
                            if (list.size() > 0 && errorCode == 0) {
                                handleLoginSuccess(context, list.get(0), "");
                            } else {
                                view.showMessage(5,
                                        message);
                                view.showMessage(5,
                                        errorCode, message);
                            }
                        }
                    }
                });
    }


    @Override
    public void logout() {
        if (view != null) {
            final Context context = view.getViewContext();
            final String sessionCode = AccountUtil.getSessionCode(context);

            // Logout is confirmed only by a non-empty body with code 0. Marking the account
            // outdated lets later reads know the session is gone; handleLoginSuccess clears that
            // mark on the next login.
            loginModel.logout(sessionCode, new CallbackAdapter<JSONObject>() {
                public void callback(List<JSONObject> body, int errorCode, String result) {
                    if (body.size() > 0 && errorCode == 0) {
                        AccountUtil.setOutdated(true);
                        view.logoutSuccess();
                    } else {
                        view.showMessage(3, result);
                        view.showMessage(3, errorCode, result);
                    }
                    // The device token is cleared whether the logout succeeded or failed.
                    new MessagePresenter().setDeviceToken("");
                }
            });
        }
    }

    /**
     * Fetches the server list for the session. Because the finally block below runs even when
     * parsing throws, a reply that has data always marks URL config as done, even if no market
     * server was found.
     */
    private void getUrlConfig(final String sessionCode) {
        if (view == null) return;
        final long start = System.currentTimeMillis();
        new UserPresenter().requestMarketConfig(
                sessionCode, new IUpdatable<UrlConfigBean>() {
                    @Override
                    public void onUpdateDataList(List<UrlConfigBean> list, int errorCode, String message) {
                        long now = System.currentTimeMillis();
                        LogUtils.DEBUG.d(TAG, "获取服务器信息接口耗时：" + (now - start) + "ms");
                        try {
                            List<UrlConfigBean.Server> urlList = list.get(0).getSers();
                            if (urlList.size() > 0) {
                                for (final UrlConfigBean.Server serverBean : urlList) {
                                    if (serverBean != null && serverBean.getServerType() == 1) {
                                        String url = "http://" + serverBean.getIp() + ":" + serverBean.getHttpPort();
                                        requestMarketInfoAndOptionalCache(url);
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The whole config object is kept, not just the chosen server.
                            // handleLoginSuccess stores every server and the market lists from it.
                            isUrlConfigDone = true;
                            mVars.urlConfig = list.get(0);
                            checkResult();
                        }
                    }

                    @Override
                    public void onUpdateEmptyList(String errorString) {
                        // An empty reply is treated like an error with code 2018 and goes into the
                        // same retry countdown.
                        getUrlConfigAgain(sessionCode, 2018, errorString);
                    }

                    @Override
                    public void onUpdateError(int errorCode, String errorString) {
                        long now = System.currentTimeMillis();
                        LogUtils.DEBUG.d(TAG, "获取服务器信息接口失败耗时：" + (now - start) + "ms");
                        getUrlConfigAgain(sessionCode, errorCode, errorString);
                    }
                }
        );

    }

    /**
     * Retries while quoteServerCountDown is above zero. Once it reaches zero, the view gets
     * loginFailed with stage 1 and the error is shown tagged -1.
     */
    private void getUrlConfigAgain(String sessionCode, int errorCode, String errorString) {
        if (view != null) {
            if (quoteServerCountDown > 0) {
                quoteServerCountDown--;
                getUrlConfig(sessionCode);
            } else {
                view.loginFailed(1, errorString);
                view.showMessage(-1, errorString);
                view.showMessage(-1, errorCode, errorString);
            }
        }
    }

    /**
     * Market info is requested on its own; its result is not waited on by checkResult, so
     * market-info failures never block login completion.
     */
    private void requestMarketInfoAndOptionalCache(String url) {
        getMarketInfoList(url);
    }

    /**
     * Fetches the user's subscription rights. On data, the first entry becomes
     * mVars.subscribeConfig and also replaces the on-disk subscribe cache for this account.
     */
    private void getSubscribeConfig(final Context context, final String account, final String sessionCode) {
        if (view == null) return;
        final long start = System.currentTimeMillis();
        new UserPresenter()
                .requestSubscriptionConfig(
                        sessionCode, new IUpdatable<SubscribeConfigBean>() {
                            @Override
                            public void onUpdateDataList(List<SubscribeConfigBean> list, int errorCode, String errorString) {
                                long now = System.currentTimeMillis();

                                // The flag and TempVar are set before the cache write. checkResult
                                // may therefore complete the login within this call, before the
                                // cache file is written.
                                isSubscriptionDone = true;
                                mVars.subscribeConfig = list.get(0);
                                checkResult();
                                //用户权限信息缓存
                                AccountUtil.getSubscribeCache().clear();
                                AccountUtil.getSubscribeCache().add(list.get(0));
                                AccountUtil.getSubscribeCache().writeFileCache(context.getApplicationContext(), account);

                                StatisticsPresenter.statisticsMessage(context, "获取权限信息完成，接口耗时：" + (now - start) + "ms");

                            }

                            @Override
                            public void onUpdateEmptyList(String errorString) {
                                // An empty reply still counts as done, so login can complete
                                // without a subscription config. The subscribe cache is emptied,
                                // and a retry is still made with code 2018.
                                isSubscriptionDone = true;
                                checkResult();
                                //用户权限信息缓存
                                AccountUtil.getSubscribeCache().clear();


                                long now = System.currentTimeMillis();
                                getSubscriptionConfigAgain(context, account, sessionCode,
                                        2018, errorString);
                                StatisticsPresenter.statisticsMessage(context, "获取权限信息为空，接口耗时：" + (now - start) + "ms");
                            }

                            @Override
                            public void onUpdateError(int errorCode, String errorString) {
                                long now = System.currentTimeMillis();
                                getSubscriptionConfigAgain(context, account, sessionCode, errorCode, errorString);
                                StatisticsPresenter.statisticsMessage(context, "获取权限信息接口失败，接口耗时：" + (now - start) + "ms");
                            }
                        });
    }

    /**
     * Works like getUrlConfigAgain, but reports failure stage 2. It uses view without a null
     * check, so it needs a live view once retries run out.
     */
    private void getSubscriptionConfigAgain(Context context, String account, String sessionCode, int errorCode, String errorString) {
        if (subscribeCountDown > 0) {
            subscribeCountDown--;
            getSubscribeConfig(context, account, sessionCode);
        } else {
            view.loginFailed(2, errorString);
            view.showMessage(-1, errorString);
            view.showMessage(-1, errorCode, errorString);
        }
    }

    /**
     * Sends the org code and app version. Every outcome sets isAppConfigDone, so this request can
     * never hold up checkResult; only a data reply fills mVars.appConfig.
     */
    private void getAppConfig() {
        if (view == null) return;

        final long start = System.currentTimeMillis();

        new UserPresenter().requestAppConfig(APIConfig.getOrgCode(),
                AppUtil.getVersion(view.getViewContext()),
                new IUpdatable<AppConfigBean>() {
                    @Override
                    public void onUpdateDataList(List<AppConfigBean> list, int errorCode, String message) {
                        long now = System.currentTimeMillis();
                        LogUtils.DEBUG.d(TAG, "获取App配置信息接口耗时：" + (now - start) + "ms");
                        isAppConfigDone = true;
                        mVars.appConfig = list.get(0);
                        checkResult();
                    }

                    @Override
                    public void onUpdateEmptyList(String s) {
                        isAppConfigDone = true;
                        checkResult();
                    }

                    @Override
                    public void onUpdateError(int i, String s) {
                        isAppConfigDone = true;
                        checkResult();
                    }
                });
    }

    /**
     * Same countdown pattern as the other retry helpers, using configCountDown and reporting
     * failure stage 3.
     */
    private void getAppConfigAgain(int errorCode, String result) {
        if (view != null) {
            if (configCountDown > 0) {
                configCountDown--;
                getAppConfig();
            } else {
                view.loginFailed(3, result);
                view.showMessage(-1, result);
                view.showMessage(-1, errorCode, result);
            }
        }
    }


    /**
     * 获取市场地址信息
     */
    final void getMarketInfoList(String url) {
        // The market id list comes from MarketUtils each time, so a retry picks up any change to
        // it.
        int[] markets = MarketUtils.getMarkets();
        requestMarketInfoList(markets, url);
    }

    private void requestMarketInfoList(final int[] markets, final String url) {
        // The request runs through ThreadUtils.requestSync against the chosen market server, using
        // a QuotationPresenter built for that URL.
        ThreadUtils.requestSync(() -> new QuotationPresenter(url).requestMarketInfoWithoutUrlChanged(markets,
                new UpdatableAdapter<MarketInfo>() {

                    @Override
                    public void onUpdateError(int errorCode, String errorString) {
                        // Retries the whole market-info request while marketInfoCountDown is above
                        // zero. Once it reaches zero, errors are dropped without telling the view.
                        if (marketInfoCountDown > 0) {
                            marketInfoCountDown--;
                            getMarketInfoList(url);
                        }
                    }

                    // Data replies need no handling here; this callback only drives retries.
                    @Override
                    public void onUpdateDataList(List<MarketInfo> datas,
                                                 int recount, String editon) {

                    }
                }));

    }

    /**
     * Runs after each request callback. It completes the login only once every required flag is
     * true, and it needs a view to report to.
     */
    private void checkResult() {
        // Because the app-config flag is bypassed by ignoreAppConfigInterface, only URL config and
        // subscription config are required. For example, a subscription reply first leaves nothing
        // to do, and the URL reply then finishes the login.
        if(view!=null&&isUrlConfigDone && (ignoreAppConfigInterface || isAppConfigDone) && isSubscriptionDone) {
            handleLoginSuccess();
            view.loginSuccess();
        }
    }

    /**
     * Must run before reusing the presenter for another login. The done flags stay true after
     * success, and spent countdowns would otherwise allow no retries. The literal 2 matches
     * RETRY_COUNT.
     */
    @Override
    public void reset() {
        quoteServerCountDown =2;
        subscribeCountDown = 2;
        configCountDown = 2;
        marketInfoCountDown = 2;

        isUrlConfigDone = false;
        isAppConfigDone = false;
        isSubscriptionDone = false;
    }

    /**
     * Without the helper (one-key login disabled at construction), this falls back to the login
     * screen. timeout is passed straight to getVerifyToken.
     */
    public void numberAuth(int timeout){
        if (mPhoneNumberAuthHelper == null) {
            guestLogin();
            return;
        }
        // The listener is attached again on every call, because both token callbacks set it to
        // null after firing once.
        mPhoneNumberAuthHelper.setAuthListener(mVerifyListener);
        mPhoneNumberAuthHelper.getVerifyToken(timeout);
    }
    /**
     * Builds the token listener and the auth helper once. It must run before numberAuth, which is
     * why the constructor calls it when one-key login is enabled.
     */
    private void sdkInit(){
        final Context context = view.getViewContext();
        mVerifyListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                LogUtils.DEBUG.i(TAG,"获取token成功："+s);
                try {
                    TokenRet ret = TokenRet.fromJson(s);
                    // Login goes ahead only when the returned code equals "600000" and a token is
                    // present. Any other result just detaches the listener without telling the
                    // view.
                    if("600000".equals(ret.getCode())&&!TextUtils.isEmpty(ret.getToken())){
                        mobileOneKeyLogin(AccountUtil.getAccount(context),"","","",3,ret.getToken());
                    }
                    // Detaching here means a later token result is ignored unless numberAuth
                    // attaches the listener again.
                    mPhoneNumberAuthHelper.setAuthListener(null);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String reason) {
                LogUtils.DEBUG.i(TAG,"获取token失败："+reason);
                mPhoneNumberAuthHelper.setAuthListener(null);
                if (view != null) {
                    view.goLoginActivity();
                    view.showMessage(-1, UIUtils.getString(context, R.string.login_failed));
                    view.showMessage(-1, -2018, UIUtils.getString(context, R.string.login_failed));
                }
            }
        };
        // The helper is built with the listener and configured with the secret from ServerManager
        // before any token request.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(view.getViewContext(), mVerifyListener);
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
        // getVerifyToken in numberAuth depends on this SDK info being set first.
        mPhoneNumberAuthHelper.setAuthSDKInfo(ServerManager.INSTANCE.getOneKeyLoginSecret());
    }

    /**
     * Persists everything gathered by the parallel requests. It holds AccountUtil.LOCK so that
     * other users of that lock do not see a half-written login.
     */
    private void handleLoginSuccess(){

        final Context context = view.getViewContext();

        // The lock is taken before any write and released in the finally block, so an exception in
        // one step cannot leave it held.
        AccountUtil.LOCK.lock();
        try {
            if (mVars.userInfo != null) {

                final UserInfoBean userInfo = mVars.userInfo;

                // Login mode 2 is stored as a guest session. The user's own login mode is saved
                // too, which is what normalLogin and retryLogin read back next time.
                AccountUtil.saveIsGuest(context, 2 == userInfo.getLoginMode());
                AccountUtil.saveSessionCode(context, userInfo.getSessionCode());
                AccountUtil.saveCustomerId(context, userInfo.getId());
                AccountUtil.putUserInfo(context, userInfo);
                AccountUtil.saveAccount(context, userInfo.getLoginName());
                AccountUtil.savePassword(context, userInfo.getPwd());
                AccountUtil.saveLoginMode(context, userInfo.getLoginMode());
            }

            // Each config write has its own try block, so a failure in one (app, subscription or
            // URL config) does not skip the others.
            try{
                if (mVars.appConfig != null) {
                    ThemeUtil.putAppConfig(context, mVars.appConfig);
                    LogUtils.DEBUG.i("Subscribe","写入APP配置完成>>"+ mVars.appConfig.getPAY_SWITCH());
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                if (mVars.subscribeConfig != null) {
                    AccountUtil.putSubscribeConfig(context, mVars.subscribeConfig);
                    LogUtils.DEBUG.i("Subscribe","写入APP权限信息完成1");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                if (mVars.urlConfig != null) {
                    final UrlConfigBean urlConfig = mVars.urlConfig;

                    // Every server gets the config's shared flag and has its error mark cleared,
                    // so all servers start out as usable before they are stored.
                    for (UrlConfigBean.Server item : urlConfig.getSers()) {
                        item.setFlag(urlConfig.getFlag());
                        item.setErrServer(false);
                    }

                    AccountUtil.putAllUrlConfig(context, urlConfig.getSers());

                    // Loads the market lists into MarketUtils in memory, and also saves the raw
                    // response string for later loads.
                    MarketUtils.fill(urlConfig.getBms(), urlConfig.getUms());

                    AccountUtil.putAllMarketConfig(context, urlConfig.getResponseString());

                    LogUtils.DEBUG.i("Subscribe","写入APP服务器、市场信息完成");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } finally {
            // TempVar is cleared before the lock is released, so the next login starts empty even
            // if a step above threw.
            mVars.clean();
            AccountUtil.LOCK.unlock();
            AppUtil.sendLocalBroadcast(context, "login.success");

            // Account and session are read back from AccountUtil after saving, so they reflect
            // what was just stored.
            final String account = AccountUtil.getAccount(context);
            final String sessionCode = AccountUtil.getSessionCode(context);

            // Runs in the background after the login broadcast. It loads this account's local
            // watchlist cache, then queries groups with the new session so the local and server
            // copies can be merged.
            ThreadUtils.requestSync(() -> {
                //自选股缓存
                NewOptionalPresenter.Companion.getCache().readFileCache(context.getApplicationContext(), account);
                //本地存储的自选股与云端合并
                NewOptionalPresenter presenter = new NewOptionalPresenter(sessionCode,null);
                presenter.queryGroup();
            });

        }
    }


    /**
     * Holds the results of one login attempt. A null field means the matching request brought no
     * data, and the persistence step skips it.
     */
    private static class TempVar {
        UserInfoBean userInfo;
        UrlConfigBean urlConfig;
        AppConfigBean appConfig;
        SubscribeConfigBean subscribeConfig;

        /**
         * Called after every persistence pass, whether or not it succeeded.
         */
        void clean() {
            userInfo = null;
            urlConfig = null;
            appConfig = null;
            subscribeConfig = null;
        }
    }

}
