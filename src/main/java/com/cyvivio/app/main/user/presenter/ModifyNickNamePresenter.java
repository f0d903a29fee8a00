/*
 * Sends a nickname change for a session through ModifyUserInfoModel and reports the result to the
 * view. The model is injected rather than created here, so callers control which instance is used.
 */
package com.cyvivio.app.main.user.presenter;

import com.cyvivio.app.main.user.contract.ModifyNickNameContract;
import com.cyvivio.app.main.user.model.ModifyUserInfoModel;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.ThreadUtils;

import java.util.List;

import org.json.JSONObject;

public class ModifyNickNamePresenter implements ModifyNickNameContract.Presenter {
    ModifyNickNameContract.View view;
    ModifyUserInfoModel modifyUserInfoModel;

    /**
     * Neither argument is checked here; modNickName tolerates a null model and the callbacks
     * tolerate a null view.
     */
    public ModifyNickNamePresenter(ModifyNickNameContract.View view,ModifyUserInfoModel modifyUserInfoModel){
        this.modifyUserInfoModel = modifyUserInfoModel;
        this.view = view;
    }


    @Override
    public void modNickName(String sessionCode, String nickName) {
        // With no model the request is dropped silently: the view gets neither a success nor an
        // error callback.
        if(modifyUserInfoModel == null ){
            return;
        }
        ThreadUtils.requestSync(()->{
            modifyUserInfoModel.modifyNickName(sessionCode, nickName, new UpdatableAdapter<JSONObject>(){
                @Override
                public void onUpdateDataList(List<JSONObject> dataList,int code,String msg) {
                    if(view != null){
                         view.modSuccess();
                    }
                }

                @Override
                public void onUpdateError(int code, String msg) {
                    if(view != null){
                        view.showMessage(msg);
                    }
                }
            });

        });
    }
}
