/*
 * Drives one screen that serves three flows, chosen by the "from" extra: changing the password of
 * a signed-in account, setting a password after a code login (FROM_LOGIN, which submits a
 * registration), and recovering a forgotten password. readBundle fills pageFrom before initView
 * shows or hides the phone, code and password rows. initData then fills defaults and attaches the
 * LoginViewModel observers. On submit, forgetPwdViewMode and pageFrom decide which request goes
 * out, either through the view model or through ForgetPasswordPresenter, whose results come back
 * through the ForgetPasswordContract.View methods. A local broadcast carrying a verification code
 * moves the forget flow from its phone-only step to its password step.
 */
package com.cyvivio.app.main.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.cyvivio.R;
import com.cyvivio.app.MainActivity;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.base.BaseFragmentActivity;
import com.cyvivio.app.main.user.bean.UserInfoBean;
import com.cyvivio.app.main.user.bean.UserSet;
import com.cyvivio.app.main.user.contract.ForgetPasswordContract;
import com.cyvivio.app.main.user.presenter.ForgetPasswordPresenter;
import com.cyvivio.app.main.user.viewmodel.LoginViewModel;
import com.cyvivio.app.widget.dialog.ElementPopupWindow;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BroadcastRegister;
import com.cyvivio.common.PhoneUtil;
import com.cyvivio.common.listener.SimpleTextWatcher;
import com.cyvivio.util.AppManager;
import com.cyvivio.util.ServerManager;
import com.cyvivio.util.SmsType;
import com.velvono.util.CommonUtils;
import com.velvono.util.EncryptUtil;
import com.velvono.util.LogUtils;
import com.velvono.util.StringUtils;
import com.velvono.util.UIUtils;

/**
 * @ClassName ForgetPasswordActivity
 * @Description 注册和忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements ForgetPasswordContract.View {
    /**
     * Values for the "from" extra; any other value, including none, selects the forgotten-password
     * flow in initView.
     */
    public final static String FROM_LOGIN = "FROM_LOGIN";
    public final static String FROM_MODIFICATION_PWD = "FROM_MODIFICATION_PWD";


    private ForgetPasswordContract.Presenter presenter;
    private TextView tvCodeHint;
    private TextView tvErrorHint;
    private EditText etPhone;
    private EditText etCode;
    private EditText etPassword1;
    private EditText etPassword2;
    private Button btnSubmit;
    private ImageView ivShowPassword1;
    private ImageView ivShowPassword2;
    private ImageView ivClearPassword1;
    private ImageView ivClearPassword2;
    TextView spinnerPhone;
    private View spinnerPhoneLayout;
    private TextView newTitleView;

    private String pageFrom;
    private BroadcastRegister mRegister;
    /**
     * Step of the forgotten-password flow. 0 means every field the page shows is checked. 1 means
     * only the phone is shown and submit asks for a code. 2 means a code arrived by broadcast, so
     * only the passwords are shown and checked.
     */
    private int forgetPwdViewMode = 0;
    /**
     * Supplies mobile, verification code and invite code to the FROM_LOGIN flow; it is null when
     * the bundle has no "object" entry.
     */
    private UserSet mUserSet;

    /**
     * Only "from" is put in the extras, so a page opened this way leaves mUserSet null.
     */
    public static void startActivity(Context context, String from) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void readBundle(Bundle bundle) {
        super.readBundle(bundle);
        if (bundle != null) {
            pageFrom = bundle.getString("from");
            // This runs before initView, so the branch on pageFrom there already sees the value.
            mUserSet = bundle.getParcelable("object");
        }
    }

    @Override
    protected int getLayoutResource() {
        // AppManager chooses the layout; every id looked up in initView is searched in whichever
        // layout it returns.
        return AppManager.INSTANCE.getForgetPwdLayout();
    }

    @Override
    protected void initView() {
        setCenterTitle("");
        setBtnBack();
        newTitleView = findViewById(R.id.new_title_id);
        spinnerPhoneLayout = findViewById(R.id.spinner_phone_layout_id);
        etPhone = findViewById(dz.astock.huiyang.R.id.et_phone);
        etCode = findViewById(dz.astock.huiyang.R.id.et_code);
        etPassword1 = findViewById(R.id.et_password1);
        etPassword2 = findViewById(R.id.et_password2);
        btnSubmit = findViewById(R.id.btn_submit);
        tvCodeHint = findViewById(R.id.tv_code_hint);
        tvErrorHint = findViewById(R.id.tv_pwd_to_register);
        spinnerPhone = findViewById(R.id.spinner_phone);
        ivShowPassword1 = findViewById(R.id.iv_show_password1);
        ivShowPassword2 = findViewById(R.id.iv_show_password2);
        ivClearPassword1 = findViewById(R.id.iv_new_pwd_clear);
        ivClearPassword2 = findViewById(R.id.iv_new_pwd2_clear);
        findViewById(dz.astock.huiyang.R.id.title_divide_id).setVisibility(View.GONE);
        // Listeners go onto every view, including rows hidden just below, so hidden fields still
        // trigger checkLoginButtonState when their text changes.
        setClickListener();
        if (TextUtils.equals(pageFrom, FROM_MODIFICATION_PWD)) {
            newTitleView.setText(R.string.mod_password_center_title);
        } else if (TextUtils.equals(pageFrom, FROM_LOGIN)) {
            newTitleView.setText(R.string.set_password_center_title);
            findViewById(R.id.layout_phone).setVisibility(View.GONE);
            findViewById(R.id.layout_code).setVisibility(View.GONE);
            TextView tvPasswordTitle = findViewById(R.id.tv_password_title1);
            tvPasswordTitle.setText(R.string.login_title_password);
            etPassword1.setHint(R.string.login_hint_password);
            etPassword2.setHint(R.string.set_password_confirm_hint);
            btnSubmit.setText(R.string.btn_confirm);
        } else {
            forgetPwdViewMode = 1;
            newTitleView.setText(R.string.forget_password_center_title);
            findViewById(R.id.layout_code).setVisibility(View.GONE);
            findViewById(R.id.layout_password1).setVisibility(View.GONE);
            findViewById(R.id.layout_password2).setVisibility(View.GONE);
            findViewById(R.id.tv_check_pwd_hint).setVisibility(View.GONE);
            btnSubmit.setText(R.string.btn_confirm);
        }

        // A non-empty code switches the page to mode 2. The phone row is hidden and the password
        // rows and hint are shown. The code is written into the hidden code field so submit can
        // send it. The receiver stays registered until onDestroy.
        mRegister = BroadcastRegister.registerLocal(this, (context, intent) -> {
            if ("broadcast.fill_verification_code".equals(intent.getAction())) {
                String verification = intent.getStringExtra("verification_code");
                if (!TextUtils.isEmpty(verification)) {
                    etCode.setText(verification);
                    forgetPwdViewMode = 2;
                    findViewById(R.id.layout_phone).setVisibility(View.GONE);
                    findViewById(R.id.layout_password1).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_password2).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_check_pwd_hint).setVisibility(View.VISIBLE);
                }
            }
        }, new String[]{"broadcast.fill_verification_code"});
    }

    private LoginViewModel registerViewModel;

    @Override
    protected void initData() {
        // Created before setupDefaultValue and the observers; the click handlers use it later and
        // check it for null first.
        registerViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        setupDefaultValue();
        setPresenter(new ForgetPasswordPresenter(this));
        setCenterTitle("");
        // setupDefaultValue has already locked the phone field on every page except FROM_LOGIN.
        // This line unlocks it again unless the page is FROM_MODIFICATION_PWD, so the phone ends
        // up locked only when changing a password.
        boolean canEdit = !TextUtils.equals(pageFrom, FROM_MODIFICATION_PWD);
        spinnerPhone.setEnabled(canEdit);
        etPhone.setEnabled(canEdit);
        etPhone.requestFocus();

        // After a FROM_LOGIN registration succeeds, other listeners are told by local broadcast,
        // the main screen opens on its optional tab and this page closes; a failure shows the
        // status message.
        registerViewModel.getRegisterStatus().observe(this, status -> {
            if (status.isSuccess()) {
                AppUtil.sendLocalBroadcast(this, "broadcast.register_success");
                MainActivity.startOptionalTab(this, new Bundle());
                finish();
            } else {
                toast(status.message());
            }
        });
        // Handles replies to a code request. On the change-password page, code 100 starts the
        // resend countdown. Elsewhere, code 100 means the phone step of the forget flow passed,
        // and it opens container page 71999 with the phone as "arg" and the error hint cleared.
        registerViewModel.getCodeStatus().observe(this, status -> {
            if (TextUtils.equals(pageFrom, FROM_MODIFICATION_PWD)) {
                if (status.code() == 100) {
                    codeSuccess();
                } else {
                    showMessage(status.getMessage());
                }
                return;
            }
            if (status.code() == 100) {
                tvErrorHint.setText("");
                Bundle bundle = new Bundle();
                bundle.putString("arg", etPhone.getText().toString());
                bundle.putString("from", "from_forget_pwd");
                bundle.putBoolean("key_hide_title_divider", true);
                BaseFragmentActivity.Companion.start(mActivity, 71999, bundle);
            } else if (status.code() == 888) {
                //提示未注册
                tvErrorHint.setEnabled(true);
                // Both parts of the hint use 14sp converted to pixels, each with its own theme
                // colour; the click listener set in setClickListener turns the hint into a link to
                // registration.
                int sp14 = UIUtils.sp2px(mActivity, 14.0F);
                SpannableString ss = StringUtils.spanString(getString(R.string.hint_not_register1), getString(R.string.hint_not_register2), UIUtils.getColorByAttr(mActivity, R.attr.user_forget_pwd_title), UIUtils.getColorByAttr(mActivity, R.attr.user_forget_auth_code), sp14, sp14);
                tvErrorHint.setText(ss);
            } else {
                toast(status.message());
            }
        });
        // Result of modifyPwd on the unified auth service. Success goes down the same path as a
        // presenter success, so the new password is saved and the page closes.
        registerViewModel.getModifyPwdStatus().observe(this, status -> {
            if (status.isSuccess()) {
                resetPasswordSuccess("操作成功");
            } else {
                showMessage(status.getMessage());
            }
        });
    }


    /**
     * Dialling prefix taken from getAreaCode. The area picker updates it, and the submit and code
     * listeners read it.
     */
    String mAreaCode;
    /**
     * Set only when area choice is supported; the picker listener returns early otherwise, so it
     * never shows a null list.
     */
    private String[] mAreaCodes;

    /**
     * FROM_LOGIN takes the phone and code from mUserSet. Every other page fills the phone from the
     * stored account, using the mobile first and the login name second, and locks the phone field.
     */
    private void setupDefaultValue() {
        String phone = "";
        if (TextUtils.equals(pageFrom, FROM_LOGIN)) {
            if (mUserSet != null) {
                phone = mUserSet.getMobile();
                etPhone.setText(phone);
                etCode.setText(mUserSet.getVerificationCode());
            }
        } else {
            UserInfoBean userInfoBean = AccountUtil.getUserInfo(this);
            if (userInfoBean != null) {
                if (!TextUtils.isEmpty(userInfoBean.getMobile())) {
                    phone = userInfoBean.getMobile();
                } else if (!TextUtils.isEmpty(userInfoBean.getLoginName())) {
                    phone = userInfoBean.getLoginName();
                }
            }
            etPhone.setText(phone);
            spinnerPhone.setEnabled(false);
            etPhone.setEnabled(false);
        }
        String[] codes = getAreaCode();
        // Index 0 ("+852") is chosen when the phone passes isHKPhoneLegal, or when a failing phone
        // is empty and AppManager makes HK mobile the default. Otherwise index 1 ("+86") is used.
        // Example: a non-empty number failing the check gives "+86"; the same check on an empty
        // phone with HK default on gives "+852".
        mAreaCode = codes[!AccountUtil.isHKPhoneLegal(phone) && (!TextUtils.isEmpty(phone) || !AppManager.INSTANCE.isHKMobileDefault()) ? 1 : 0];
        if (AppManager.INSTANCE.isChooseAreaSupport()) {
            spinnerPhone.setText(mAreaCode);
            mAreaCodes = codes;
        }
    }

    /**
     * setupDefaultValue indexes this array at 0 and 1, so an override must return at least two
     * entries, in that meaning and order.
     */
    protected String[] getAreaCode() {
        return new String[]{"+852", "+86"};
    }

    protected void setClickListener() {
        // After checkParam passes, the request depends on the mode. Mode 1 asks for a
        // forget-password code. FROM_LOGIN registers with the mUserSet invite code, or an empty
        // one when mUserSet is absent. The other pages change the password through the view model
        // when the unified auth service is on, and through the presenter otherwise.
        btnSubmit.setOnClickListener(view -> {
            String phone = etPhone.getText().toString();
            String areaCode = mAreaCode;
            String verificationCode = etCode.getText().toString();
            String password1 = etPassword1.getText().toString();
            String password2 = etPassword2.getText().toString();
            if (!checkParam(phone, areaCode, verificationCode, password1, password2)) {
                return;
            }
            if (forgetPwdViewMode == 1) {
                if (registerViewModel != null) {
                    registerViewModel.getCode(phone, SmsType.FORGET_PWD);
                }
            } else if (TextUtils.equals(pageFrom, FROM_LOGIN)) {
                if (registerViewModel != null) {
                    registerViewModel.submitRegister(phone, password1, verificationCode, mUserSet != null ? mUserSet.getInviteCode() : "");
                }
            } else if (TextUtils.equals(pageFrom, FROM_MODIFICATION_PWD)) {
                if (AppManager.INSTANCE.isUseUnifyAuthService()) {
                    registerViewModel.modifyPwd(AccountUtil.getSessionCode(this), phone, password1, verificationCode);
                } else {
                    if (presenter != null) {
                        presenter.forgetPassword(AccountUtil.getSessionCode(this), phone, password1, verificationCode);
                    }
                }
            } else {
                if (AppManager.INSTANCE.isUseUnifyAuthService()) {
                    registerViewModel.modifyPwd(AccountUtil.getSessionCode(this), phone, password1, verificationCode);
                } else {
                    if (presenter != null) {
                        presenter.forgetPassword(AccountUtil.getSessionCode(this), phone, password1, verificationCode);
                    }
                }
            }
        });
        tvCodeHint.setOnClickListener(view -> {
            String phone = etPhone.getText().toString();
            String areaCode = mAreaCode;
            // The dummy code and two equal dummy passwords leave checkParam judging only the phone
            // and area code, since no code or password exists yet when a code is requested.
            if (!checkParam(phone, areaCode, "1", "111111", "111111")) {
                return;
            }

            // The view model route reports back through the getCodeStatus observer in initData.
            if (AppManager.INSTANCE.isUseUnifyAuthService()) {
                registerViewModel.getCode(phone, SmsType.MODIFY_PWD);
            } else {
                if (presenter != null) {
                    // The presenter receives the area code converted by PhoneUtil.getTranche, not
                    // the raw prefix.
                    presenter.getCode(phone, PhoneUtil.getTranche(areaCode));
                }
            }
        });
        ivShowPassword1.setOnClickListener(v -> {
            // Each tap flips the field between masked and plain text and swaps the eye icon to
            // match.
            if (etPassword1.getTransformationMethod() instanceof PasswordTransformationMethod) {//隐藏密码 -> 显示密码
                etPassword1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivShowPassword1.setImageDrawable(UIUtils.getDrawableByAttr(mActivity, R.attr.login_show_password));
            } else {//隐藏密码
                etPassword1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivShowPassword1.setImageDrawable(UIUtils.getDrawableByAttr(mActivity, R.attr.login_hide_password));
            }
            // Setting a transformation method re-applies the text and can move the cursor, so it
            // is put back at the end.
            etPassword1.setSelection(etPassword1.getText().toString().length());
        });

        ivShowPassword2.setOnClickListener(v -> {
            // Same toggle as above, for the confirmation field.
            if (etPassword2.getTransformationMethod() instanceof PasswordTransformationMethod) {//隐藏密码 -> 显示密码
                etPassword2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivShowPassword2.setImageDrawable(UIUtils.getDrawableByAttr(mActivity, R.attr.login_show_password));
            } else {//隐藏密码
                etPassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivShowPassword2.setImageDrawable(UIUtils.getDrawableByAttr(mActivity, R.attr.login_hide_password));
            }
            etPassword2.setSelection(etPassword2.getText().toString().length());
        });
        ivClearPassword1.setOnClickListener(view -> etPassword1.setText(""));
        ivClearPassword2.setOnClickListener(view -> etPassword2.setText(""));
        // Any edit in any of the four fields re-evaluates whether submit is enabled.
        addTextChangedListener(etPhone);
        addTextChangedListener(etCode);
        addTextChangedListener(etPassword1);
        addTextChangedListener(etPassword2);

        // The picker lists mAreaCodes with the current mAreaCode marked; choosing an entry updates
        // both the stored prefix and the label.
        spinnerPhone.setOnClickListener(view -> {
            if (!AppManager.INSTANCE.isChooseAreaSupport()) {
                return;
            }
            PhonePopupWindow phonePopupWindow = new PhonePopupWindow(mActivity);
            phonePopupWindow.show(spinnerPhoneLayout, mAreaCodes, mAreaCode, new ElementPopupWindow.OnItemSelectedCallback() {
                @Override
                public void onItemClicked(View contentView, String data) {
                    mAreaCode = data;
                    spinnerPhone.setText(mAreaCode);
                }

                @Override
                public void onDismiss() {
                }
            });
        });
        // The error hint gets its link text on a code 888 reply; tapping it opens registration and
        // closes this page.
        if (tvErrorHint != null) {
            tvErrorHint.setOnClickListener(view -> {
                RegisterActivity.startActivity(mActivity, "from_login", "from launcher");
                finish();
            });
        }
    }

    /**
     * Each field gets its own watcher, and all of them run the same check.
     */
    private void addTextChangedListener(EditText editText) {
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                checkLoginButtonState();
            }
        };
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Text is trimmed here, so input of only spaces keeps submit disabled. Mode 1 needs only the
     * phone. Mode 2, or the check-password-only case, needs the confirmation password and the
     * code. Every other state needs all four fields.
     */
    private void checkLoginButtonState() {
        String phone = etPhone.getText().toString().trim();
        String password1 = etPassword1.getText().toString().trim();
        String password2 = etPassword2.getText().toString().trim();
        String verificationCode = etCode.getText().toString().trim();
        if (forgetPwdViewMode == 1) {
            btnSubmit.setEnabled(!TextUtils.isEmpty(phone));
        } else if (forgetPwdViewMode == 2 || isCheckPwdOnly()) {
            btnSubmit.setEnabled(!(TextUtils.isEmpty(password2) || TextUtils.isEmpty(verificationCode)));
        } else {
            btnSubmit.setEnabled(!(TextUtils.isEmpty(phone) || TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2) || TextUtils.isEmpty(verificationCode)));
        }
    }

    private boolean isCheckPwdOnly() {
        // True only for the HUIY app id on the FROM_LOGIN page, where the phone and code rows are
        // hidden; both checks then leave those fields out.
        return ServerManager.INSTANCE.getAPP_ID() == ServerManager.AppId.HUIY && TextUtils.equals(pageFrom, FROM_LOGIN);
    }

    /**
     * Mode 1 checks only the phone and returns before any password rule. Outside mode 2 and the
     * check-password-only case, phone, area code and code must all be non-empty. Every remaining
     * path needs a non-empty first password equal to the second; for example "abc" and "abd" fail
     * with the mismatch toast. Only the first failing rule is reported.
     */
    private boolean checkParam(String phone, String areaCode, String verification, String password1, String password2) {
        if (forgetPwdViewMode == 1) {
            if (TextUtils.isEmpty(phone)) {
                CommonUtils.showToast(this, R.string.phone_empty_hint);
                return false;
            }
            return true;
        } else if (forgetPwdViewMode != 2 && !isCheckPwdOnly()) {
            if (TextUtils.isEmpty(phone)) {
                CommonUtils.showToast(this, R.string.phone_empty_hint);
                return false;
            }
            if (TextUtils.isEmpty(areaCode)) {
                CommonUtils.showToast(this, R.string.area_code_empty_hint);
                return false;
            }
            if (TextUtils.isEmpty(verification)) {
                CommonUtils.showToast(this, R.string.code_empty_hint);
                return false;
            }
        }
        if (TextUtils.isEmpty(password1)) {
            CommonUtils.showToast(this, R.string.password_empty_hint);
            return false;
        }
        if (!TextUtils.equals(password1, password2)) {
            CommonUtils.showToast(this, R.string.two_input_password_error);
            return false;
        }
        return true;
    }

    @Override
    public void setPresenter(ForgetPasswordContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void resetPasswordSuccess(String msg) {
        // finish runs in the finally block even if hashing or storing throws. The stored value is
        // the MD5 of the first password field.
        CommonUtils.toast(this, msg);
        try {
            AccountUtil.savePassword(this, EncryptUtil.encryptByMd5(etPassword1.getText().toString()));
        } finally {
            finish();
        }
    }


    @Override
    public void forgetPasswordSuccess(String msg) {
        resetPasswordSuccess(msg);
    }

    @Override
    public void codeSuccess() {
        // The code button is disabled and recoloured for 60 seconds, and its label is updated once
        // a second with whole seconds left. The division truncates, so 59999 ms shows "59s".
        // onFinish restores the label, colour, enabled state and clickability.
        tvCodeHint.setEnabled(false);
        tvCodeHint.setTextColor(UIUtils.getColorByAttr(mActivity, R.attr.register_auth_code_disable));
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtils.DEBUG.d("获取验证码倒计时", millisUntilFinished + "");
                String hint = String.format(getResources().getString(R.string.code_login_count_down), millisUntilFinished / 1000 + "s");
                tvCodeHint.setText(hint);
            }

            @Override
            public void onFinish() {
                tvCodeHint.setClickable(true);
                tvCodeHint.setText(R.string.btn_get_code);
                tvCodeHint.setEnabled(true);
                tvCodeHint.setTextColor(UIUtils.getColorByAttr(mActivity, R.attr.register_auth_code));
            }
        }.start();
    }

    @Override
    public void showMessage(String message) {
        CommonUtils.toast(this, message);
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in initView before the base class tears the page down.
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
