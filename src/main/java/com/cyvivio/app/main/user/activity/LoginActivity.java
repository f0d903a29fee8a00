/*
 * Runs the account/password login screen and two alternative sign-in routes: WeChat authorization
 * and the phone-number one-key auth page from PhoneNumberAuthHelper. Typed credentials pass
 * checkParam and then go to either LoginViewModel or the LauncherPresenter, chosen by
 * AppManager.isUseUnifyAuthService; both backends end in loginSuccess, or in a toast plus dialog
 * dismissal on failure. The WeChat route is driven by a local broadcast carrying the auth code:
 * the ViewModel turns it into a WxUserInfoBean, which is cached in a field and exchanged for a
 * login by openid. The bind variant of the one-key page later reads that cached bean. A successful
 * login posts a type-2 MessageEvent, which onMessageEvent turns into finishing this activity.
 */
package com.cyvivio.app.main.user.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.cyvivio.R;
import com.cyvivio.app.MainActivity;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.launcher.contract.LauncherContract;
import com.cyvivio.app.main.launcher.presenter.LauncherPresenter;
import com.cyvivio.app.main.market.quotation.CleanTimer;
import com.cyvivio.app.main.preference.Preferences;
import com.cyvivio.app.main.preference.StatePreference;
import com.cyvivio.app.main.user.bean.WxUserInfoBean;
import com.cyvivio.app.main.user.viewmodel.LoginViewModel;
import com.cyvivio.app.main.userset.activity.ProtocolActivity;
import com.cyvivio.app.widget.dialog.LoadingDialog;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BroadcastRegister;
import com.cyvivio.common.Constant;
import com.cyvivio.common.SubscribeUtils;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.common.event.MessageEvent;
import com.cyvivio.common.listener.SimpleTextWatcher;
import com.cyvivio.util.AppManager;
import com.cyvivio.util.ServerManager;
import com.velvono.util.CommonUtils;
import com.velvono.util.DelayInterval;
import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity implements LauncherContract.View {

    /**
     * Value of the "from" extra. initData then broadcasts the finish-main-activity action, and a
     * type-2 event opens MainActivity before finishing only when pageFrom equals this.
     */
    public static final String FROM_LAUNCHER = "from launcher"; // 由启动页调用->初始化启动页
    /**
     * When this is the "from" extra, initData posts MessageEvent(5, 5) on the main looper 1500 ms
     * after startup.
     */
    public static final String FROM_FORCING_OFFLINE = "from forcing offline";// 强制下线

    /**
     * View references are looked up in initView before setClickListener runs there, and that
     * method dereferences all of them; they stay null until then.
     */
    private TextView btnLogin;
    private EditText etAccount;
    private EditText etPassword;
    private ImageView ivClear;
    private ImageView ivShowPassword;
    private CheckBox cbProtocolView;
    private TextView tvProtocolView;
    private ImageView ivClearAccount;
    private View btnCodeLogin;


    /**
     * Two-second window checked by exit() through beyond() to choose between showing the exit hint
     * and actually leaving.
     */
    private final DelayInterval mInterval = new DelayInterval(2000L);
    /**
     * Read from the "from" extra in readBundle; only onMessageEvent consults it, to decide whether
     * a successful login opens MainActivity.
     */
    private String pageFrom;

    /**
     * Assigned at the start of initData; login() does nothing past validation while this is null,
     * and the non-unified login routes call it directly.
     */
    private LauncherContract.Presenter mPresenter;
    /**
     * Intent extra key shared by readBundle, initData and the two-argument startActivity.
     */
    private static final String FROM_TYPE = "from";
    /**
     * Local receiver registered at the end of initView and unregistered in onDestroy; it must not
     * outlive the activity because its handlers touch views and finish().
     */
    private BroadcastRegister mRegister; // 微信回调广播

    /**
     * Loading dialog created by login(); dismiss() hides it on every failure path and in
     * onDestroy.
     */
    private AlertDialog mLoginDialog;
    private LoginViewModel loginViewModel;
    /**
     * Filled by the WeChat user-info observer; the bind variant's token listener reads openid,
     * nickname and headimgurl from it, so that route depends on this being set first.
     */
    private WxUserInfoBean wxUserInfoBean;
    private IWXAPI wxApi;

    /**
     * Null until awakenOneKeyLogin runs with one-key login enabled, then replaced by each config
     * method; every use outside those methods and getLoginToken checks it for null.
     */
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    /**
     * Keeps the token listener last handed to PhoneNumberAuthHelper.getInstance by either config
     * method.
     */
    private TokenResultListener mTokenResultListener;
    /**
     * Never reassigned in this class, so the login variant of the one-key page adds the WeChat
     * button layout each time it is configured.
     */
    private boolean isShowWxLogin = true;

    @Override
    protected void readBundle(Bundle bundle) {
        super.readBundle(bundle);
        // initData reads the same extra again straight from the intent rather than from this
        // field.
        pageFrom = getIntent().getStringExtra(FROM_TYPE);
    }

    @Override
    protected void initView() {
        // Scoped to this activity; both observers below use the activity as lifecycle owner, so
        // they are removed when it is destroyed.
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        // A null emission is ignored. Otherwise the bean is kept for the bind flow, persisted
        // through AccountUtil, and its openid is sent to whichever backend the unified-auth flag
        // selects.
        loginViewModel.getWxLoginInfo().observe(this, wxUserInfoBean -> {
            if (wxUserInfoBean != null) {
                LogUtils.DEBUG.e("login_wx", wxUserInfoBean.toString());
                this.wxUserInfoBean = wxUserInfoBean;
                AccountUtil.putWxUserInfo(mActivity, this.wxUserInfoBean);

                if (AppManager.INSTANCE.isUseUnifyAuthService()) {
                    loginViewModel.wxLogin(this.wxUserInfoBean.openid);
                } else {
                    mPresenter.wxLogin(this.wxUserInfoBean.openid);
                }
            }
        });
        // The ViewModel route's counterpart of loginSuccess/showMessage. A non-empty server
        // message is shown as is; otherwise the string mapped from the code is shown, so code 5
        // with an empty message gives the mapped text followed by " code=5".
        loginViewModel.getLoginStatus().observe(this, status -> {
            if (status.isSuccess()) {
                loginSuccess();
            } else {
                int code = status.code();
                String message = status.message();
                if (!TextUtils.isEmpty(message)) {
                    toast(message);
                } else {
                    toast(getString(Constant.checkErrorMessageByCode(code))
                            + " code=" + code);
                }
                // The loading dialog opened by login() is closed on failure before goLoginActivity
                // is called.
                dismiss();
                goLoginActivity();
            }
        });


        // 微信第三方登录
        String wxAppId = ServerManager.INSTANCE.getWxAppId();
        // registerApp must run before openWxAuthorizationLogin sends its request; both use the
        // same app id from ServerManager.
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        wxApi.registerApp(wxAppId);

        btnCodeLogin = findViewById(R.id.btn_code_login);
        btnLogin = findViewById(R.id.btn_login);
        etAccount = findViewById(R.id.et_account);
        etPassword = findViewById(R.id.et_password);
        ivClear = findViewById(R.id.iv_clear);
        ivClearAccount = findViewById(R.id.iv_clear_account);
        ivShowPassword = findViewById(R.id.iv_show_password);
        cbProtocolView = findViewById(R.id.btn_contract_protocol_cb_id);
        tvProtocolView = findViewById(R.id.btn_contract_title_id);

        final ImageView logoView = findViewById(R.id.iv_logo);
        UIUtils.setViewHeightBy(logoView, 1.5243902f);

        // Must follow the findViewById calls above, because it attaches listeners to each of those
        // fields.
        setClickListener();
        View rootView = findViewById(R.id.login_root_layout_id);
        UIUtils.keepButtonDoNotOverride(rootView, btnLogin);

        // Runs after setClickListener, so in the two app variants it only adjusts the layout and
        // adds the remember/forgot handlers on top of the listeners already set.
        customizeViews();

        // 加载上次记住的协议状态
        StatePreference statePreference = Preferences.get().getStatePreference();
        // Restores the saved agreement state; loginSuccess writes true after a successful login,
        // so later visits start with the box ticked.
        cbProtocolView.setChecked(statePreference.isAgreedLoginProtocol());

        // 微信登录
        findViewById(R.id.iv_wechat_login).setOnClickListener(v -> openWxAuthorizationLogin());

        // Handles four local actions. "wechat_oauthed" closes any one-key page and passes the code
        // to the ViewModel, whose user-info LiveData then drives the observer above.
        // "wechat_oauthed_bind" opens the bind page only when its "bind" extra is true. The last
        // two actions finish the screen or clear the password.
        mRegister = BroadcastRegister.registerLocal(this, (context, intent) -> {

            if ("wechat_oauthed".equals(intent.getAction())) {
                if (mPhoneNumberAuthHelper != null) {
                    mPhoneNumberAuthHelper.quitLoginPage();
                }
                //拿到code,去拿wx的用户的信息
                String code = intent.getStringExtra("data");
                //微信授权成功回调
                loginViewModel.getWechatUserInfo(code);
            } else if ("wechat_oauthed_bind".equals(intent.getAction())) {
                //需要绑定
                if (intent.getBooleanExtra("bind", false)) {
                    // Type 1 selects the bind configuration, which logs in with the cached WeChat
                    // identity plus the phone token.
                    awakenOneKeyLogin(1);
                }
            } else if ("broadcast.register_success".equals(intent.getAction())) {
                //注册成功，则结束该activity
                finish();
            } else if ("broadcast.reset_pwd_success".equals(intent.getAction())) {
                //重置密码成功，则清空密码
                etPassword.setText("");
                // Both stored forms of the password are blanked along with the field, so the old
                // password is not kept after a reset.
                AccountUtil.savePassword(this,"");
                AccountUtil.saveAESPwd(this,"");
            }
        }, new String[]{"wechat_oauthed", "wechat_oauthed_bind", "broadcast.register_success",
                "broadcast.reset_pwd_success"});
    }

    /**
     * 定制化配置界面view
     */
    private void customizeViews() {
        // The divider is hidden in every case; the register entry is shown only when AppManager
        // enables registration, and it opens RegisterResetPwdActivity in mode 0 (the
        // forgot-password link below uses mode 1).
        findViewById(R.id.tv_app_title_divider).setVisibility(View.GONE);

        if (AppManager.INSTANCE.isRegisterEnable()){
            findViewById(R.id.tv_register_hint).setVisibility(View.VISIBLE);
            TextView tv = findViewById(R.id.tv_to_register);
            tv.setVisibility(View.VISIBLE);
            tv.setOnClickListener(v -> {
                RegisterResetPwdActivity.Companion.start(LoginActivity.this,0);
            });
        }

        // For the HUIY and GDD app ids only: the title is left-aligned, the field titles get a
        // fixed 65dp width and 10dp right margin, the protocol block is swapped for
        // remember/forgot controls, and the login button moves down 50dp.
        if (ServerManager.INSTANCE.getAPP_ID() == ServerManager.AppId.HUIY ||
                ServerManager.INSTANCE.getAPP_ID() == ServerManager.AppId.GDD){
            /*
             * 登录页标题 居左
             * 账户标题改成手机号、密码标题固定占用空间大一点、
             * 登录按钮位置需要往下移50dp。
             * 登陆页协议部分去掉。
             * 在登陆按钮下面再加一部分：
             * [checkbox]记住密码（选中则保存密码，否则清除缓存密码）
             * 忘记密码（跳转修改密码页面）
             */
            TextView titleTv = findViewById(R.id.tv_login_title);
            titleTv.setText(getString(R.string.login_title));
            ((LinearLayout.LayoutParams)titleTv.getLayoutParams()).gravity = Gravity.START;

            TextView accountTitleTv = findViewById(R.id.tv_account_title);
            TextView pwdTitleTv = findViewById(R.id.tv_password_title);
            accountTitleTv.setText(getString(R.string.user_info_phone));
            pwdTitleTv.setText(getString(R.string.password));

            int titleWidth = UIUtils.dp2px(mActivity,65f);
            int titleRightMargin = UIUtils.dp2px(mActivity,10f);
            ConstraintLayout.LayoutParams accountParams = (ConstraintLayout.LayoutParams)accountTitleTv.getLayoutParams();
            accountParams.width = titleWidth;
            accountParams.rightMargin =titleRightMargin;
            ConstraintLayout.LayoutParams pwdParams = (ConstraintLayout.LayoutParams)pwdTitleTv.getLayoutParams();
            pwdParams.width = titleWidth;
            pwdParams.rightMargin =titleRightMargin;

            View protocol = findViewById(R.id.ll_login_protocol);
            View loginPwdSet = findViewById(R.id.cl_login_pwd_set);
            // The protocol checkbox is only hidden, and checkParam still reads it, so in these
            // variants a login passes only if the box was saved as ticked or isProtocolCheckNeeded
            // is false.
            protocol.setVisibility(View.GONE);
            loginPwdSet.setVisibility(View.VISIBLE);
            CheckBox rememberPwd = findViewById(R.id.cb_login_remember_pwd);
            TextView forgetPwd = findViewById(R.id.tv_forget_pwd_id);
            // Set before setChecked below, so restoring state can fire it. A saved true changes
            // the initially unticked box and rewrites true; a saved false changes nothing and does
            // not fire. Unticking by hand also clears the AES password.
            rememberPwd.setOnCheckedChangeListener((compoundButton, b) -> {
                AccountUtil.setSavePwd(LoginActivity.this,b);
                if (!b) {
                    AccountUtil.saveAESPwd(this,"");
                }
            });
            forgetPwd.setOnClickListener(v -> RegisterResetPwdActivity.Companion
                    .start(LoginActivity.this,1));
            rememberPwd.setChecked(AccountUtil.isSavePwd(LoginActivity.this));
            int layoutDown = UIUtils.dp2px(LoginActivity.this,50f);
            ((LinearLayout.LayoutParams)btnLogin.getLayoutParams()).topMargin = layoutDown;

        }
    }

    @Override
    protected void initData() {
        // The presenter must exist before any login route runs, since login() and the non-unified
        // WeChat and one-key paths call it.
        setPresenter(new LauncherPresenter(this));
        // setText in initAccount fires the text watchers installed by setClickListener; the
        // explicit check below also covers the case where no cached account exists and no text
        // changed.
        initAccount();
        initCodeLoginShow();
        checkLoginButtonState();
        Intent intent = getIntent();
        if (intent != null) {
            String from = intent.getStringExtra(FROM_TYPE);
            // Only the two known "from" values trigger anything; a missing or other value skips
            // both branches.
            if (TextUtils.equals(FROM_FORCING_OFFLINE, from)) {
                // 来自于强制下线页
                new Handler(Looper.getMainLooper()).postDelayed(() ->
                {
                    MessageEvent messageEvent = new MessageEvent(5, 5);
                    EventBus.getDefault().post(messageEvent);
                }, 1500);

            } else if (TextUtils.equals(FROM_LAUNCHER, from)) {
                // 来自于启动页
                AppUtil.sendLocalBroadcast(this, "action.FINISH_MAIN_ACTIVITY_FROM_LAUNCHER");
            }
        }

        CleanTimer.staticRelease();

        //是否显示一键登录
        awakenOneKeyLogin(0);
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
    }


    /**
     * An empty cache leaves both fields blank; otherwise the password field gets whatever
     * AppManager.getDefaultPwd returns for that account.
     */
    private void initAccount() {
        String accountCache = AccountUtil.getAccountCache(this);
        if (!TextUtils.isEmpty(accountCache)) {
            etAccount.setText(accountCache);
            etPassword.setText(AppManager.INSTANCE.getDefaultPwd(this,accountCache));
        }
    }

    private void initCodeLoginShow() {
        // Hides the SMS-code button when mobile login is disabled; its click listener stays
        // attached but cannot be reached.
        if (!AppManager.INSTANCE.isMobileLoginEnable()){
            findViewById(R.id.btn_code_login).setVisibility(View.GONE);
        }
    }

    private void setClickListener() {
        findViewById(dz.astock.huiyang.R.id.btn_back).setOnClickListener(v -> {
            // With one-key login enabled, back reopens the phone-number auth page in login mode
            // instead of running the exit logic.
            if (AppManager.INSTANCE.isOneKeyLoginEnable()) {
                //返回按钮
                awakenOneKeyLogin(0);
            } else {
                exit();
            }
        });

        btnCodeLogin.setOnClickListener(v -> CodeLoginActivity.startActivity(this));
        // 登录
        btnLogin.setOnClickListener(v -> login());
        // 密码清除
        ivClear.setOnClickListener(v -> etPassword.setText(""));
        // 账户清除
        ivClearAccount.setOnClickListener(v -> etAccount.setText(""));
        // 显示密码
        ivShowPassword.setOnClickListener(v -> {
            // The current transformation method decides the toggle: masked becomes plain with the
            // show-password icon, otherwise masked with the hide icon, so icon and state stay
            // paired.
            if (etPassword.getTransformationMethod() instanceof PasswordTransformationMethod) {
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivShowPassword.setImageDrawable(UIUtils.getDrawableByAttr(mActivity, R.attr.login_show_password));
            } else {
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivShowPassword.setImageDrawable(UIUtils.getDrawableByAttr(mActivity, R.attr.login_hide_password));
            }

            // Puts the cursor after the last character once the transformation is swapped.
            etPassword.setSelection(etPassword.getText().toString().length());
        });

        // 账户输入检测
        etAccount.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                checkLoginButtonState();
            }
        });

        // 密码输入检测
        etPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                checkLoginButtonState();
            }
        });

        // The IME send action runs login() directly, bypassing the button's enabled state; other
        // actions return false and keep default handling.
        etPassword.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                login();
                return true;
            }
            return false;
        });

        // Tapping the agreement text toggles the checkbox, so the label acts as part of the
        // checkbox.
        tvProtocolView.setOnClickListener(v -> {
            cbProtocolView.setChecked(!cbProtocolView.isChecked());
        });
        // 用户协议
        findViewById(R.id.btn_contract_service_protocol_id).setOnClickListener(v -> {
            // Opens ProtocolActivity with this title and type 3; the privacy link below uses type
            // 5.
            String userProtocol = "服务协议";
            ProtocolActivity.start(mActivity, userProtocol,true, 3,ProtocolActivity.class);
        });
        // 隐私政策
        findViewById(R.id.btn_contract_privacy_service_id).setOnClickListener(v -> {
            String privacyProtocol = "世基黄蓝带风险揭示书";
            ProtocolActivity.start(mActivity, privacyProtocol,true, 5,ProtocolActivity.class);
        });

    }

    // 登录按钮状态检测
    private void checkLoginButtonState() {
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // Uses trimmed text, so whitespace-only input counts as empty: account "abc" with password
        // "   " leaves the button disabled.
        btnLogin.setEnabled(!(TextUtils.isEmpty(account) || TextUtils.isEmpty(password)));
    }

    // 登录
    private void login() {
        // Unlike the button check, the raw untrimmed text is used here and sent to the backend as
        // typed.
        String account = etAccount.getText().toString();
        String password = etPassword.getText().toString();

        if (!checkParam(account, password)) {
            return;
        }

        // The keyboard is hidden only after validation passes, so a failed check leaves it open
        // for correction.
        UIUtils.hideSoftKeyboard(this);

        // 登录
        if (mPresenter != null) {
            // The dialog is shown only when a presenter exists, and the same flag as the WeChat
            // and one-key routes picks the backend.
            mLoginDialog = LoadingDialog.showLoginDialog(mActivity);


            if (AppManager.INSTANCE.isUseUnifyAuthService()) {
                loginViewModel.login(account, password, true);
            } else {
                mPresenter.login(account, password);
            }
        }
    }

    //检查账户、密码以及协议勾选状态
    private boolean checkParam(String account, String password) {
        // Checks run in a fixed order and stop at the first failure, so at most one toast is
        // shown: empty account, then empty password, then the agreement.
        if (TextUtils.isEmpty(account)) {
            CommonUtils.showToast(this, R.string.account_empty_hint);
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            CommonUtils.showToast(this, R.string.password_empty_hint);
            return false;
        }

        // The agreement blocks login only when the box is unticked and AppManager requires the
        // check; with the check off an unticked box passes.
        if (!cbProtocolView.isChecked() && AppManager.INSTANCE.isProtocolCheckNeeded()) {
            CommonUtils.showToast(this, "您需要阅读并同意《服务协议》和《世基黄蓝带隐私协议》");
            return false;
        }
        return true;
    }

    @Override
    public void setPresenter(LauncherContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void showMessage(int loginMode, int code, String message) {

        // Clears the one-key page's loading state, if that page was ever configured, before
        // reporting the failure.
        if (mPhoneNumberAuthHelper != null) {
            mPhoneNumberAuthHelper.hideLoginLoading();
        }
        LogUtils.DEBUG.i("loginMode" + loginMode + ",code:" + code);
        //登录失败显示页面提示信息
        if (!TextUtils.isEmpty(message)) {
            toast(message);
        } else {
            toast(getString(Constant.checkErrorMessageByCode(code))
                    + " code=" + code);
        }
        dismiss();
    }

    @Override
    public void showMessage(int loginMode, String message) {

    }

    @Override
    public void loginSuccess() {
        // Cleared before the agreement check, so it is reset even when that check later fails.
        Constant.whatsappLink = null;
        // Posts to the UI thread so the risk-agreement check, toasts and dialog handling run there
        // whatever thread called this.
        runOnUiThread(() -> {
            // Code 0 completes the login; any other code closes the loading dialog and resets the
            // presenter, even when the unified-auth path was used.
            SubscribeUtils.checkRiskProtocolAgreement(mActivity, (code, top_message) -> {
                if (code == 0) {
                    if (mPhoneNumberAuthHelper != null) {
                        mPhoneNumberAuthHelper.quitLoginPage();
                    }
                    // onMessageEvent below handles type 2 by finishing this activity, and first
                    // opens MainActivity when the screen came from the launcher.
                    EventBus.getDefault().post(new MessageEvent(2));
                    toast(getString(R.string.login_success));
                    try {
                        // A failure while saving the agreement flag is printed and ignored; the
                        // login has already been reported as successful.
                        StatePreference statePreference = Preferences.get().getStatePreference();
                        statePreference.setAgreedLoginProtocol(true);
                        statePreference.write(mActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    dismiss();
                    mPresenter.reset();
                }
            });
        });
    }

    @Override
    public void loginFailed(int code, String message) {

    }

    @Override
    public void logoutSuccess() {
    }

    @Override
    public void goLoginActivity() {
    }

    private void dismiss() {
        // Guarded so it can be called before any dialog exists and repeatedly, as the failure
        // paths and onDestroy do.
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            mLoginDialog.dismiss();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Type 1 finishes with the theme-switch animations instead of the default transition; type
        // 2 is the login-success signal posted by loginSuccess.
        if (messageEvent.getType() == 1) {// 切换主题,使用窗口切换动画而不是系统默认的
            finish();
            overridePendingTransition(R.anim.theme_switch_show, R.anim.theme_switch_hide);
        } else if (messageEvent.getType() == 2) {// 登录成功
            if (FROM_LAUNCHER.equals(pageFrom)) {
                MainActivity.startOptionalTab(this, new Bundle());
            }
            finish();
        }
    }

    private void exit() {
        // When beyond() reports true only the exit hint is shown; otherwise events 5 and 6 are
        // posted and the activity finishes.
        if (mInterval.beyond()) {
            CommonUtils.toast(this, R.string.exit_tips);
        } else {
            // exit
            EventBus.getDefault().post(new MessageEvent(5));
            // exit
            EventBus.getDefault().post(new MessageEvent(6));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the loading dialog from outliving its window; unregistering stops
        // the broadcast handlers, which touch views and call finish().
        dismiss();
        if (mRegister!=null){
            mRegister.unregisterLocal();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean doNotJumpLoginActivity() {
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sent through exit(), so it never takes the default finish path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request 1902 with RESULT_OK and a non-empty "object" extra fills the account field;
        // that setText also refreshes the button state through the watcher.
        if (requestCode == 1902) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String phoneNum = data.getStringExtra("object");
                    if (!TextUtils.isEmpty(phoneNum)) {
                        etAccount.setText(phoneNum);
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 立即登录方法
     *
     * @param context
     */
    public static void startActivity(Context context) {
        // NEW_TASK lets non-activity contexts start this screen; with no "from" extra pageFrom
        // stays null, so a successful login just finishes.
        Intent loginIntent = new Intent(context, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(loginIntent);
    }

    public static void startActivity(Context context, String pageFrom) {
        Intent loginIntent = new Intent(context, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Stores the caller-given origin under the same key readBundle and initData read.
        loginIntent.putExtra(FROM_TYPE, pageFrom);
        context.startActivity(loginIntent);
    }

    /**
     * 微信第三方登录
     */
    private void openWxAuthorizationLogin() {
        // Stops with a toast when the WeChat app is missing. The reply does not come back here;
        // the receiver in initView handles the "wechat_oauthed" action carrying the code.
        if (wxApi != null && !wxApi.isWXAppInstalled()) {
            toast(R.string.hint_wx_not_install);
            return;
        }

        ThreadUtils.doSync(() -> {
            final SendAuth.Req req = new SendAuth.Req();
            // Requests the user-info scope, which the later getWechatUserInfo step relies on to
            // return nickname, avatar and openid.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            wxApi.sendReq(req);
        });

    }

    /***
     * 一键登录
     * @param loginType
     */
    private void awakenOneKeyLogin(int loginType) {
        // Does nothing when one-key login is disabled. Otherwise type 1 configures the bind page
        // and anything else, such as the 0 used at startup and on back, configures the login page;
        // a token request follows either way.
        if (AppManager.INSTANCE.isOneKeyLoginEnable()) {
            if (loginType == 1) {
                oneKeyBindConfigAuthPage();
            } else {
                oneKeyLoginConfigAuthPage();
            }
            oneKeyLogin();
        }
    }


    /**
     * SDK 唤起授权页面接口
     */
    private void oneKeyLogin() {
        // SDK 请求授权获取token
        getLoginToken(5000);
    }

    /**
     * Replaces the helper with one whose token listener logs in using only the phone token, then
     * registers click handling, custom views and the page style. It must run before getLoginToken,
     * which dereferences the helper.
     */
    public void oneKeyLoginConfigAuthPage() {

        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                try {
                    TokenRet tokenRet =TokenRet.fromJson(s);

                    // The two success codes are checked separately: the first is only logged, and
                    // only the second carries a usable token.
                    if ("600001".equals(tokenRet.getCode())) {
                        LogUtils.DEBUG.i("唤起授权页成功：" + s);
                    }

                    if ("600000".equals(tokenRet.getCode())) {
                        LogUtils.DEBUG.i("获取token成功");
                        // The listener is detached before the login call and, below, after any
                        // failure.
                        mPhoneNumberAuthHelper.setAuthListener(null);
                        //调取登录接口
                        if (AppManager.INSTANCE.isUseUnifyAuthService()) {
                            // Every WeChat field is sent empty here; the bind variant fills them
                            // from wxUserInfoBean.
                            loginViewModel.oneKeyLogin(tokenRet.getToken(),"","","","","","2");
                        } else {
                            mPresenter.mobileOneKeyLogin("","","","",2,tokenRet.getToken());
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onTokenFailed(String s) {
                LogUtils.DEBUG.i("获取token失败：" + s);
                try {
                    // The failure codes are parsed but produce no action here; the handler only
                    // logs and detaches the listener, so the page simply ends.
                    TokenRet tokenRet =TokenRet.fromJson(s);
                    if ("700000".equals(tokenRet.getCode())) {
                    }
                    if ("700001".equals(tokenRet.getCode())) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mPhoneNumberAuthHelper.setAuthListener(null);
            }
        });
        // 增加日志打印，正式上线请关闭这个
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
        mPhoneNumberAuthHelper.setAuthSDKInfo("YOUR_AUTH_SDK_INFO");

        /*
         * 监听页面事件回调
         */
        mPhoneNumberAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String s, Context context, String s1) {

                try {

                    int code = -1;
                    switch (s) {
                        case "700000":

                            code = 0;
                            break;
                        case "700001":

                            code = 1;
                            break;
                        case "700002":

                            code = 2;
                            break;
                        case "700003":

                            code = 3;
                            break;
                        case "700004":

                            code = 4;
                            break;
                        default:

                            break;
                    }

                    switch (code) {
                        case 0:
                            LogUtils.DEBUG.i("点击了授权页默认返回按钮");
                            break;
                        case 1:
                            LogUtils.DEBUG.i("点击了授权页默认切换其他登录方式");
                            break;
                        case 2:
                        case 3:
                            break;
                    }
                } catch (Exception e) {

                }
            }
        });

        // Clears custom views and layouts registered by an earlier call of either config method,
        // so reopening the page does not stack them.
        mPhoneNumberAuthHelper.removeAuthRegisterXmlConfig();
        mPhoneNumberAuthHelper.removeAuthRegisterViewConfig();

        // 授权页切换按钮，点击不做处理
        mPhoneNumberAuthHelper.addAuthRegistViewConfig("switch_msg", new AuthRegisterViewConfig.Builder()
                        .setRootViewId(0)
                        .setCustomInterface(new CustomInterface() {
                            @Override
                            public void onClick(Context context) {
                            }
                        }).build());


        if (isShowWxLogin) {
            // The WeChat button inside the auth page starts the same authorization as the button
            // on this screen.
            mPhoneNumberAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                    .setLayout(R.layout.view_login_wx, new AbstractPnsViewDelegate() {
                        @Override
                        public void onViewCreated(View view) {
                            //微信登录
                            view.findViewById(R.id.im_wx_login).setOnClickListener(v -> openWxAuthorizationLogin());
                        }
                    }).build());
        }

        // Sensor portrait is the default; SDK level 26 (Android O) alone gets
        // SCREEN_ORIENTATION_BEHIND.
        int tmpScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        //以下代码规避Android 8.0上透明主题崩溃问题
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            tmpScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        String navReturnImgPath;
        String pageBackgroundPath;
        boolean lightColor;
        // A dark status-bar font selects the "black" background with the "white" back icon and
        // lightColor false; otherwise the white background, the back icon and lightColor true.
        if (ThemeUtil.isStatusDarkFont(this)) {
            navReturnImgPath = "icon_one_key_white";
            pageBackgroundPath = "bg_login_one_key_black";
            lightColor = false;
        } else {
            navReturnImgPath = "icon_one_key_back";
            pageBackgroundPath = "bg_login_one_key_white";
            lightColor = true;
        }
        // The privacy links open HTML files bundled in assets; setPrivacyState(false) starts the
        // agreement box unticked, and setCheckboxHidden(false) keeps it visible.
        mPhoneNumberAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setNavColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_nav_color))
                .setNavTextColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_nav_text_color))
                .setNavText("")
                .setLightColor(lightColor)
                .setPageBackgroundPath(pageBackgroundPath)
                .setNavReturnImgPath(navReturnImgPath)
                .setNavReturnScaleType(ImageView.ScaleType.CENTER)
                .setNumFieldOffsetY(160)
                .setNumberSizeDp(24)
                .setNumberColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_number_color))
                .setSloganOffsetY(203)
                .setSloganTextSizeDp(12)
                .setLogoWidth(100)
                .setLogoHeight(100)
                .setSloganTextColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_slogan_text_color))
                .setPrivacyBefore("我已阅读并同意")
                .setAppPrivacyOne("《服务协议》", "file:///android_asset/service_protocol.html")
                .setAppPrivacyTwo("《世基黄蓝带风险揭示书》", "file:///android_asset/risk_protocol.html")
                .setAppPrivacyColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_app_privacy_basics_color), UIUtils.getColorByAttr(this, R.attr.login_one_key_switch_acc_text_color))
                .setLogBtnHeight(44)
                .setLogBtnTextSizeDp(16)
                .setLogBtnText("本机号码一键登录/注册")
                .setLogBtnBackgroundPath("bg_one_key_login_btn")
                .setSwitchAccText("账号密码登录")
                .setSwitchAccTextColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_switch_acc_text_color))
                .setSwitchAccTextSize(16)
                .setCheckboxHidden(false)
                .setPrivacyState(false)
                .setStatusBarColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_status_bar_color))
                .setWebViewStatusBarColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_status_bar_color))
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LOW_PROFILE)
                .setWebNavColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_web_nav_color))
                .setWebNavTextColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_web_nav_text_color))
                .setWebNavTextSize(20)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setLogoImgPath("icon_one_key_logo")
                .setScreenOrientation(tmpScreenOrientation)
                .setLogBtnToastHidden(false)
                .setCheckedImgPath("icon_one_key_cb_checked")
                .setUncheckedImgPath("icon_one_key_cb_unchecked")
                .create());
    }

    /**
     * 微信登录绑定
     */
    public void oneKeyBindConfigAuthPage() {

        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                try {
                    TokenRet tokenRet =TokenRet.fromJson(s);

                    if ("600001".equals(tokenRet.getCode())) {
                        LogUtils.DEBUG.i("唤起授权页成功：" + s);
                    }

                    if ("600000".equals(tokenRet.getCode())) {
                        LogUtils.DEBUG.i("获取token成功");
                        mPhoneNumberAuthHelper.setAuthListener(null);
                        //调取登录接口
                        if (AppManager.INSTANCE.isUseUnifyAuthService()) {
                            // Reads openid, nickname and headimgurl from wxUserInfoBean, so this
                            // path needs the WeChat user-info observer to have run first.
                            loginViewModel.oneKeyLogin(tokenRet.getToken(),
                                    "", "", wxUserInfoBean.openid,
                                    wxUserInfoBean.nickname, wxUserInfoBean.headimgurl, "2");
                        } else {
                            mPresenter.mobileOneKeyLogin("",
                                    wxUserInfoBean.openid,
                                    wxUserInfoBean.nickname, wxUserInfoBean.headimgurl, 2,
                                    tokenRet.getToken());
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onTokenFailed(String s) {
                LogUtils.DEBUG.i("获取token失败：" + s);
                try {
                    TokenRet tokenRet =TokenRet.fromJson(s);
                    // Code "700000" only detaches the listener. Every other code, and a response
                    // that fails to parse, opens CodeLoginActivity in mode 1 so binding can
                    // continue by SMS code.
                    if (!"700000".equals(tokenRet.getCode())) {
                        if ("700001".equals(tokenRet.getCode())) {
                            //进入验证码登录绑定微信
                            CodeLoginActivity.startActivity(mActivity, 1);
                        } else {
                            //进入验证码登录绑定微信
                            CodeLoginActivity.startActivity(mActivity, 1);
                        }
                    }
                } catch (Exception e) {
                    //进入验证码登录绑定微信
                    CodeLoginActivity.startActivity(mActivity, 1);
                }

                mPhoneNumberAuthHelper.setAuthListener(null);
            }
        });
        // 增加日志打印，正式上线请关闭这个
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
        mPhoneNumberAuthHelper.setAuthSDKInfo("YOUR_AUTH_SDK_INFO");

        /*
         * 监听页面事件回调
         */
        mPhoneNumberAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String s, Context context, String s1) {

                try {

                    int code = -1;
                    switch (s) {
                        case "700000":

                            code = 0;
                            break;
                        case "700001":

                            code = 1;
                            break;
                        case "700002":

                            code = 2;
                            break;
                        case "700003":

                            code = 3;
                            break;
                        case "700004":

                            code = 4;
                            break;
                        default:

                            break;
                    }

                    switch (code) {
                        case 0:
                            LogUtils.DEBUG.i("点击了授权页默认返回按钮");
                            break;
                        case 1:
                            LogUtils.DEBUG.i("点击了授权页默认切换其他登录方式");
                            break;
                        case 2:
                        case 3:
                            break;
                    }
                } catch (Exception e) {

                }
            }
        });

        mPhoneNumberAuthHelper.removeAuthRegisterXmlConfig();
        mPhoneNumberAuthHelper.removeAuthRegisterViewConfig();

        // 授权页切换按钮，进入验证码绑定
        mPhoneNumberAuthHelper.addAuthRegistViewConfig("switch_msg", new AuthRegisterViewConfig.Builder()
                        .setRootViewId(0)
                        .setCustomInterface(new CustomInterface() {
                            @Override
                            public void onClick(Context context) {
                                // Here the switch button opens SMS-code binding in mode 1 rather
                                // than doing nothing as in the login variant.
                                CodeLoginActivity.startActivity(mActivity,1);
                            }
                        }).build());

        int tmpScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        //以下代码规避Android 8.0上透明主题崩溃问题
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            tmpScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        String navReturnImgPath;
        String pageBackgroundPath;
        boolean lightColor;
        if (ThemeUtil.isStatusDarkFont(this)) {
            navReturnImgPath = "icon_one_key_white";
            pageBackgroundPath = "bg_login_one_key_black";
            lightColor = false;
        } else {
            navReturnImgPath = "icon_one_key_back";
            pageBackgroundPath = "bg_login_one_key_white";
            lightColor = true;
        }
        mPhoneNumberAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setNavColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_nav_color))
                .setNavTextColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_nav_text_color))
                .setNavText("")
                .setLightColor(lightColor)
                .setPageBackgroundPath(pageBackgroundPath)
                .setNavReturnImgPath(navReturnImgPath)
                .setNavReturnScaleType(ImageView.ScaleType.CENTER)
                .setNumFieldOffsetY(160)
                .setNumberSizeDp(24)
                .setNumberColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_number_color))
                .setSloganOffsetY(203)
                .setSloganTextSizeDp(12)
                .setLogoWidth(100)
                .setLogoHeight(100)
                .setSloganTextColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_slogan_text_color))
                .setPrivacyBefore("我已阅读并同意")
                .setAppPrivacyOne("《服务协议》", "file:///android_asset/service_protocol.html")
                .setAppPrivacyTwo("《世基黄蓝带风险揭示书》", "file:///android_asset/risk_protocol.html")
                .setAppPrivacyColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_app_privacy_basics_color), UIUtils.getColorByAttr(this, R.attr.login_one_key_switch_acc_text_color))
                .setLogBtnHeight(44)
                .setLogBtnTextSizeDp(16)
                .setLogBtnText("本机号码一键绑定")
                .setLogBtnBackgroundPath("bg_one_key_login_btn")
                .setSwitchAccText("手机号验证码绑定")
                .setSwitchAccTextColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_switch_acc_text_color))
                .setSwitchAccTextSize(16)
                .setCheckboxHidden(false)
                .setPrivacyState(false)
                .setStatusBarColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_status_bar_color))
                .setWebViewStatusBarColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_status_bar_color))
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LOW_PROFILE)
                .setWebNavColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_web_nav_color))
                .setWebNavTextColor(UIUtils.getColorByAttr(this, R.attr.login_one_key_web_nav_text_color))
                .setWebNavTextSize(20)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setLogoImgPath("icon_one_key_logo")
                .setScreenOrientation(tmpScreenOrientation)
                .setLogBtnToastHidden(false)
                .setCheckedImgPath("icon_one_key_cb_checked")
                .setUncheckedImgPath("icon_one_key_cb_unchecked")
                .create());
    }

    /**
     * Requires mPhoneNumberAuthHelper to be set by one of the config methods; awakenOneKeyLogin
     * keeps that order.
     */
    public void getLoginToken(int timeOut) {
        mPhoneNumberAuthHelper.getLoginToken(this, timeOut);
    }

}
