/*
 * Handles avatar changes for the user-info screen. uploadFile sends a picture and then re-queries
 * the user's profile to learn the stored picture URL, while modHeadUrl sets the icon from a URL
 * directly. Both models are created once per presenter. The upload's success callback chains into
 * modifyUserInfoModel, so the query starts only after the upload succeeds.
 */
package com.cyvivio.app.main.user.presenter;

import android.text.TextUtils;

import com.cyvivio.app.main.user.bean.UserInfoBean;
import com.cyvivio.app.main.user.contract.UserInfoContract;
import com.cyvivio.app.main.user.model.ModifyUserInfoModel;
import com.cyvivio.app.main.user.model.UploadFileModel;
import com.cyvivio.common.AccountUtil;
import com.velvono.common.CallbackAdapter;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.EncryptUtil;
import com.velvono.util.ThreadUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class UserInfoPresenter implements UserInfoContract.Presenter {
    final UserInfoContract.View view;
    private final UploadFileModel uploadFileModel;
    final ModifyUserInfoModel modifyUserInfoModel;

    public UserInfoPresenter(UserInfoContract.View view) {
        this.view = view;
        uploadFileModel = new UploadFileModel();
        modifyUserInfoModel = new ModifyUserInfoModel();
    }

    @Override
    public void uploadFile(int type, File file) {
        // The file is Base64-encoded on the calling thread before the task is handed off, so only
        // the encoded string is captured by the lambda.
        String base64String = EncryptUtil.getFileBase64StringByUrlSafe(file);
        ThreadUtils.requestSync(() -> {
            uploadFileModel.uploadFile(type, base64String, new UpdatableAdapter<JSONObject>() {
                // Success of the upload itself is not shown to the view; only the result of the
                // follow-up profile query is.
                @Override
                public void onUpdateDataList(List<JSONObject> dataList, int code, String msg) {
                    //直接取查询用户信息，查用户头像
                    modifyUserInfoModel.queryUserInfo(AccountUtil.getSessionCode(), new CallbackAdapter<UserInfoBean>(){
                        // The query uses the session code current at callback time from
                        // AccountUtil.
                        @Override
                        public void callback(List<UserInfoBean> data,int code,String msg) {
                            if (view != null) {
                                // Example: an empty list or any nonzero code leads to
                                // uploadSuccess(null). So the view must accept a null picture even
                                // when the upload succeeded.
                                if (data.size() > 0 && code==0) {
                                    view.uploadSuccess(data.get(0).getPic());
                                } else {
                                    view.uploadSuccess(null);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onUpdateError(int code, String msg) {
                    // An upload error is reported directly, and the profile query is skipped.
                    if (view != null) {
                        view.showMessage(msg);
                    }
                }
            });
        });
    }

    @Override
    public void modHeadUrl(int type, String url) {
        // A null or empty URL returns at once without any view callback.
        if(TextUtils.isEmpty(url)){
            return;
        }
        ThreadUtils.requestSync(() -> {
            modifyUserInfoModel.modifyIconUrl(type, url, new UpdatableAdapter<JSONObject>() {
                @Override
                public void onUpdateDataList(List<JSONObject> dataList, int code, String msg) {
                    if (view != null) {
                        // Success carries no data; the view only learns that the change was
                        // accepted.
                        view.modSuccess();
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

}
