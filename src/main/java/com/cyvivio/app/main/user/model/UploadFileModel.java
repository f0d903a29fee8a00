/*
 * Uploads a file for the logged-in user, with the session in the body and the header, and reports
 * through JsonResultListener.
 */
package com.cyvivio.app.main.user.model;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.common.AccountUtil;
import com.velvono.common.IUpdatable;
import com.velvono.http.HttpContentParams2;
import com.velvono.http.HttpUtils;

import org.json.JSONObject;

/**
 * 上传文件 (the avatar), as URL-safe Base64; the server keeps it as the user's picture.
 */
public class UploadFileModel extends AbstractModel {

  static final String UPLOAD_FILE = "/user/upload_file";

  public void uploadFile(int type, String base64, IUpdatable<JSONObject> listener) {
    // Read at call time; the Base64 text is sent as given, so encoding it is the caller's job.
    String sessionCode = AccountUtil.getSessionCode();
    HttpContentParams2 params = new HttpContentParams2();
    params.put("sessionCode", sessionCode);
    params.put("type", type);
    params.put("file", base64);
    HttpUtils.post(APIConfig.getServerPath() + UPLOAD_FILE, params.toString(), createHttpHeader(sessionCode),
        new JsonResultListener(this, listener));
  }
}
