/*
 * Sends the login-related requests of the auth server: each login variant only fills its own
 * parameters and calls login, which posts without a session header and turns the reply into a
 * UserInfoBean. Logout and subscription info send the session code both in the body and in the
 * header from createHttpHeader. Login and subscription-info errors go through handleForceOffline
 * before the callback; logout errors go straight to the callback.
 */
package com.cyvivio.app.main.user.model;

import android.content.Context;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.user.bean.SubscribeInfo;
import com.cyvivio.app.main.user.bean.UserInfoBean;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.google.gson.Gson;
import com.velvono.common.CallbackAdapter;
import com.velvono.http.HttpContentParams2;
import com.velvono.http.HttpUtils;
import com.velvono.http.JSONObjectVolleyResponseAdapter;
import com.velvono.http.VolleyResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Login, logout and the subscription info of the auth server, for the start-up screen.
 * Each login hands on one UserInfoBean that carries the session code of the reply.
 */
public class LoginModel extends AbstractModel {

  /**
   * Paths are relative; each request prefixes APIConfig.getServerPath().
   */
  static final String LOGIN = "/user/login";
  static final String WECHAT_LOGIN = "/user/wechat_login";
  static final String LOGOUT = "/user/logout";
  static final String SUBSCRIBE_INFO = "/user/subscribe_info";

  /** loginType of the login request: 1 password, 2 verification code, 3 without password */
  static final int TYPE_PASSWORD = 1;
  static final int TYPE_CODE = 2;
  static final int TYPE_WITHOUT_PASSWORD = 3;

  public void pwdLogin(Context context, String account, String pwd, CallbackAdapter<UserInfoBean> callback) {
    // Org code and channel type come from APIConfig and the device from AppUtil.getUUID, so
    // callers pass only the credentials.
    pwdLogin(context, account, pwd, APIConfig.getOrgCode(), APIConfig.getChannelType(),
        AppUtil.getUUID(context), callback);
  }

  public void pwdLogin(Context context, String account, String pwd, String orgCode, String channelType,
      String device, CallbackAdapter<UserInfoBean> callback) {
    HttpContentParams2 params = new HttpContentParams2();
    params.put("account", account);
    params.put("password", pwd);
    params.put("device", device);
    params.put("orgCode", orgCode);
    params.put("channelType", channelType);
    params.put("loginType", TYPE_PASSWORD);
    // Password login sends an empty verificationCode rather than leaving the field out.
    params.put("verificationCode", "");
    login(context, LOGIN, params, callback);
  }

  public void codeLogin(Context context, String mobile, String vCode, String openId, String nickName,
      String pic, CallbackAdapter<UserInfoBean> callback) {
    codeLogin(context, mobile, vCode, AppUtil.getUUID(context), openId, nickName, pic, callback);
  }

  /**
   * 验证码登录; a WeChat openId, nick name and picture, when given, bind that account to the mobile.
   */
  public void codeLogin(Context context, String mobile, String vCode, String device, String openId,
      String nickName, String pic, CallbackAdapter<UserInfoBean> callback) {
    HttpContentParams2 params = new HttpContentParams2();
    params.put("account", mobile);
    params.put("password", "");
    params.put("device", device);
    // Unlike pwdLogin, no channelType is sent, and the org code always comes from APIConfig.
    params.put("orgCode", APIConfig.getOrgCode());
    params.put("loginType", TYPE_CODE);
    params.put("verificationCode", vCode);
    params.put("openId", openId);
    params.put("nickName", nickName);
    params.put("pic", pic);
    login(context, LOGIN, params, callback);
  }

  /**
   * 一键登录: the token of the carrier's number check stands in for the password.
   */
  public void mobileOneKeyLogin(Context context, String account, String password, String orgCode,
      String channelType, int loginType, String token, CallbackAdapter<UserInfoBean> callback) {
    HttpContentParams2 params = new HttpContentParams2();
    params.put("account", account);
    params.put("password", password);
    params.put("device", AppUtil.getUUID(context));
    params.put("orgCode", orgCode);
    params.put("channelType", channelType);
    // loginType is the caller's, not one of the TYPE_ constants, and the token goes as accessCode.
    params.put("loginType", loginType);
    params.put("accessCode", token);
    login(context, LOGIN, params, callback);
  }

  public void wxLogin(Context context, String openId, CallbackAdapter<UserInfoBean> callback) {
    HttpContentParams2 params = new HttpContentParams2();
    params.put("openId", openId);
    params.put("device", AppUtil.getUUID(context));
    params.put("orgCode", APIConfig.getOrgCode());
    // WeChat login has its own path and sends no loginType; the reply still goes through the same
    // parsing in login.
    login(context, WECHAT_LOGIN, params, callback);
  }

  public void loginWithoutPassword(Context context, String account, CallbackAdapter<UserInfoBean> callback) {
    HttpContentParams2 params = new HttpContentParams2();
    params.put("account", account);
    params.put("device", AppUtil.getUUID(context));
    params.put("orgCode", APIConfig.getOrgCode());
    // Only account, device and org code identify the user; no password or code is sent.
    params.put("loginType", TYPE_WITHOUT_PASSWORD);
    login(context, LOGIN, params, callback);
  }

  /**
   * The callback is used without a null check, so it must not be null.
   */
  public void logout(String sessionCode, CallbackAdapter<JSONObject> callback) {
    HttpContentParams2 params = new HttpContentParams2();
    params.put("sessionCode", sessionCode);
    Map<String, String> headers = createHttpHeader(sessionCode);
    HttpUtils.post(APIConfig.getServerPath() + LOGOUT, params.toString(), headers, new VolleyResponseListener() {
      @Override
      public void onSuccessCode(JSONObject response) {
        // The logout reply is handed on as one item, an empty object if the body was null.
        List<JSONObject> list = callback.createList(1);
        list.add(response != null ? response : new JSONObject());
        callback.callback(list, getCode(), getMessage());
      }

      @Override
      public void onErrorCode(int errorCode, String message) {
        // A logout error gives an empty list and skips handleForceOffline.
        callback.callback(new ArrayList<>(0), errorCode, message);
      }
    });
  }

  public void requestUserSubscribeInfo(String sessionCode, CallbackAdapter<SubscribeInfo> callback) {
    HttpContentParams2 params = new HttpContentParams2();
    params.put("sessionCode", sessionCode);
    HttpUtils.post(APIConfig.getServerPath() + SUBSCRIBE_INFO, params.toString(), createHttpHeader(sessionCode),
        new JSONObjectVolleyResponseAdapter<SubscribeInfo>(callback, SubscribeInfo.class) {
          @Override
          public void onErrorCode(int errorCode, String message) {
            // 处理踢线
            handleForceOffline(BUtils.getApp(), errorCode, message);
            // After the kick-out handling, the adapter reports the error to the callback.
            super.onErrorCode(errorCode, message);
          }
        });
  }

  /**
   * Posts a login request; the reply's result is either {sessionCode, customerInfo} or the user
   * info itself.
   */
  private void login(Context context, String path, HttpContentParams2 params,
      CallbackAdapter<UserInfoBean> callback) {
    HttpUtils.post(APIConfig.getServerPath() + path, params.toString(), new VolleyResponseListener() {
      @Override
      public void onSuccessCode(JSONObject response) {
        List<UserInfoBean> list = callback.createList(1);
        // A null response still calls back, with an empty list and the success code.
        if (response != null) {
          JSONObject info = response.optJSONObject("customerInfo");
          // Example: a reply {"sessionCode":"s1","customerInfo":{...}} is parsed from
          // customerInfo; a reply without customerInfo is parsed as the user info itself.
          UserInfoBean bean = new Gson().fromJson((info != null ? info : response).toString(), UserInfoBean.class);
          String sessionCode = response.optString("sessionCode");
          // optString gives "" for a missing key, so the session code is copied only when present
          // and only in the nested form; for a flat reply Gson has already mapped any sessionCode
          // field.
          if (info != null && !sessionCode.isEmpty()) {
            bean.setSessionCode(sessionCode);
          }
          list.add(bean);
        }
        callback.callback(list, getCode(), getMessage());
      }

      @Override
      public void onErrorCode(int errorCode, String message) {
        // Kick-out is handled with the caller's context, then an empty list is passed on.
        handleForceOffline(context, errorCode, message);
        callback.callback(new ArrayList<>(0), errorCode, message);
      }
    });
  }
}
