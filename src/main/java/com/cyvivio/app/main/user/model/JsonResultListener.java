/*
 * Adapts an HTTP reply to IUpdatable<JSONObject> for the user models: success hands on the
 * response as one list item with the reply's code and message, while failure first lets the owning
 * model handle a forced logout, then reports the error.
 */
package com.cyvivio.app.main.user.model;

import com.cyvivio.common.BUtils;
import com.velvono.common.IUpdatable;
import com.velvono.http.VolleyResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Hands the result of a reply on as a one-item list, as CodeModel does, and handles a kick-out on
 * error before reporting it.
 */
class JsonResultListener extends VolleyResponseListener {

  private final AbstractModel model;
  private final IUpdatable<JSONObject> listener;

  JsonResultListener(AbstractModel model, IUpdatable<JSONObject> listener) {
    this.model = model;
    this.listener = listener;
  }

  @Override
  public void onSuccessCode(JSONObject response) {
    if (listener != null) {
      List<JSONObject> list = new ArrayList<>(1);
      // A null response becomes an empty object, so the list always holds one non-null item.
      list.add(response != null ? response : new JSONObject());
      listener.onUpdateDataList(list, getCode(), getMessage());
    }
  }

  /**
   * handleForceOffline runs first, with the application context and even when listener is null,
   * which queryUserInfo relies on.
   */
  @Override
  public void onErrorCode(int errorCode, String message) {
    // 处理踢线
    model.handleForceOffline(BUtils.getApp(), errorCode, message);
    if (listener != null) {
      listener.onUpdateError(errorCode, message);
    }
  }
}
