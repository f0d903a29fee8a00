/*
 * Sends the profile requests of the logged-in user, each with the session code in the body and in
 * the header from createHttpHeader. The change requests report through JsonResultListener, which
 * also handles a forced logout; queryUserInfo subclasses it to parse customerInfo into a
 * UserInfoBean.
 */
package com.cyvivio.app.main.user.model;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.user.bean.UserInfoBean;
import com.cyvivio.common.AccountUtil;
import com.google.gson.Gson;
import com.velvono.common.CallbackAdapter;
import com.velvono.common.IUpdatable;
import com.velvono.http.HttpContentParams2;
import com.velvono.http.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 修改个人资料: nick name and avatar, and the query of the user info after a change.
 */
public class ModifyUserInfoModel extends AbstractModel {

  static final String MODIFY_INFO = "/user/modify_info";
  static final String QUERY_INFO = "/user/query_info";

  /**
   * The caller supplies the session code here, while modifyIconUrl reads it from AccountUtil.
   */
  public void modifyNickName(String sessionCode, String nickName, IUpdatable<JSONObject> listener) {
    HttpContentParams2 params = new HttpContentParams2();
    params.put("sessionCode", sessionCode);
    params.put("nickName", nickName);
    HttpUtils.post(APIConfig.getServerPath() + MODIFY_INFO, params.toString(), createHttpHeader(sessionCode),
        new JsonResultListener(this, listener));
  }

  /**
   * @param type the kind of picture, as given to the upload
   */
  public void modifyIconUrl(int type, String url, IUpdatable<JSONObject> listener) {
    // Read at call time, so the request uses whatever session is current when the method is
    // called.
    String sessionCode = AccountUtil.getSessionCode();
    HttpContentParams2 params = new HttpContentParams2();
    params.put("sessionCode", sessionCode);
    params.put("type", type);
    params.put("pic", url);
    HttpUtils.post(APIConfig.getServerPath() + MODIFY_INFO, params.toString(), createHttpHeader(sessionCode),
        new JsonResultListener(this, listener));
  }

  /**
   * The reply is {sessionCode, customerInfo}; the customer info is handed on.
   */
  public void queryUserInfo(String sessionCode, CallbackAdapter<UserInfoBean> callback) {
    HttpContentParams2 params = new HttpContentParams2();
    params.put("sessionCode", sessionCode);
    // No listener is given because success is overridden; the base error handling then only runs
    // the kick-out step.
    HttpUtils.post(APIConfig.getServerPath() + QUERY_INFO, params.toString(), createHttpHeader(sessionCode),
        new JsonResultListener(this, null) {
          @Override
          public void onSuccessCode(JSONObject response) {
            List<UserInfoBean> list = callback.createList(1);
            JSONObject info = response == null ? null : response.optJSONObject("customerInfo");
            // A null response, or one without customerInfo, gives an empty list, still with the
            // reply's code.
            if (info != null) {
              list.add(new Gson().fromJson(info.toString(), UserInfoBean.class));
            }
            callback.callback(list, getCode(), getMessage());
          }

          @Override
          public void onErrorCode(int errorCode, String message) {
            // super runs the kick-out handling before the callback gets an empty list.
            super.onErrorCode(errorCode, message);
            callback.callback(new ArrayList<>(0), errorCode, message);
          }
        });
  }
}
