/*
 * Holds the shared session handling for the user models. Subclasses pass a failed request's error
 * code and message to handleForceOffline before telling their own listener, and build request
 * headers from the session code with createHttpHeader.
 */
package com.cyvivio.app.main.user.model;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivio.R;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.app.main.user.activity.DialogActivity;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.velvono.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractModel {

  public static final int INVALID_SESSION_CODE = 401;
  public static final int OFFLINE_CODE = 1031;

  /**
   * Only non-guest accounts and codes 1031 or 401 are handled. In the foreground, an empty message
   * is replaced with the offline or invalid-session string, and the dialog and statistic fire only
   * while a session code is stored. Exceptions are printed and swallowed, so the caller's error
   * callback still runs.
   */
  public final void handleForceOffline(Context context, int errorCode, String message) {
    try {
      if (AccountUtil.isGuest(context)) {
        LogUtils.DEBUG.logd("当前是游客状态，不处理踢线 [" + errorCode + ", " + message + "]");
        return;
      }

      boolean isOffline = OFFLINE_CODE == errorCode;
      boolean isInvalidSession = INVALID_SESSION_CODE == errorCode;
      if (!isOffline && !isInvalidSession) {
        return;
      }

      if (AppUtil.isAppOnForeground(context)) {
        if (TextUtils.isEmpty(message)) {
          message = context.getResources().getString(
              isOffline ? R.string.offline_msg : R.string.invalid_session
          );
        }

        if (AppUtil.isAppOnForeground(context) && !TextUtils.isEmpty(AccountUtil.getSessionCode())) {
          DialogActivity.start(context, message);
          StatisticsPresenter.statisticsMessage(context, message);
        }
      }

      if (isOffline || isInvalidSession) {
        LogUtils.DEBUG.e((isOffline ? "踢线：" : "sessionCode失效：") + errorCode
            + ", " + message + ", Foreground " + AppUtil.isAppOnForeground(context));

      }
    } catch (Exception exp) {
      exp.printStackTrace();
    }
  }


  /**
   * An empty or null session code gives an empty map, so the Accept header is left out as well.
   */
  protected Map<String, String> createHttpHeader(String sessionCode) {
    Map<String, String> headers = new HashMap<>();
    if (!TextUtils.isEmpty(sessionCode)) {
      headers.put("sessionCode", sessionCode);
      headers.put("Accept", "application/json; charset=utf-8");
    }
    return headers;
  }

}
