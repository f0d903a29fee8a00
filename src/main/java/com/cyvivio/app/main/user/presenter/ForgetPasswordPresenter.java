/*
 * Drives three account flows for the view: recovering a forgotten password with a verification
 * code, changing the password of the logged-in customer, and requesting the recovery code. Each
 * flow hands a model call to ThreadUtils.requestSync. Success goes to a flow-specific view method,
 * while every failure goes to showMessage with the server's message.
 */
package com.cyvivio.app.main.user.presenter;

import android.content.Context;

import com.cyvivio.app.main.user.contract.ForgetPasswordContract;
import com.cyvivio.app.main.user.model.CodeModel;
import com.cyvivio.app.main.user.model.ResetPwdModel;
import com.cyvivio.common.AccountUtil;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.EncryptUtil;
import com.velvono.util.ThreadUtils;

import java.util.List;

import org.json.JSONObject;

public class ForgetPasswordPresenter implements ForgetPasswordContract.Presenter {
    final ForgetPasswordContract.View view;
    private final ResetPwdModel resetPwdModel;
    private final CodeModel codeModel;

    public ForgetPasswordPresenter(ForgetPasswordContract.View view) {
        this.view = view;
        resetPwdModel = new ResetPwdModel();
        codeModel = new CodeModel();
    }

    @Override
    public void forgetPassword(String loginName, String verifyCode, String password, String enterpriseCode) {
        // The new password is MD5-hashed through EncryptUtil before it leaves this presenter, so
        // the model only ever sees the hash.
        ThreadUtils.requestSync(()->resetPwdModel.forgetPassword(loginName, verifyCode, EncryptUtil.encryptByMd5(password), enterpriseCode, new UpdatableAdapter<JSONObject>(){
            @Override
            public void onUpdateDataList(List<JSONObject> dataList,int code,String msg) {
                if (view != null) {
                    // The server's message, not the data list, is what the view receives on
                    // success.
                    view.forgetPasswordSuccess(msg);
                }
            }

            @Override
            public void onUpdateError(int code, String msg) {
                if (view != null) {
                    view.showMessage(msg);
                }
            }
        }));
    }

    @Override
    public void resetPassword(Context context , String password, String newPassword) {
        ThreadUtils.requestSync(()->{
            // The customer id is looked up from AccountUtil inside the lambda, so it is read when
            // the task runs. That id identifies whose password changes; the caller passes only the
            // context.
            int customId = AccountUtil.getCustomerId(context);
            // Both the current and the new password are hashed the same way, presumably so the
            // server can compare the current one against its stored form.
            resetPwdModel.resetPassword(customId, EncryptUtil.encryptByMd5(password), EncryptUtil.encryptByMd5(newPassword), new UpdatableAdapter<JSONObject>(){
                @Override
                public void onUpdateDataList(List<JSONObject> dataList,int code,String msg) {
                    if (view != null) {
                        view.resetPasswordSuccess(msg);
                    }
                }

                @Override
                public void onUpdateError(int code, String msg) {
                    if (view != null) {
                        view.showMessage(msg);
                    }
                }
            });
        });
    }

    @Override
    public void getCode(String phone, String code) {
        // Unlike the login and register flows, this asks CodeModel for the forgot-password variant
        // of the code.
        ThreadUtils.requestSync(()->codeModel.getForgetPasswordCode(phone,new UpdatableAdapter<JSONObject>(){
            @Override
            public void onUpdateDataList(List<JSONObject> dataList,int code,String msg) {
                if (view != null) {
                    view.codeSuccess();
                }
            }

            @Override
            public void onUpdateError(int code, String msg) {
                if (view != null) {
                    view.showMessage(msg);
                }
            }
        }));
    }
}
