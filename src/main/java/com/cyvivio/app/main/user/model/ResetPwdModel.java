/*
 * Sends the two password requests: the forgotten-password one without a session, identified by
 * mobile and code, and the change one with the session header, identified by customer id. Both
 * report through JsonResultListener.
 */
package com.cyvivio.app.main.user.model;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.common.AccountUtil;
import com.velvono.common.IUpdatable;
import com.velvono.http.HttpContentParams2;
import com.velvono.http.HttpUtils;

import org.json.JSONObject;

/**
 * 忘记密码 (by verification code) and 修改密码 (by the old password). Passwords arrive as MD5.
 */
public class ResetPwdModel extends AbstractModel {

  static final String FORGET_PWD = "/user/forget_pwd";
  static final String MODIFY_PWD = "/user/modify_pwd";

  public void forgetPassword(String loginName, String verifyCode, String password, String orgCode,
      IUpdatable<JSONObject> listener) {
    HttpContentParams2 params = new HttpContentParams2();
    // loginName is sent as the mobile field.
    params.put("mobile", loginName);
    params.put("verificationCode", verifyCode);
    params.put("pwd", password);
    params.put("orgCode", orgCode);
    HttpUtils.post(APIConfig.getServerPath() + FORGET_PWD, params.toString(), new JsonResultListener(this, listener));
  }

  public void resetPassword(int customerId, String oldPwd, String newPwd, IUpdatable<JSONObject> listener) {
    // The session is read from AccountUtil at call time and goes only in the header; the body
    // carries the customer id.
    String sessionCode = AccountUtil.getSessionCode();
    HttpContentParams2 params = new HttpContentParams2();
    params.put("customerId", customerId);
    params.put("oldPwd", oldPwd);
    params.put("newPwd", newPwd);
    HttpUtils.post(APIConfig.getServerPath() + MODIFY_PWD, params.toString(), createHttpHeader(sessionCode),
        new JsonResultListener(this, listener));
  }
}
