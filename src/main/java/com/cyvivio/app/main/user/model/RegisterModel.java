/*
 * Posts a registration and reports through JsonResultListener. It sends no session header, since
 * no user is logged in yet. All parameters are sent as given, with no checks.
 */
package com.cyvivio.app.main.user.model;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.velvono.common.IUpdatable;
import com.velvono.http.HttpContentParams2;
import com.velvono.http.HttpUtils;

import org.json.JSONObject;

/**
 * 手机号注册 (the older register screen).
 */
public class RegisterModel extends AbstractModel {

  static final String REGISTER = "/user/register";

  /**
   * @param referee 推荐人手机号, sent as the invitation code
   */
  public void register(String loginName, String password, String verifyCode, String orgCode,
      String channelType, String phoneUsername, String referee, IUpdatable<JSONObject> listener) {
    HttpContentParams2 params = new HttpContentParams2();
    params.put("loginName", loginName);
    // The mobile comes from phoneUsername, separate from loginName.
    params.put("mobile", phoneUsername);
    params.put("password", password);
    params.put("verificationCode", verifyCode);
    // The referee's mobile goes in as invitationCode, unchanged.
    params.put("invitationCode", referee);
    params.put("orgCode", orgCode);
    params.put("channelType", channelType);
    // With no Context parameter, the device id is taken through the application.
    params.put("device", AppUtil.getUUID(BUtils.getApp()));
    HttpUtils.post(APIConfig.getServerPath() + REGISTER, params.toString(), new JsonResultListener(this, listener));
  }
}
