/*
 * Runs the registration screen's two requests: fetching a registration code through CodeModel and
 * creating the account through UserPresenter.requestRegister. Failures from both go to the same
 * view method, showMessage, tagged with 0 for the code request and 1 for registration so the view
 * can tell them apart.
 */
package com.cyvivio.app.main.user.presenter;

import com.cyvivio.app.main.user.contract.RegisterContract;
import com.cyvivio.app.main.user.model.CodeModel;
import com.cyvivio.app.main.user.model.UserPresenter;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.EncryptUtil;
import com.velvono.util.ThreadUtils;

import java.util.List;

import org.json.JSONObject;

public class RegisterPresenter implements RegisterContract.Presenter {
    final RegisterContract.View view;
    private final CodeModel codeModel;

    public RegisterPresenter(RegisterContract.View view) {
        this.view = view;
        codeModel = new CodeModel();
    }

    @Override
    public void getCode(String phone, String code, String enterpriseCode) {
        ThreadUtils.requestSync(()->codeModel.getRegisterCode(phone,new UpdatableAdapter<JSONObject>(){
            @Override
            public void onUpdateDataList(List<JSONObject> dataList,int code,String msg) {
                if (view != null) {
                    view.getCodeSuccess();
                }
            }

            @Override
            public void onUpdateError(int code, String msg) {
                if (view != null) {
                    // Tag 0 marks a verification-code failure; registration failures below use 1.
                    view.showMessage(0, msg);
                }
            }
        }));
    }

    @Override
    public void register(final String phone, final String password, String verifyCode, String introducerPhone
            , String showName) {
        // The password is MD5-hashed before it is passed on. The remaining arguments are passed by
        // position into requestRegister, which adds the organisation code and channel type itself.
        new UserPresenter().requestRegister(phone, EncryptUtil.encryptByMd5(password), verifyCode, introducerPhone
                ,showName , new UpdatableAdapter<JSONObject>() {
                    @Override
                    public void onUpdateDataList(List<JSONObject> dataList,int code,String msg) {
                        if(view != null){
                            // The view receives the plain password captured by the final
                            // parameter, not the hashed value that was sent.
                            view.registerSuccess(phone , password);
                        }
                    }

                    @Override
                    public void onUpdateError(int code, String msg) {
                        if(view != null){
                            // Tag 1 marks a registration failure, separating it from code-request
                            // failures.
                            view.showMessage(1 , msg);
                        }
                    }
                });

    }
}
