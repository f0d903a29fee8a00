/*
 * Phone registration screen with two flows, selected in customizeViews by the server app id. The
 * usual flow takes phone, area code, password and SMS code, then calls RegisterPresenter.register.
 * On success it logs in with the same credentials through a LauncherPresenter and returns a result
 * to the caller. When ServerManager reports the HUIY app id, only phone and invite code are shown.
 * The submit button then requests an SMS code, and getCodeSuccess opens a separate verification
 * page. A local "broadcast.register_success" receiver, registered in initView and removed in
 * onDestroy, closes this screen when that page finishes registration.
 */
package com.cyvivio.app.main.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.cyvivio.R;
import com.cyvivio.app.MainActivity;
import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.base.BaseFragmentActivity;
import com.cyvivio.app.main.launcher.contract.LauncherContract;
import com.cyvivio.app.main.launcher.presenter.LauncherPresenter;
import com.cyvivio.app.main.user.contract.RegisterContract;
import com.cyvivio.app.main.user.presenter.RegisterPresenter;
import com.cyvivio.app.main.user.viewmodel.LoginViewModel;
import com.cyvivio.app.main.userset.activity.UserProtocolActivity;
import com.cyvivio.app.widget.dialog.ElementPopupWindow;
import com.cyvivio.app.widget.dialog.LoadingDialog;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.BroadcastRegister;
import com.cyvivio.common.PhoneUtil;
import com.cyvivio.common.event.MessageEvent;
import com.cyvivio.common.listener.SimpleTextWatcher;
import com.cyvivio.util.AppManager;
import com.cyvivio.util.ServerManager;
import com.cyvivio.util.SmsType;
import com.velvono.util.CommonUtils;
import com.velvono.util.UIUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc 注册
 */
public class RegisterActivity extends BaseActivity implements RegisterContract.View{

    /**
     * Value of the "action" extra meaning the screen was opened from login. FROM_LOGIN_REQ_CODE is
     * the request code used in that case.
     */
    public static final String FROM_LOGIN = "from_login";
    public static final int FROM_LOGIN_REQ_CODE = 1902;

    private EditText etPhone,etCode,etPassword;
    private View btnLogin;
    private Button btnSubmit;
    TextView phoneSpinner;
    private TextView tvCodeHint;
    private ImageView ivOpenEyeView,ivClearView;

    private AlertDialog mLoginDialog;
    private BroadcastRegister mRegister;
    private String mFrom = FROM_LOGIN;
    private String pageFrom = null;
    /**
     * Currently chosen area code; it is always one of mAreaCodes, which getAreaCode fills as
     * {"+852", "+86"}.
     */
    String mAreaCode = null;
    private String[] mAreaCodes = null;
    private RegisterContract.Presenter presenter;

    private EditText etInviteCode;
    private LoginViewModel registerViewModel;
    /**
     * Set by customizeViews for the HUIY app id and read by validation, the submit handler, button
     * enabling and getCodeSuccess.
     */
    private boolean isInviteCodeNeeded = false;

    /**
     * When action equals FROM_LOGIN the context is cast to Activity so a result can be returned,
     * so callers passing that action must supply an Activity.
     */
    public static void startActivity(Context context, String action,String from) {
        Intent intent = new Intent(context,RegisterActivity.class);
        intent.putExtra("action",action);
        intent.putExtra("from",from);
        if (FROM_LOGIN.equals(action)) {
            ((Activity) context).startActivityForResult(intent, FROM_LOGIN_REQ_CODE);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_register;
    }

    /**
     * Three views are looked up with ids from dz.astock.huiyang.R, the rest from com.cyvivio.R.
     */
    @Override
    protected void initView() {
        etInviteCode = findViewById(R.id.et_register_invite_code);
        // These ids come from the dz.astock.huiyang R class, not com.cyvivio.R.
        etPhone = findViewById(dz.astock.huiyang.R.id.et_phone);
        etCode = findViewById(dz.astock.huiyang.R.id.et_code);
        etPassword = findViewById(R.id.et_password);
        phoneSpinner = (TextView) findViewById(R.id.spinner_phone);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        tvCodeHint = findViewById(R.id.tv_code_hint);
        btnLogin = findViewById(R.id.btn_login);
        ivOpenEyeView = findViewById(R.id.iv_show_password);
        ivClearView = findViewById(R.id.iv_clear);
        View btnBack = findViewById(dz.astock.huiyang.R.id.btn_back);
        TextView tvContract = findViewById(R.id.btn_contract);

        // Builds an HTML string that puts the agreement title in themed colour, underlined inside
        // 《》, after the lead-in text; tapping it opens UserProtocolActivity with that title.
        String preContractDes = getString(R.string.btn_contract_register);
        String contractDes = getString(R.string.btn_contract_user_pro);
        String des = preContractDes + "<font color="
                + UIUtils.toStringColor(
                BUtils.getColorByAttr(this, R.attr.register_risk)) + "><u>《" + contractDes + "》</u></font>";
        tvContract.setText(UIUtils.fromHtml(des));
        tvContract.setOnClickListener(view -> UserProtocolActivity.start(mActivity,contractDes));


        mAreaCodes = getAreaCode();
        // Index 0 (+852) when the HK default flag is set, otherwise index 1 (+86).
        mAreaCode = AppManager.INSTANCE.isHKMobileDefault()?mAreaCodes[0]:mAreaCodes[1];
        phoneSpinner.setText(mAreaCode);

        // When the screen was not opened from login, leaving it opens LoginActivity first. The
        // login button and the hardware back key in onKeyDown follow the same rule.
        btnBack.setOnClickListener(v -> {
            if (!FROM_LOGIN.equals(mFrom)) {
                LoginActivity.startActivity(mActivity);
            }
            finish();
        });
        setCenterTitle("");
        setClickListener();

        customizeViews();

        mRegister = BroadcastRegister.registerLocal(this, (context, intent) -> {
            if ("broadcast.register_success".equals(intent.getAction())) {
                finish();
            }
        }, new String[]{"broadcast.register_success"});

    }


    private void customizeViews(){
        // In the HUIY layout the code and password fields are hidden and the area spinner is
        // disabled with a label text. mAreaCode still holds the default chosen in initView.
        if (ServerManager.INSTANCE.getAPP_ID()== ServerManager.AppId.HUIY){
            isInviteCodeNeeded = true;
            findViewById(R.id.tv_app_title_divider).setVisibility(View.GONE);
            findViewById(R.id.layout_invite).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_code).setVisibility(View.GONE);
            findViewById(R.id.layout_password).setVisibility(View.GONE);
            btnSubmit.setText(getText(R.string.btn_confirm));
            phoneSpinner.setText(getString(R.string.user_info_phone));
            phoneSpinner.setEnabled(false);
        }

        //是否显示用户协议
        findViewById(R.id.btn_contract).setVisibility(AppManager.INSTANCE.isRegisterProtocolEnable()?View.VISIBLE:View.GONE);
    }
    @Override
    protected void initData() {
        // A successful code request from the view model takes the same getCodeSuccess path as a
        // presenter callback.
        registerViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        registerViewModel.getCodeStatus().observe(this, status->{
            if (status.isSuccess()){
                getCodeSuccess();
            }else{
                showMessage(status.getCode(),status.getMessage());
            }
        });
        readData();
        // Runs once so the submit button starts disabled when the fields are empty.
        checkRegisterButtonState();

        setPresenter(new RegisterPresenter(this));
    }

    private void readData() {
        Intent intent = getIntent();

        mFrom = intent.getStringExtra("action");
        pageFrom = intent.getStringExtra("from");
        // An empty or missing "action" extra is treated as coming from login.
        if (TextUtils.isEmpty(mFrom)) {
            mFrom = FROM_LOGIN;
        }
    }

    @Override
    public void setPresenter(RegisterContract.Presenter presenter) {
        this.presenter = presenter;
    }


    private void setClickListener(){

        tvCodeHint.setOnClickListener(view -> {
            String account = etPhone.getText().toString();
            String areaCode = mAreaCode;
            // Fixed values that pass the password-length and code checks in checkParamIllegal, so
            // a code request is validated only on phone, area code and the HK match.
            String password = "111111";
            String inviteId = "222";
            if(checkParamIllegal(account,areaCode,password,inviteId)){
                return;
            }

            if (presenter != null){
                presenter.getCode(account, APIConfig.getOrgCode(), PhoneUtil.getTranche(areaCode));
            }
        });

        // With an invite code the tap only requests an SMS code, through the view model when the
        // unified auth service is on and through the presenter otherwise. Without one it registers
        // directly with the SMS code typed into etCode, passing the account as the last argument
        // as well.
        btnSubmit.setOnClickListener(view -> {
            String account = etPhone.getText().toString();
            String areaCode = mAreaCode;
            String password = etPassword.getText().toString();
            String inviteId = etCode.getText().toString();
            if(checkParamIllegal(account,areaCode,password,inviteId)){
                return;
            }

            if (isInviteCodeNeeded){
                if (AppManager.INSTANCE.isUseUnifyAuthService()){
                    registerViewModel.getCode(account, SmsType.REGISTER);
                }else{
                    if (presenter != null){
                        presenter.getCode(account, APIConfig.getOrgCode(), PhoneUtil.getTranche(areaCode));
                    }
                }

            }else{
                if (presenter != null){
                    presenter.register(account, password, inviteId, PhoneUtil.getTranche(areaCode),account);
                }
            }
        });

        btnLogin.setOnClickListener(view -> {
            if (!FROM_LOGIN.equals(mFrom)) {
                LoginActivity.startActivity(this);
            }
            finish();
        });

        ivOpenEyeView.setOnClickListener(view -> {
            // Toggles between masked and plain text by checking the current transformation method,
            // and swaps the eye icon to match.
            if (etPassword.getTransformationMethod() instanceof PasswordTransformationMethod){
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivOpenEyeView.setImageDrawable(UIUtils.getDrawableByAttr(mActivity, R.attr.login_show_password));
            }else{
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivOpenEyeView.setImageDrawable(UIUtils.getDrawableByAttr(mActivity, R.attr.login_hide_password));
            }
            // Resetting the transformation can move the caret, so it is put back at the end of the
            // text.
            etPassword.setSelection(etPassword.getText().toString().length());
        });

        ivClearView.setOnClickListener(view -> {
            etPassword.setText("");
        });

        phoneSpinner.setOnClickListener(v -> {
            // A new popup is made on every tap; picking an item updates both mAreaCode and the
            // spinner text.
            new PhonePopupWindow(mActivity).show(phoneSpinner, mAreaCodes, mAreaCode, new ElementPopupWindow.OnItemSelectedCallback() {
                @Override
                public void onItemClicked(View v, String item) {
                    mAreaCode = item;
                    phoneSpinner.setText(mAreaCode);
                }

                @Override
                public void onDismiss() {

                }
            });
        });

        // One watcher is shared by the phone, password and code fields, so every edit re-evaluates
        // the submit button.
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                checkRegisterButtonState();
            }
        };

        etPhone.addTextChangedListener(textWatcher);
        etPassword.addTextChangedListener(textWatcher);
        etCode.addTextChangedListener(textWatcher);
    }

    private void checkRegisterButtonState(){
        String phone = etPhone.getText().toString().trim();
        String pwd = etPassword.getText().toString().trim();
        String inviteId = etCode.getText().toString().trim();

        // Inputs are trimmed here, so a password of spaces keeps the button disabled, whereas
        // checkParamIllegal tests the untrimmed text.
        if (isInviteCodeNeeded){
            btnSubmit.setEnabled(!TextUtils.isEmpty(phone));
        }else{
            btnSubmit.setEnabled(!(TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(inviteId)));
        }
    }

    private String[] getAreaCode(){
        return new String[]{"+852","+86"};
    }

    /**
     * Returns true and shows a centred toast for the first failed check, so one tap reports at
     * most one problem. In invite-code mode only an empty phone is rejected.
     */
    private boolean checkParamIllegal(String account,String areaCode,String password,String inviteId) {

        if (TextUtils.isEmpty(account)) {
            toastFitCenter(R.string.phone_empty_hint);
            return true;
        }

        if (isInviteCodeNeeded){
            return false;
        }

        if (TextUtils.isEmpty(areaCode)) {
            toastFitCenter(R.string.area_code_empty_hint);
            return true;
        }

        if (TextUtils.isEmpty(password)) {
            toastFitCenter(R.string.password_empty_hint);
            return true;
        }

        // A three-character password such as "abc" is rejected; four or more pass.
        if (password.length() < 4) {
            toastFitCenter(R.string.two_input_password_length_error);
            return true;
        }

        if (TextUtils.isEmpty(inviteId)) {
            toastFitCenter(R.string.code_empty_hint);
            return true;
        }

        // check phone number and area code match for HK.
        boolean isHKPhoneLegal = AccountUtil.isHKPhoneLegal(account);
        // Rejects a number judged HK-valid under +86, and one not judged HK-valid under +852.
        if ((isHKPhoneLegal && TextUtils.equals(areaCode, mAreaCodes[1]))
                || (!isHKPhoneLegal && TextUtils.equals(areaCode, mAreaCodes[0]))){
            toastFitCenter(R.string.area_code_and_phone_not_match_err);
            return true;
        }
        return false;
    }

    /**
     * 居中显示toast信息
     */
    private void toastFitCenter(int idMsg) {
        CommonUtils.toastFitCenter(this,getString(idMsg));
    }

    @Override
    public void showMessage(int code, String message) {
        CommonUtils.toastFitCenter(this,message);
    }

    /**
     * In invite-code mode this moves straight to the verification page. Otherwise the code link is
     * disabled for a 60-second countdown that ticks every second, then re-enabled with its
     * original text and colour.
     */
    @Override
    public void getCodeSuccess() {
        if (isInviteCodeNeeded){ //如果是回阳注册直接跳转至下一个页面
            toInputVerificationCodePage();
        }else{
            tvCodeHint.setEnabled(false);
            tvCodeHint.setTextColor(UIUtils.getColorByAttr(mActivity,R.attr.register_auth_code_disable));
            new CountDownTimer(60000, 1000){

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 59400 ms left shows 59.
                    String text = String.format(getResources().getString(R.string.code_login_count_down),
                            "" + (millisUntilFinished / 1000 ));
                    tvCodeHint.setText(text);
                }

                @Override
                public void onFinish() {
                    tvCodeHint.setEnabled(true);
                    tvCodeHint.setText(R.string.btn_get_code);
                    tvCodeHint.setTextColor(UIUtils.getColorByAttr(mActivity,R.attr.register_auth_code));
                }
            } .start();
        }
    }

    /**
     * Hands the invite code as "what" and the phone as "arg" to BaseFragmentActivity with page
     * code 71999, hiding the title divider.
     */
    private void toInputVerificationCodePage(){
        Bundle data = new Bundle();
        data.putString("what",etInviteCode.getText().toString());
        data.putString("arg",etPhone.getText().toString());
        data.putBoolean("key_hide_title_divider",true);
        Integer code = 71999;

        BaseFragmentActivity.Companion.start(this,code,data);
    }
    /**
     * Logs in with the just-registered account and password and shows a loading dialog. Either
     * login callback dismisses that dialog and finishes this screen.
     */
    @Override
    public void registerSuccess(final String account,final String password) {
        LauncherPresenter loginPresenter = new LauncherPresenter(new LauncherContract.SimpleView() {
            @Override
            public Context getViewContext() {
                return RegisterActivity.this;
            }

            @Override
            public void showMessage(int subType, int code, String message) {
                loginFailedImpl(account);
            }

            @Override
            public void loginSuccess() {
                loginSuccessImpl(account);
            }
        });
        loginPresenter.login(account,password);

        mLoginDialog = LoadingDialog.showLoginDialog(this);
    }

    /**
     * Posted to the UI thread, so the dialog and activity work happen on the main thread whichever
     * thread the presenter calls back on.
     */
    private void loginSuccessImpl(final String account) {
        runOnUiThread(() -> {
            dismiss();

            MessageEvent event = new MessageEvent(2);
            EventBus.getDefault().post(event);

            toast(getString(R.string.login_success));
            // Only when opened with from = "from launcher" is the main screen started before
            // finishing.
            if ("from launcher".equals(pageFrom)) {
                MainActivity.startOptionalTab(RegisterActivity.this, new Bundle());
            }

            Intent data = new Intent();
            data.putExtra("object", account);
            // "what" = true marks a completed login in the returned data; the failure path returns
            // RESULT_OK with only the account.
            data.putExtra("what", true);
            setResult(Activity.RESULT_OK, data);
            finish();
        });
    }

    private void loginFailedImpl(final String account) {
        runOnUiThread(() -> {
            dismiss();
            Intent data = new Intent();
            data.putExtra("object", account);
            setResult(Activity.RESULT_OK, data);
            finish();
        });
    }

    /**
     * Guards against a dialog that was never shown or is already closed.
     */
    private void dismiss() {
        if (null != mLoginDialog && mLoginDialog.isShowing()) {
            mLoginDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!FROM_LOGIN.equals(mFrom)) {
                LoginActivity.startActivity(mActivity);
            }
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Unregisters the local receiver set up in initView; it is only non-null once initView has
     * run.
     */
    @Override
    protected void onDestroy() {
        if (mRegister != null) {
            mRegister.unregisterLocal();
        }
        super.onDestroy();
    }


    @Override
    protected boolean doNotJumpLoginActivity() {
        return true;
    }
}
