/*
 * Drives a change-password screen where the user types the current password and the new one twice,
 * can show or hide each field and can clear each field. initData attaches a
 * ForgetPasswordPresenter, and initView binds the views and then wires every listener. The submit
 * button is enabled only while all three trimmed fields hold text. A tap validates the input with
 * checkParam and sends the old and new passwords to presenter.resetPassword. On
 * resetPasswordSuccess the screen shows the message, stores an MD5 digest of the new password
 * through AccountUtil and finishes.
 */
package com.cyvivio.app.main.user.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.user.contract.ForgetPasswordContract;
import com.cyvivio.app.main.user.presenter.ForgetPasswordPresenter;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.listener.SimpleTextWatcher;
import com.velvono.util.CommonUtils;
import com.velvono.util.EncryptUtil;
import com.velvono.util.UIUtils;

public class SetPasswordActivity extends BaseActivity implements ForgetPasswordContract.View{
    private EditText etPassword0;
    private EditText etPassword1;
    private EditText etPassword2;
    private Button btnSubmit;
    private ImageView ivShowPassword0;
    private ImageView ivShowPassword1;
    private ImageView ivShowPassword2;
    private ImageView ivClearPassword0;
    private ImageView ivClearPassword1;
    private ImageView ivClearPassword2;
    /**
     * Filled only through setPresenter; the submit handler checks it for null, so a tap before it
     * is set does nothing.
     */
    protected ForgetPasswordContract.Presenter presenter;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_set_password;
    }

    @Override
    protected void initData() {
        setPresenter(new ForgetPasswordPresenter(this));
    }

    @Override
    protected void initView() {
        setCenterTitle(R.string.mod_password_center_title);
        setBtnBack();
        etPassword0 = findViewById(R.id.et_old_password);
        etPassword1 = findViewById(R.id.et_password1);
        etPassword2 = findViewById(R.id.et_password2);
        btnSubmit = findViewById(R.id.btn_submit);
        ivShowPassword0 = findViewById(R.id.iv_show_old_password);
        ivShowPassword1 = findViewById(R.id.iv_show_password1);
        ivShowPassword2 = findViewById(R.id.iv_show_password2);
        ivClearPassword0 = findViewById(R.id.iv_old_pwd_clear);
        ivClearPassword1 = findViewById(R.id.iv_new_pwd_clear);
        ivClearPassword2 = findViewById(R.id.iv_new_pwd2_clear);

        // Must follow the findViewById calls, because every listener below dereferences these
        // fields.
        setClickListener();
    }

    protected void setClickListener(){
        // Reads the untrimmed text, so leading or trailing spaces become part of the password that
        // is sent, even though the button state is judged on trimmed text.
        btnSubmit.setOnClickListener(view -> {
            String password0 = etPassword0.getText().toString();
            String password1 = etPassword1.getText().toString();
            String password2 = etPassword2.getText().toString();
            if(!checkParam(password0,password1,password2)) return;
            // The confirmation field is only compared in checkParam and is never sent; the
            // presenter receives the old password and the first new one.
            if (presenter != null)
                presenter.resetPassword(mActivity,password0,password1);
        });

        ivShowPassword0.setOnClickListener(view -> {
            doUpdateInputType(etPassword0,ivShowPassword0);
        });
        ivShowPassword1.setOnClickListener(view -> {
            doUpdateInputType(etPassword1,ivShowPassword1);
        });
        ivShowPassword2.setOnClickListener(view -> {
            doUpdateInputType(etPassword2,ivShowPassword2);
        });
        ivClearPassword0.setOnClickListener(view -> {
            etPassword0.setText("");
        });
        ivClearPassword1.setOnClickListener(view -> {
            etPassword1.setText("");
        });

        ivClearPassword2.setOnClickListener(view -> {
            etPassword2.setText("");
        });

        // The clear buttons set the text to "", which also fires afterTextChanged, so clearing any
        // field disables submit at once.
        addTextChangedListener(etPassword0);
        addTextChangedListener(etPassword1);
        addTextChangedListener(etPassword2);
    }
    /**
     * 更新密码输入框的可见与否
     */
    private void doUpdateInputType(EditText editText, ImageView imageView){
        // 判断密码是否可视
        if (editText.getTransformationMethod() instanceof PasswordTransformationMethod){
            // 密码可视
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imageView.setImageDrawable(UIUtils.getDrawableByAttr(mActivity,R.attr.login_show_password));
        }else {
            // 密码不可视
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imageView.setImageDrawable(UIUtils.getDrawableByAttr(mActivity,R.attr.login_hide_password));
        }

        // Changing the transformation method can move the caret, so it is put back after the last
        // character.
        editText.setSelection(editText.getText().toString().length());
    }

    private void addTextChangedListener(EditText editText){
        editText.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable editable) {
                checkLoginButtonState();
            }
        });
    }

    /**
     * Enables submit only when all three fields are non-empty after trim; for example "abc", "  ",
     * "x" leaves it disabled because the middle field trims to empty.
     */
    private void checkLoginButtonState(){
        String account = etPassword0.getText().toString().trim();
        String password = etPassword1.getText().toString().trim();
        String password2 = etPassword2.getText().toString().trim();
        btnSubmit.setEnabled(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(password2));
    }

    /**
     * Checks run in order and stop at the first failure with its own toast: empty current
     * password, then empty new password, then mismatch. For example "a", "b", "" passes the first
     * two and fails the equality check.
     */
    private boolean checkParam(String password0,String password1,String password2){
        if(TextUtils.isEmpty(password0)) {
            CommonUtils.showToast(this, R.string.forget_password_hint_password0);
            return false;
        }
        if(TextUtils.isEmpty(password1)){
            CommonUtils.showToast(this,R.string.password_empty_hint);
            return false;
        }
        if(!TextUtils.equals(password1,password2)){
            CommonUtils.showToast(this,R.string.two_input_password_error);
            return false;
        }
        return true;
    }


    @Override
    public void codeSuccess() {

    }

    @Override
    public void forgetPasswordSuccess(String message) {

    }

    @Override
    public void setPresenter(ForgetPasswordContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The digest is taken from etPassword1 as it reads now, which is the submitted value unless
     * the field was edited while the request ran.
     */
    @Override
    public void resetPasswordSuccess(String message) {
        CommonUtils.toast(this,message);
        try {
            AccountUtil.savePassword(this,EncryptUtil.encryptByMd5(etPassword1.getText().toString()));
        }finally {
            finish();
        }
    }

    @Override
    public void showMessage(String message) {
        CommonUtils.toast(this,message);
    }

    /**
     * Starts the screen with no extras; it needs nothing from the caller.
     */
    public static void startActivity(Context context){
        context.startActivity(new Intent(context,SetPasswordActivity.class));
    }
}
