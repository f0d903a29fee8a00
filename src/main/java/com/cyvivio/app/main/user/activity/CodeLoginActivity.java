/*
 * Phone-number and SMS-code login screen that also binds a phone number to stored Wx user info,
 * chosen by the "uiType" extra. Requests take one of two routes depending on AppManager's
 * unified-auth flag. One is LoginViewModel, whose LiveData results are observed in initView; the
 * other is CodeLoginPresenter for codes and LauncherPresenter for login. On both routes, success
 * dismisses the loading dialog, posts a MessageEvent on EventBus and finishes, while failure shows
 * the server message or a text mapped from the code. Input checks and the protocol checkbox gate
 * every request, and a 60-second countdown locks the get-code button after a code is sent.
 */
package com.cyvivio.app.main.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.cyvivio.R;
import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.launcher.contract.LauncherContract;
import com.cyvivio.app.main.launcher.presenter.LauncherPresenter;
import com.cyvivio.app.main.preference.Preferences;
import com.cyvivio.app.main.user.bean.WxUserInfoBean;
import com.cyvivio.app.main.user.contract.CodeLoginContract;
import com.cyvivio.app.main.user.presenter.CodeLoginPresenter;
import com.cyvivio.app.main.user.viewmodel.LoginViewModel;
import com.cyvivio.app.main.userset.activity.ProtocolActivity;
import com.cyvivio.app.widget.dialog.LoadingDialog;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.Constant;
import com.cyvivio.common.PhoneUtil;
import com.cyvivio.common.event.MessageEvent;
import com.cyvivio.util.AppManager;
import com.cyvivio.util.SmsType;
import com.velvono.util.CommonUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import org.greenrobot.eventbus.EventBus;

public class CodeLoginActivity extends BaseActivity implements CodeLoginContract.View {

    private TextView tvCodeHint;
    private Spinner phoneSpinner;
    private EditText etPhone;
    private EditText etCode;
    private TextView btnLogin;
    private TextView btnCodeLogin;
    private CodeLoginContract.Presenter presenter;
    /**
     * Loaded from AccountUtil only in bind mode and null otherwise; if it is null, the bind tap
     * just closes the loading dialog.
     */
    WxUserInfoBean wxUserInfoBean;
    /**
     * Read from the intent and defaults to UI_TYPE_CODE_LOGIN when the extra is missing.
     */
    private int uiType;
    public static final int UI_TYPE_CODE_LOGIN = 0;//验证码登陆界面
    public static final int UI_TYPE_BIND_MOBILE = 1;//验证码绑定手机号界面
    private LauncherPresenter mLoginPresenter;
    private CheckBox cbProtocolView;
    private TextView tvProtocolView;
    private TextView tvIvLogo;
    /**
     * Created on each login tap and cancelled by dismiss; null until the first tap.
     */
    private AlertDialog mLoginDialog;
    @Override
    public Context getViewContext() {
        return this;
    }

    LoginViewModel loginViewModel;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_code_login;
    }

    @Override
    protected void initView() {
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        // LiveData delivers on the main thread, so this observer touches views directly; the
        // LauncherPresenter callbacks below go through runOnUiThread instead.
        loginViewModel.getLoginStatus().observe(this, status -> {
            if (status.isSuccess()) {
                {
                    dismiss();
                    toast(R.string.login_success);
                    MessageEvent event = new MessageEvent(2);
                    EventBus.getDefault().post(event);
                    finish();
                }
            }else {
                // With no server message, the text comes from Constant.checkErrorMessageByCode
                // plus the raw code, so code 500 shows "<mapped text> code=500".
                int code = status.code();
                String s = status.message();
                if (!TextUtils.isEmpty(s)) {
                    toast(s);
                }else {
                    toast(getString(Constant.checkErrorMessageByCode(code)) + " " + "code=" + code);
                }
                dismiss();
            }
            return;
        });
        // Drives the get-code button: success starts the countdown, and failure re-enables the
        // button and shows the message.
        loginViewModel.getCodeStatus().observe(this, status -> {
            if (status.isSuccess()) {
                getCodeSuccess();
            }else {
                getCodeFail(status.getMessage());
            }
        });
        uiType = getIntent().getIntExtra("uiType", UI_TYPE_CODE_LOGIN);
        tvCodeHint = findViewById(R.id.tv_code_hint);
        // The phone and code fields take their ids from the dz.astock.huiyang R class, not this
        // module's R.
        etPhone = findViewById(dz.astock.huiyang.R.id.et_phone);
        phoneSpinner = findViewById(R.id.spinner_phone);
        btnLogin = findViewById(R.id.btn_login); // 登陆按钮
        etCode = findViewById(dz.astock.huiyang.R.id.et_code);
        btnCodeLogin = findViewById(R.id.btn_code_login); // 验证码登陆
        cbProtocolView = findViewById(R.id.btn_contract_protocol_cb_id); // 协议 -- 选择按钮，
        tvProtocolView = findViewById(R.id.btn_contract_title_id); // 协议 -- 同意协议
        tvIvLogo = findViewById(R.id.iv_logo);
        // The spinner's first child is its selected-item view; if that view is absent,
        // setTextColor throws and the catch skips the recoloring.
        try {
            TextView t1 = ((TextView) phoneSpinner.getChildAt(0));
            int color = UIUtils.getColorByAttr(this, R.attr.login_area_code_text);
            t1.setTextColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callbacks for the non-unified route post their UI work through runOnUiThread, so they
        // can arrive on any thread.
        mLoginPresenter = new LauncherPresenter(new LauncherContract.SimpleView() {
            @Override
            public Context getViewContext() {
                return CodeLoginActivity.this;
            }

            @Override
            public void loginSuccess() {
                runOnUiThread(() -> {
                    {
                        dismiss();
                        toast(R.string.login_success);
                        MessageEvent event = new MessageEvent(2);
                        EventBus.getDefault().post(event);
                        finish();
                    }
                });
            }

            @Override
            public void showMessage(int type, int code, String message) {
                runOnUiThread(() -> {
                    {
                        dismiss();
                        if (!TextUtils.isEmpty(message)) {
                            toast(message);
                        }else {
                            int resErr = Constant.checkErrorMessageByCode(code);
                            String err = getString(resErr) + " " + "code=" + code;
                            toast(err);
                        }
                    }
                });
            }
        });

        // The checkbox starts from the stored agreement preference; this class does not write the
        // box's state back.
        cbProtocolView.setChecked(Preferences.get().getStatePreference().isAgreedLoginProtocol());
        findViewById(R.id.tv_app_title_divider).setVisibility(View.GONE);
        setCenterTitle("");
        setBtnBack();
        setClickListener();
        // Must run after the views are found, because it rewrites the title, the button text and
        // the code-login link for the chosen mode.
        switchBindMobileOrLogin(uiType);
        if (uiType == UI_TYPE_BIND_MOBILE) {
            wxUserInfoBean = AccountUtil.getWxUserInfo(mActivity);
        }
    }




    @Override
    protected void initData() {
        // Until this runs, presenter is null and the get-code tap does nothing.
        setPresenter(new CodeLoginPresenter(this));
        initAccount();
    }

    @Override
    protected boolean doNotJumpLoginActivity() {
        return true;
    }

    private void initAccount() {
        String account = AccountUtil.getAccount(this);
        // Fills in the saved account unless it is empty or equals the guest account.
        if (!TextUtils.isEmpty(account) && !APIConfig.getGuestAccount().equals(account)) {
            etPhone.setText(account);
        }
    }

    private void setClickListener() {
        tvCodeHint.setOnClickListener(v -> {
            String phone = etPhone.getText().toString();
            String areaCode = phoneSpinner.getSelectedItem().toString();
            // "111" fills the code argument, so before any code exists checkParam tests only the
            // phone, the area code and the agreement box.
            if (!checkParam(phone, areaCode, "111")) return;
            if (presenter != null) {
                // Made unclickable at once to block repeat taps; getCodeSuccess keeps it locked
                // and getCodeFail releases it.
                tvCodeHint.setClickable(false);
                if (AppManager.INSTANCE.isUseUnifyAuthService()) {
                    loginViewModel.getCode(phone, SmsType.LOGIN);
                }else {
                    // This route sends the area code converted by PhoneUtil.getTranche, while the
                    // unified route sends only the phone number.
                    presenter.getCode(phone, PhoneUtil.getTranche(areaCode));
                }
            }
        });

        btnLogin.setOnClickListener(v -> {
            String phone = etPhone.getText().toString();
            String areaCode = phoneSpinner.getSelectedItem().toString();
            String code = etCode.getText().toString();
            if (!checkParam(phone, areaCode, code)) {
                return;
            }
            // The dialog is shown before branching, so each branch has to end in dismiss,
            // including bind mode with no stored user info.
            mLoginDialog = LoadingDialog.showLoginDialog(this);
            if (uiType == UI_TYPE_BIND_MOBILE) {
                if (wxUserInfoBean != null) {
                    LogUtils.DEBUG.i(wxUserInfoBean.toString());
                    if (AppManager.INSTANCE.isUseUnifyAuthService()) {
                        // Bind mode sends the Wx openid, nickname and avatar URL with the phone
                        // and code; the first and last arguments are fixed values.
                        loginViewModel.oneKeyLogin("", phone, code, wxUserInfoBean.openid, wxUserInfoBean.nickname, wxUserInfoBean.headimgurl, "1");
                    }else {
                        mLoginPresenter.codeLogin(phone, code, wxUserInfoBean.openid, wxUserInfoBean.nickname, wxUserInfoBean.headimgurl);
                    }
                } else {
                    dismiss();
                }
            } else {
                if (AppManager.INSTANCE.isUseUnifyAuthService()) {
                    loginViewModel.codeLogin(phone, code);
                }else {
                    // A plain code login sends empty strings for the three bind fields.
                    mLoginPresenter.codeLogin(phone, code, "", "", "");
                }
            }
        });

        // The code-login link only closes this screen.
        btnCodeLogin.setOnClickListener(v -> finish());

        tvProtocolView.setOnClickListener(v -> cbProtocolView.setChecked(!cbProtocolView.isChecked()));

        findViewById(R.id.btn_contract_service_protocol_id).setOnClickListener(v -> ProtocolActivity.start(mActivity, "服务协议", true, 3, ProtocolActivity.class));

        findViewById(R.id.btn_contract_privacy_service_id).setOnClickListener(v -> ProtocolActivity.start(mActivity, "示例公司风险揭示书", true, 5, ProtocolActivity.class));
    }


    /**
     * Checks run in order and stop at the first failure, so only one toast appears; an empty phone
     * shows the phone hint even when the box is also unticked.
     */
    private boolean checkParam(String phone, String areaCode, String code) {
        if (TextUtils.isEmpty(phone)) {
            CommonUtils.showToast(this, R.string.phone_empty_hint);
            return false;
        } else if (TextUtils.isEmpty(areaCode)) {
            CommonUtils.showToast(this, R.string.area_code_empty_hint);
            return false;
        } else if (TextUtils.isEmpty(code)) {
            CommonUtils.showToast(this, R.string.code_empty_hint);
            return false;
        } else if (!cbProtocolView.isChecked()) {
            CommonUtils.showToast(this, "您需要阅读并同意《服务协议》和《示例公司隐私协议》");
            return false;
        }
        return true;
    }

    @Override
    public void setPresenter(CodeLoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void getCodeSuccess() {
        // Both disabled and unclickable, so the button cannot send again while the countdown runs.
        tvCodeHint.setEnabled(false);
        tvCodeHint.setClickable(false);
        tvCodeHint.setTextColor(UIUtils.getColorByAttr(mActivity, R.attr.register_auth_code_disable));

        // Counts 60 seconds in 1-second ticks; onTick shows whole seconds by integer division, so
        // 59,400 ms left displays 59.
        new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                LogUtils.DEBUG.d("获取验证码倒计时", millisUntilFinished + "");
                String codeHint = String.format(getResources().getString(R.string.code_login_count_down), millisUntilFinished / 1000 + "");
                tvCodeHint.setText(codeHint);
            }

            @Override
            public void onFinish() {
                // Puts back the initial text and the enabled color when the countdown ends.
                tvCodeHint.setEnabled(true);
                tvCodeHint.setClickable(true);
                tvCodeHint.setText(R.string.btn_get_code);

                tvCodeHint.setTextColor(UIUtils.getColorByAttr(mActivity, R.attr.register_auth_code));
            }
        }.start();
    }

    @Override
    public void getCodeFail(String msg) {
        tvCodeHint.setEnabled(true);
        tvCodeHint.setClickable(true);
        tvCodeHint.setText(R.string.btn_get_code);
        tvCodeHint.setTextColor(UIUtils.getColorByAttr(mActivity, R.attr.register_auth_code));
        toast(msg);
    }
    /**
     * Does nothing when no dialog exists or it is already hidden, so every result path can call
     * it.
     */
    private void dismiss() {
        if (mLoginDialog !=null && mLoginDialog.isShowing()){
            mLoginDialog.cancel();
        }
    }
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, CodeLoginActivity.class));
    }

    /**
     * Pass UI_TYPE_BIND_MOBILE to open the bind screen; the one-argument version leaves uiType at
     * its login default.
     */
    public static void startActivity(Context context,int uiType) {
        Intent intent = new Intent(context, CodeLoginActivity.class);
        intent.putExtra("uiType", uiType);
        context.startActivity(intent);
    }

    /**
     * Bind mode hides the code-login link and centres a fixed title; any other value gets the
     * login layout.
     */
    public void switchBindMobileOrLogin(int type) {
        if (type == UI_TYPE_BIND_MOBILE) {
            tvIvLogo.setText("绑定手机号");
            tvIvLogo.setGravity(Gravity.CENTER);
            btnLogin.setText("绑定");
            btnCodeLogin.setVisibility(View.GONE);
        } else {
            tvIvLogo.setText(R.string.login_btn_code_login);
            tvIvLogo.setGravity(Gravity.LEFT);
            btnLogin.setText("登录");
            btnCodeLogin.setVisibility(View.VISIBLE);
        }
    }
}
