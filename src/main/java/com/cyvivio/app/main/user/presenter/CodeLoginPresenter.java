/*
 * Requests a login verification code for a phone number through CodeModel and reports the outcome
 * to the view. On success it calls getCodeSuccess, and on failure it passes the server message to
 * getCodeFail.
 */
package com.cyvivio.app.main.user.presenter;

import com.cyvivio.app.main.user.contract.CodeLoginContract;
import com.cyvivio.app.main.user.model.CodeModel;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.ThreadUtils;

import java.util.List;

import org.json.JSONObject;

public class CodeLoginPresenter implements CodeLoginContract.Presenter {
    final CodeLoginContract.View view;
    private final CodeModel codeModel;

    public CodeLoginPresenter(CodeLoginContract.View view) {
        this.view = view;
        codeModel = new CodeModel();
    }

    @Override
    public void getCode(String phone, String code) {
        ThreadUtils.requestSync(()->codeModel.getLoginCode(phone,new UpdatableAdapter<JSONObject>(){
            @Override
            public void onUpdateDataList(List<JSONObject> dataList,int code,String msg) {
                // The view may be null, so every callback checks it first. The returned data list
                // and status code are ignored on success.
                if (view != null) {
                    view.getCodeSuccess();
                }
            }

            @Override
            public void onUpdateError(int code, String msg) {
                if (view != null) {
                    view.getCodeFail(msg);
                }
            }
        }));
    }
}
