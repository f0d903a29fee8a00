/*
 * Sends HTTP requests through one shared OkHttp client, in two families. The encrypted post
 * overloads first make sure an AES key and a token are cached for the public key, fetching them
 * from privateKeyUrl when needed. They then AES-encrypt the body and decrypt replies the server
 * marks with content-encrypt. The plain helpers build requests that are not encrypted and pass the
 * parsed JSON to the listener. Only the encrypted path adds the shared headerMap.
 */
package com.velvono.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.velvono.util.EncryptUtil;
import com.velvono.util.FileUtils;
import com.velvono.util.JsonUtil;
import com.velvono.util.LogUtils;
import com.velvono.util.PreferencesUtils;
import com.velvono.util.ThreadUtils;

import hk.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EncryptHttpUtils {

  private static final String SHARE_KEY = "share_key";

  private static final String TOKEN_KEY = "token";

  private static final String KEY_KEY = "key";

  /**
   * Every call goes through LoggingInterceptor. With retryOnConnectionFailure(false), a dropped
   * connection reaches onFailure instead of being retried.
   */
  private static final OkHttpClient client =
      new OkHttpClient.Builder().addInterceptor(new LoggingInterceptor()).retryOnConnectionFailure(false).build();

  /**
   * Static header store kept for the whole process. addHeaders adds it to every encrypted request,
   * and postEncryption writes the current token into it. The plain helpers never read it.
   */
  private static Map<String, String> headerMap=new HashMap<>();

  /**
   * Sets Accept-Language for all later encrypted requests. It has no effect on the plain helpers.
   */
  public static void setLanguage(String language) {
    headerMap.put("Accept-Language", language);
  }
  public static void setSessionCode(String sessionCode) {
    headerMap.put("sessionCode", sessionCode);
  }

  /**
   * Form-encoded variant. Once the body is encrypted, postEncryption swaps this content type for
   * application/text.
   */
  public static void post(final String url, final String privateKeyUrl, final String param, final String publicKey,final ResponseListener listener) {
    post(url, privateKeyUrl, param, publicKey, "application/x-www-form-urlencoded; charset=utf-8",listener);
  }

  public static void post(final String url, final String privateKeyUrl,final JSONObject param, final String publicKey,final ResponseListener listener) {
    // A null JSONObject is sent as an empty string, with the application/json content type.
    String jsonObj = param == null ? "" : param.toString();
    postEncryptionInitKey(url, privateKeyUrl, jsonObj, publicKey, "application/json; charset=utf-8", null, listener);
  }

  public static void post(final String url, final String privateKeyUrl, final String param, final String publicKey, final String contentType,final ResponseListener listener) {
    postEncryptionInitKey(url, privateKeyUrl, param, publicKey, contentType, null, listener);
  }

  /**
   * These per-call headers are added after headerMap, so a key of the same name here replaces the
   * shared value for this request.
   */
  public static void post(final String url, final String privateKeyUrl, final String param, final String publicKey, final String contentType, final Map<String,String> header, final ResponseListener listener) {
    postEncryptionInitKey(url, privateKeyUrl, param, publicKey, contentType, header, listener);
  }

  /**
   * The key and the token must both be cached for publicKey. If either is missing, a handshake
   * runs first and the real request is sent from its success callback. A handshake failure reaches
   * the listener as an error tagged with privateKeyUrl.
   */
  private static void postEncryptionInitKey(final String url, final String privateKeyUrl, final String param, final String publicKey, final String contentType, final Map<String, String> header, final ResponseListener listener) {
    String key = keyMap.get(publicKey);
    String token = tokenMap.get(publicKey);
    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(token)) {
      initKey(privateKeyUrl, param, publicKey, new SimpleCallback() {
        @Override
        public void success(String key, String token) {
          postEncryption(url, privateKeyUrl, param, publicKey, contentType, header, listener);
        }

        @Override
        public void failed(String requestParams, int errorCode, String errorMsg) {
          new ResponseListenerAdapter(listener).error(privateKeyUrl, new VolleyError("code:" + errorCode + ", msg:" + errorMsg), requestParams);
        }
      });
    } else {
      postEncryption(url, privateKeyUrl, param, publicKey, contentType, header,listener);
    }
  }

  /**
   * Encrypts only when both the key and the token are present. Otherwise param goes out unchanged
   * with the caller's content type. The cached key is split at character 16 into the two AES
   * arguments, so a 32-character key gives two 16-character halves.
   */
  private static void postEncryption(final String url, final String privateKeyUrl, final String param, final String publicKey, final String contentType, final Map<String, String> header, final ResponseListener listener) {
    String edParam=param;
    String newContentType=contentType;
    String key = keyMap.get(publicKey);
    String token = tokenMap.get(publicKey);
    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(key)) {
      if("application/x-www-form-urlencoded; charset=utf-8".equals(contentType)){
        newContentType="application/text";
      }
      // The token goes into the shared headerMap, so later encrypted requests carry it too,
      // including ones for other public keys, until it is overwritten.
      headerMap.put("token",token);
      edParam = EncryptUtil.encryptByAes(param, key.substring(0, 16), key.substring(16));
    }
    // Both the encrypted body and the original param go to postImpl. The original is kept so that
    // it can be resent after a key renewal.
    postImpl(url, privateKeyUrl, edParam, param, publicKey, newContentType, header, listener);
  }

  /**
   * Reads the value from preferences and turns empty into null. It is separate from the in-memory
   * keyMap used by the request path.
   */
  public static String getKey(Context ctx) {
    String key = PreferencesUtils.getString(ctx, SHARE_KEY, KEY_KEY);
    return TextUtils.isEmpty(key) ? null : key;
  }

  public static String getToken(Context ctx) {
    String token = PreferencesUtils.getString(ctx, SHARE_KEY, TOKEN_KEY);
    return TextUtils.isEmpty(token) ? null : token;
  }

  /**
   * Cache of the session key for each public key. It is filled only after a successful handshake,
   * set to null when the server rejects the key, and lost when the process ends.
   */
  private static Map<String, String> keyMap = new HashMap<>(2);

  /**
   * Token for each public key, stored and cleared together with keyMap.
   */
  private static Map<String, String> tokenMap = new HashMap<>(2);

  /**
   * Runs the handshake. An MD5 of a random string becomes the session key, which is RSA-encrypted
   * with publicKey, URL-safe Base64-encoded as paramKey, and posted form-encoded to url. An empty
   * publicKey throws before any request is sent.
   */
  private static void initKey(final String url, final String srcParams,final String publicKey,final SimpleCallback callback) {
    final String key = EncryptUtil.encryptByMd5(EncryptUtil.getRandomString());
    if(TextUtils.isEmpty(publicKey)) throw new NullPointerException("公钥未初始化");
    String encryptByStr="";
    try {
       encryptByStr = Base64.encodeToString(EncryptUtil.encryptByRSA(key.getBytes(), publicKey), Base64.URL_SAFE);
    } catch (Exception e) {

    }
    HttpContentParams2 param=new HttpContentParams2();
    param.put("paramKey", encryptByStr);
    // The handshake request goes through postImpl as plain form text, and it also carries the
    // headerMap headers.
    postImpl(url, url, param.build(), srcParams , publicKey, "application/x-www-form-urlencoded; charset=utf-8", null, new VolleyCompleteListener() {
      @Override
      public void onSuccessCode(JSONObject response) {
        int code = response.optInt("code");
        String message = response.optString("msg");

        // Only a reply code of 0 here caches the key and the token, using the result string as the
        // token, and reaches callback.success.
        if (code == 0) {
          String token = response.optString("result",null);
          keyMap.put(publicKey, key);
          tokenMap.put(publicKey, token);
          if (callback != null) callback.success(key, token);
        }
      }

      @Override
      public void onErrorCode(int code, String msg) {
        // failed receives the handshake body, not the caller's params, as the request parameters.
        if (callback != null) callback.failed(param.build(), code, msg);
      }
    });
  }
  /**
   * Sends param as the body and keeps params, the unencrypted original, only for resending after a
   * key renewal. The OkHttp callbacks below run on OkHttp's own worker thread, not the caller's.
   */
  private static void postImpl(final String url,final String privateKeyUrl, final String param,final String params,  final String publicKey, final String contentType, final Map<String, String> header, final ResponseListener listener) {
    MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse(contentType);

    RequestBody body = RequestBody.create(MEDIA_TYPE_MARKDOWN, param);
    final Request.Builder requestBuilder = new Request.Builder().url(url).post(body);
    addHeaders(requestBuilder);
    // Runs after addHeaders, so a per-call header with the same name wins, because
    // Request.Builder.header replaces earlier values.
    if(header!=null) addTempHeaders(requestBuilder,header);
    Request request = requestBuilder.build();
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // Transport failures report the body that was sent, which may be the encrypted text.
        new ResponseListenerAdapter(listener).error(url, new VolleyError(e), param);
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        ResponseListenerAdapter listenerAdapter=new ResponseListenerAdapter(listener);
        try {
          ResponseBody body = response.body();
          if(body == null) {
            listenerAdapter.error(url, new VolleyError("response body is null"), param);
            return;
          }
          // string() reads the whole body once, and it cannot be read again.
          String result = body.string();
          String contentEncrypt = response.header("content-encrypt");
          // Decrypts only when the header reads "true" in any letter case. A missing header parses
          // as false, and the text is used as it is.
          if (Boolean.parseBoolean(contentEncrypt)) {
            String key = keyMap.get(publicKey);
            if (key == null) {
              listenerAdapter.error(url, new VolleyError("key is null"), param);
              return;
            }
            result = EncryptUtil.decryptByAes(result, key.substring(0, 16), key.substring(16));
          }
          JSONObject jsonObject;
          if (!TextUtils.isEmpty(result)) {
            // A top-level JSON array is put under the key "data" through HttpContentParams, so the
            // listener gets an object. An empty body becomes an empty object.
            if (result.startsWith("[") && result.endsWith("]")) {
              HttpContentParams jsonArr = new HttpContentParams();
              jsonArr.put("data", new JSONArray(result));
              jsonObject = jsonArr.get();
            } else {
              jsonObject = new JSONObject(result);
            }
          } else {
            jsonObject = new JSONObject();
          }

          // optInt gives 0 when code is absent, so such replies go straight to the listener.
          int code = jsonObject.optInt("code");
          // key or token rejected by the server: fetch a new one and resend
          if (code == 9902 || code == 9901) {
            // Clearing both entries makes the next encrypted post for this public key run a fresh
            // handshake.
            keyMap.put(publicKey, null);
            tokenMap.put(publicKey, null);
            initKey(privateKeyUrl, params,publicKey, new SimpleCallback() {
              @Override
              public void success(String key, String token) {
                // The resend goes through the public post overload with the original unencrypted
                // params, so it is encrypted again with the new key.
                post(url, privateKeyUrl, params, publicKey, contentType, header, listener);
              }

              @Override
              public void failed(String requestParams, int errorCode, String errorMsg) {
                new ResponseListenerAdapter(listener).error(privateKeyUrl, new VolleyError("code:" + errorCode + ", msg:" + errorMsg), requestParams);
              }
            });
          } else {
            listenerAdapter.response(url,
                param, jsonObject);
          }
        } catch (JSONException e) {
          // Text that does not parse as JSON, including decrypted text, ends as an error carrying
          // the sent body.
          listenerAdapter.error(url, new VolleyError(e), param);
        }
      }
    });
  }

  /**
   * Null values are skipped. header() replaces any value already set under the same name.
   */
  private static void addTempHeaders(Request.Builder requestBuilder, Map<String ,String > headers) {
    Set<String> keys = headers.keySet();
    for(String key:keys){
      String value = headers.get(key);
      if(value != null) {
        requestBuilder.header(key,value);
      }
    }
  }

  /**
   * Adds the shared headerMap in the same way, skipping null values.
   */
  private static void addHeaders(Request.Builder requestBuilder) {
    Set<String> keys = headerMap.keySet();
    for(String key:keys){
      String value = headerMap.get(key);
      if(value != null) {
        requestBuilder.header(key,value);
      }
    }
  }

  /**
   * Result of the key handshake: success with the new key and token, or failed with the sent body
   * and the error.
   */
  public interface SimpleCallback {

    void success(String key, String token);

    void failed(String params, int errorCode, String errorMsg);
  }


  /**
   * Sends the file as the multipart part "file", with a filename taken from its path, followed by
   * any extra text fields. There is no encryption and no headerMap.
   */
  public static void uploadFile(final String url, final File file, final Map<String,String> header,
                                final List<Pair<String, String>> params, final ResponseListener listener) {

    doSync(new Runnable() {
      @Override
      public void run() {
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        Headers headers = Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"" + FileUtils.getFileName(file.getPath()) + "\"");
        MultipartBody.Builder builder = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addPart(headers, body);

        if (params != null && params.size() > 0) {
          for (Pair<String, String> pair : params) {
            builder.addFormDataPart(pair.first, pair.second);
          }
        }


        MultipartBody body1 = builder.build();
        Request.Builder builder1 = new Request.Builder().url(url).post(body1);
        Request request = build(builder1,header);
        client.newCall(request).enqueue(getCallback("uploadFile",listener));
      }
    });
  }

  /**
   * Sends a multipart form made only of the given text fields, without encryption.
   */
  public static void formData(final String url,final Map<String,String> header, final List<Pair<String, String>> params, final ResponseListener listener) {

    doSync(new Runnable() {
      @Override
      public void run() {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        //设置类型
        builder.setType(MultipartBody.FORM);
        if (params != null && !params.isEmpty()) {
          for (Pair<String, String> pair : params) {
            builder.addFormDataPart(pair.first, pair.second);
          }
        }
        MultipartBody body = builder.build();

        Request.Builder builder1 = new Request.Builder().url(url).post(body);
        Request request = build(builder1, header);

        client.newCall(request).enqueue(getCallback("formData",listener));
      }
    });
  }

  /**
   * Collects the pairs into HttpContentParams2 and sends the text from its get() as the form body.
   */
  public static void formUrlEncoded(final String url,final Map<String,String> header, final List<Pair<String, String>> params, final ResponseListener listener) {
    HttpContentParams2 http = new HttpContentParams2();
    if (params != null && !params.isEmpty()) {
      for (Pair<String, String> pair : params) {
        http.put(pair.first, pair.second);
      }
    }
    formUrlEncoded(url, header, http.get(), listener);
  }

  public static void formUrlEncoded(final String url, final Map<String,String> header, final String params, final ResponseListener listener){
    doSync(new Runnable() {
      @Override
      public void run() {
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), params);
        Request.Builder requestBuilder = new Request.Builder().url(url).post(body);
        // Content-Type is also added as an explicit header, besides the body's media type.
        requestBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        Request request = build(requestBuilder,header);

        client.newCall(request).enqueue(getCallback("formUrlEncoded", listener));
      }
    });
  }
  /**
   * Converts bean with JsonUtil.beanToJson and sends it as the JSON body.
   */
  public static <K> void post(final String url,final Map<String,String> header,K bean,final ResponseListener listener){
    post(url,header,JsonUtil.beanToJson(bean),listener);
  }

  public static void post(final String url,final Map<String,String> header,final String jsonString,final ResponseListener listener) {
    doSync(new Runnable() {
      @Override
      public void run() {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        Request.Builder requestBuilder = new Request.Builder().url(url).post(body);
        requestBuilder.addHeader("Content-Type", "application/json; charset=utf-8");
        Request request = build(requestBuilder,header);

        client.newCall(request).enqueue(getCallback("post", listener));
      }
    });
  }
  /**
   * Plain GET that carries only the given headers, or Connection: close when none are given.
   */
  public static void get(final String url, final Map<String,String> header, final ResponseListener listener) {
    doSync(new Runnable() {
      @Override
      public void run() {
        Request request = build(new Request.Builder().url(url).get(),header);

        client.newCall(request).enqueue(getCallback("get", listener));
      }
    });
  }

  /**
   * Both outcomes run through doSync before the listener is called, and nothing is called when
   * listener is null. A reply that is not a JSON object is wrapped as code 0, with the raw text
   * under "result", using the same keys ConfigResponseListener reads. A null body gives an empty
   * object. Any other exception, such as a failed read, goes to onErrorResponse.
   */
  private static Callback getCallback(final String tag, final ResponseListener listener) {
    return new Callback() {
        @Override
        public void onFailure(Call call, final IOException e) {
          if(listener != null) {
            doSync(new Runnable() {
              @Override
              public void run() {
                listener.onErrorResponse(new VolleyError(e));
              }
            });
          }
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
          if(listener != null) {
            doSync(new Runnable() {
              @Override
              public void run() {
                if(response.body()!=null){
                  String result = null;
                  try {
                    result = response.body().string();
                    LogUtils.DEBUG.e(tag+".result>>"+result);
                    listener.onResponse(new JSONObject(result));
                  } catch (JSONException e) {
                    // not a JSONObject: wrap the raw text as the result
                    HttpContentParams http = new HttpContentParams();
                    http.put("code", 0);
                    http.put("message", "result is not a JSONObject");
                    http.put("result", result);
                    LogUtils.DEBUG.e(tag+".NewResult>>"+http.get().toString());
                    listener.onResponse(http.get());
                  } catch (Exception e) {
                    listener.onErrorResponse(new VolleyError(e));
                  }
                }else{
                  listener.onResponse(new JSONObject());
                }

              }
            });
          }
        }
      };
  }

  /**
   * When no headers are given, Connection: close is added. When a map is given, only its headers
   * are added.
   */
  private static Request build(Request.Builder requestBuilder, Map<String, String> headers) {
    if(headers != null) {
      addTempHeaders(requestBuilder,headers);
    } else {
      Map<String, String> head = new HashMap<>();
      head.put("Connection","close");
      addTempHeaders(requestBuilder,head);
    }
    return requestBuilder.build();
  }

  /**
   * Building, sending and listener calls for the plain helpers all run inside
   * ThreadUtils.doSyncInBackground, not directly in the caller.
   */
  private static void doSync(Runnable runnable) {
    ThreadUtils.doSyncInBackground(runnable);
  }

  /**
   * Exposes the shared client, so other calls can use the same interceptor and settings.
   */
  public static OkHttpClient get() {
    return client;
  }
}
