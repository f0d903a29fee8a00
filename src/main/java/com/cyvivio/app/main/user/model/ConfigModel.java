/*
 * Issues the app's configuration and content requests: URL, subscription and app config, session
 * refresh, banners, support link, feature flags, agreement signing, stock lists, hot videos and
 * gifts. Each method builds a parameter set, usually holding the given or stored session code. It
 * posts it to a path joined onto APIConfig.getServerPath(), except that the session check can go
 * to the unified auth host. The JSON reply is adapted into a list or single value for an
 * IUpdatable, Callback or CallbackAdapter. Most error handlers first run handleForceOffline, then
 * pass the code and message on.
 */
package com.cyvivio.app.main.user.model;

import android.content.Context;
import android.os.Build;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.market.feature.entity.DataShow;
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBean;
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBeanObj;
import com.cyvivio.app.main.market.feature.entity.HotVideo;
import com.cyvivio.app.main.market.feature.entity.InvestData;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.user.bean.AppConfigBean;
import com.cyvivio.app.main.user.bean.BannerInfo;
import com.cyvivio.app.main.user.bean.GetGiftInfo;
import com.cyvivio.app.main.user.bean.SubscribeConfigBean;
import com.cyvivio.app.main.user.bean.UrlConfigBean;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.util.AppManager;
import com.cyvivio.util.ServerManager;
import com.velvono.common.Callback;
import com.velvono.common.CallbackAdapter;
import com.velvono.common.CallbackAdapter2;
import com.velvono.common.IUpdatable;
import com.velvono.http.HttpContentParams;
import com.velvono.http.HttpContentParams2;
import com.velvono.http.HttpUtils;
import com.velvono.http.JSONArrayVolleyResponseAdapter;
import com.velvono.http.JSONObjectVolleyResponseAdapter;
import com.velvono.http.VolleyResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigModel extends AbstractModel {

    void getUrlConfig(final Context context, String sessionCode, final IUpdatable<UrlConfigBean> listener) {
        HttpContentParams2 httpContentParams = new HttpContentParams2();
        httpContentParams.put("sessionCode", sessionCode);

        // CallbackAdapter2 forwards parsed results and errors to the listener. The class argument
        // below tells the adapter to parse the object into UrlConfigBean.
        CallbackAdapter2<UrlConfigBean> callback = new CallbackAdapter2<>(listener);
        String url = APIConfig.getServerPath() + APIConfig.SERVER_INFO;

        HttpUtils.post(url, httpContentParams.toString(),
            new JSONObjectVolleyResponseAdapter<UrlConfigBean>(callback, UrlConfigBean.class) {
                @Override
                public void onErrorCode(int errorCode, String message) {
					// 处理踢线
					handleForceOffline(context, errorCode, message);
                    // The default error path runs after the offline handling, so the listener
                    // hears of the error only once a forced-logout dialog has had its chance to
                    // open.
                    super.onErrorCode(errorCode, message);
                }
            });
    }


    /**
     * Receives a JSON array of FunBean items and wraps them into one SubscribeConfigBean, so the
     * caller sees at most one element. A null adapter drops the result. onErrorCode is not
     * overridden here, so no offline handling runs for this request.
     */
    void getSubscriptionConfig(String sessionCode, final CallbackAdapter<SubscribeConfigBean> adapter){
        String url=APIConfig.getServerPath() + APIConfig.SUBSCRIBE_INFO;
        HttpContentParams2 httpContentParams = new HttpContentParams2();
        httpContentParams.put("sessionCode", sessionCode);
        HttpUtils.post(url, httpContentParams.toString(), new JSONArrayVolleyResponseAdapter<SubscribeConfigBean.FunBean>(
          new CallbackAdapter<SubscribeConfigBean.FunBean>() {
            @Override
            public void callback(List<SubscribeConfigBean.FunBean> dataList, int errorCode, String message) {
              if(adapter!=null){
                // Only a non-empty list with error code 0 counts as data. For example, three items
                // with code 0 give one bean holding three FunBeans. Zero items or any nonzero code
                // give an empty list that still carries the code and message.
                if(dataList.size()>0&&errorCode==0){
                  SubscribeConfigBean subscribeConfigBean=new SubscribeConfigBean();
                  subscribeConfigBean.setFun(dataList);
                  // The outer adapter creates the list, so the list type stays under its control.
                  List<SubscribeConfigBean> list=adapter.createList(1);
                  list.add(subscribeConfigBean);
                  adapter.callback(list,errorCode,message);
                }else{
                  adapter.callback(new ArrayList<SubscribeConfigBean>(0),errorCode,message);
                }

              }
            }
          }, SubscribeConfigBean.FunBean.class) );

    }


    /**
     * 获取 App Config
     *
     * @param orgCode       组织 code
     * @param versionCheck  AppConfig 版本号
     * @param listener      回调
     */
    void getAppConfig(String orgCode, String versionCheck, final IUpdatable<AppConfigBean> listener) {
        // The client type is fixed to android, beside the org code and the version the caller
        // passes.
        String url = APIConfig.getServerPath() + APIConfig.APP_CONFIG;
        HttpContentParams2 httpContentParams = new HttpContentParams2();
        httpContentParams.put("orgCode", orgCode);
        httpContentParams.put("clientType", "android");
        httpContentParams.put("versionCheck", versionCheck);

        // Unlike getUrlConfig, no bean class is given to the adapter. Offline handling uses the
        // application context from BUtils because this method has no Context parameter.
        HttpUtils.post(url, httpContentParams.get(), new JSONObjectVolleyResponseAdapter<AppConfigBean>(
            new CallbackAdapter2(listener)) {
            @Override
            public void onErrorCode(int errorCode, String message) {
				// 处理踢线
				handleForceOffline(BUtils.getApp(), errorCode, message);
                super.onErrorCode(errorCode, message);
            }
        });
    }


    void refreshSessionCode(final Context context, String sessionCode, final IUpdatable<JSONObject> listener){

        // One listener serves both endpoints chosen below, so callers get identical callbacks
        // whichever service checks the session.
        VolleyResponseListener responseListener = new VolleyResponseListener() {
            @Override
            public void onSuccessCode(JSONObject response) {
                if(listener != null) {
                    List<JSONObject> dataObjectList = new ArrayList<>(1);
                    if(response != null) {
                        dataObjectList.add(response);
                    }
                    // A null response becomes onUpdateEmptyList("response null"). Otherwise the
                    // single object is passed with code 0, whatever code the server wrapper held.
                    if(dataObjectList.isEmpty()){
                        listener.onUpdateEmptyList("response null");
                    }else {
                        listener.onUpdateDataList(dataObjectList, 0, getMessage());
                    }
                }
            }

            @Override
            public void onErrorCode(int errorCode, String message) {
                // 处理踢线
                handleForceOffline(context, errorCode, message);

                if(listener!=null){
                    listener.onUpdateError(errorCode,message);
                }
            }
        };

        // AppManager.INSTANCE.isUseUnifyAuthService() picks the endpoint. The unified auth path
        // sends device and app details as a string map through postJson2, along with the session
        // params.
        if (AppManager.INSTANCE.isUseUnifyAuthService()) {
            HttpContentParams httpContentParams = new HttpContentParams();
            httpContentParams.put("sessionCode", sessionCode);

            Map<String,String> paramsMap=new HashMap<>();
            paramsMap.put("channelType", "android");
            // Joins brand, model and Android release with spaces. For example, brand X, model Y
            // and release 12 give "X Y Android 12".
            paramsMap.put("systemType", Build.BRAND + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
            paramsMap.put("versionNumber", APIConfig.getVersion());
            paramsMap.put("orgCode", ServerManager.INSTANCE.getOrgCode());
            paramsMap.put("sessionCode", sessionCode);

            // This host comes from ServerManager, not from APIConfig.getServerPath(), so this
            // request can reach a different server than every other call here.
            String url = ServerManager.INSTANCE.getUnifyAuthUrl() + "customer/check_session";

            HttpUtils.postJson2(url, paramsMap, httpContentParams.toString(), responseListener);
        } else {
            // Without unified auth, only the session code goes to the regular server's
            // REFRESH_SESSION path.
            HttpContentParams2 httpContentParams = new HttpContentParams2();
            httpContentParams.put("sessionCode", sessionCode);

            String url = APIConfig.getServerPath() + APIConfig.REFRESH_SESSION;

            HttpUtils.post(url, httpContentParams.toString(), responseListener);
        }

    }

    /**
     * Endpoint paths appended to APIConfig.getServerPath(). The chooseStock stockList path is used
     * by both the list request and the single-object request below.
     */
    private static final String GET_SYSTEM_BANNERS                  = "/cus/get_sys_banner";
    private static final String ADD_AFS_TO_OPTIONAL                 = "/cus/add_change_stock";
    private static final String GET_WHATSAPP_URL                    = "/cus/get_whatsapp_url";
    private static final String GET_FUNC_FLAG                       = "/cus/get_func_flag";
    private static final String SET_FUNC_FREE                       = "/cus/fee_get_func";
    private static final String SIGN_AGREEMENT                      = "/cus/sign_agreement";
    private static final String BARRICH_OPTIMIZATION                = "/cus/prior_stock";
    private static final String RECENTLY_CHOOSE_STOCK_LIST          = "/shijiservice/chooseStock/getLateChooseStockList";
    private static final String GET_CHOOSE_STOCK_VERSION_LIST       = "/shijiservice/chooseStock/versionList";
    private static final String GET_CHOOSE_STOCK_STOCK_LIST         = "/shijiservice/chooseStock/stockList";
    private static final String HOT_VIDEO_LIST                      = "/live_serv/live/hotList";
    private static final String GET_GIFT                            = "/shijiservice/customer/getGift";

    /**
     * 请求 app banner
     */
    public void requestBannerList(final Context context, String orgCode, final IUpdatable<BannerInfo> listener) {
        // The session code is read from storage here rather than passed in. The JSON array of
        // banners maps to BannerInfo items through CallbackAdapter2.
        HttpContentParams httpContentParams = new HttpContentParams();
        httpContentParams.put("orgCode", orgCode);
        httpContentParams.put("sessionCode", AccountUtil.getSessionCode(context));

        HttpUtils.post(APIConfig.getServerPath() + GET_SYSTEM_BANNERS,
            httpContentParams.get(), new JSONArrayVolleyResponseAdapter<BannerInfo>(
                new CallbackAdapter2(listener)) {
                @Override
                public void onErrorCode(int errorCode, String message) {
					// 处理踢线
					handleForceOffline(context, errorCode, message);
                    super.onErrorCode(errorCode, message);
                }
            });
    }

    /**
     * 自选股开通 AI优化提示
     */
    public void requestAddingAfsToOptional(final Context context, String orgCode, int function, final IUpdatable<String> listener) {
        // The int argument is sent under the customerId key, beside the org code.
        HttpContentParams httpContentParams = new HttpContentParams();
        httpContentParams.put("orgCode", orgCode);
        httpContentParams.put("customerId", function);

        HttpUtils.post(APIConfig.getServerPath() + ADD_AFS_TO_OPTIONAL, httpContentParams.get(),
                new VolleyResponseListener() {
                    @Override
                    public void onSuccessCode(JSONObject response) {
                        // The success body is not parsed. The listener gets a one-item list
                        // holding the server message, plus the wrapper's code.
                        if(listener!=null){
                            List<String> data = new ArrayList<>(1);
                            data.add(getMessage());
                            listener.onUpdateDataList(data, getCode(),getMessage());
                        }
                    }
                    @Override
                    public void onErrorCode(int errorCode, String message) {
						// 处理踢线
						handleForceOffline(context, errorCode, message);

						if(listener!=null){
                            listener.onUpdateError(errorCode,message);
                        }
                    }
                }
        );
    }


    /**
     * 获取客服信息
     */
    public void requestWhatsappUrl(final Context context, String sessionCode, final Callback<String> callback) {
        HttpContentParams httpContentParams = new HttpContentParams();
        httpContentParams.put("sessionCode", sessionCode);

        HttpUtils.post(APIConfig.getServerPath() + GET_WHATSAPP_URL, httpContentParams.get(),
                new VolleyResponseListener() {
                    @Override
                    public void onSuccessCode(JSONObject response) {
                        // Only the url field is read, and it becomes an empty string when absent.
                        // Any exception here, such as the NullPointerException from a null
                        // response, is routed to onErrorCode.
                        try {
                            if(callback!=null){
                                String url = response.optString("url");
                                callback.nextStep(url, getCode(),getMessage());
                            }
                        } catch (Exception exp) {
                            // The caught exception becomes error -102027 with its text as the
                            // message, so the callback receives a null url through the error path.
                            onErrorCode(-102027, exp.toString());
                        }

                    }
                    @Override
                    public void onErrorCode(int errorCode, String message) {
						// 处理踢线
						handleForceOffline(context, errorCode, message);

						// A null url marks failure. The code and message arguments say why.
						if(callback!=null){
                            callback.nextStep(null, errorCode,message);
                        }
                    }
                }
        );
    }


    /**
     * 获取服务器权限功能设置
     */
    public void requestGettingFuncFlag(final Context context, String sessionCode, final Callback<Integer> callback) {
        HttpContentParams httpContentParams = new HttpContentParams();
        httpContentParams.put("sessionCode", sessionCode);

        HttpUtils.post(APIConfig.getServerPath() + GET_FUNC_FLAG, httpContentParams.get(),
                new VolleyResponseListener() {
                    @Override
                    public void onSuccessCode(JSONObject response) {
                        // A missing flag reads as 0, the same value the error path passes. Only
                        // the code argument tells a failed request from an unset flag.
                        int id = response.optInt("flag");
                        if(callback!=null){
                            callback.nextStep(id, getCode(),getMessage());
                        }
                    }
                    @Override
                    public void onErrorCode(int errorCode, String message) {
						// 处理踢线
						handleForceOffline(context, errorCode, message);

						if(callback!=null){
                            // 0 stands in as the flag on error, matching the default read on
                            // success.
                            callback.nextStep(0, errorCode,message);
                        }
                    }
                }
        );
    }


    /**
     * 设置权限设置功能
     */
    public void requestSetFreeFunc(final Context context, String sessionCode, int[] dataFuncNumber, String language,
                                   final Callback<JSONObject> callback) {
        HttpContentParams httpContentParams = new HttpContentParams();
        httpContentParams.put("sessionCode", sessionCode);
        httpContentParams.put("language", language);
        // Each function number is put, in order, into a JSON array sent as functionId. An empty
        // array still sends an empty functionId list.
        JSONArray jsonArray = new JSONArray();
        for (int id : dataFuncNumber) {
            jsonArray.put(id);
        }
        httpContentParams.put("functionId", jsonArray);

        HttpUtils.post(APIConfig.getServerPath() + SET_FUNC_FREE, httpContentParams.get(),
                new VolleyResponseListener() {
                    @Override
                    public void onSuccessCode(JSONObject response) {
                        // The raw response object is handed over unparsed, together with the
                        // wrapper's code and message.
                        if(callback!=null){
                            callback.nextStep(response, getCode(),getMessage());
                        }
                    }
                    @Override
                    public void onErrorCode(int errorCode, String message) {
						// 处理踢线
						handleForceOffline(context, errorCode, message);

						if(callback!=null){
                            callback.nextStep(null, errorCode,message);
                        }
                    }
                }
        );
    }

    /**
     * 用户签署过期协议知情
     */
    public void requestSignAgreement(final Context context, String sessionCode, final Callback<String> callback) {
        HttpContentParams httpContentParams = new HttpContentParams();
        httpContentParams.put("sessionCode", sessionCode);

        HttpUtils.post(APIConfig.getServerPath() + SIGN_AGREEMENT, httpContentParams.get(),
                new VolleyResponseListener() {
                    @Override
                    public void onSuccessCode(JSONObject response) {
                        // Success reports code 0 and passes the wrapper's message as both the data
                        // and the message. The response body is ignored.
                        if(callback!=null){
                            callback.nextStep(getMessage(), 0,getMessage());
                        }
                    }
                    @Override
                    public void onErrorCode(int errorCode, String message) {
						// 处理踢线
						handleForceOffline(context, errorCode, message);

						if(callback!=null){
                            // On failure the data is still the wrapper's getMessage(), while the
                            // message argument carries the error text.
                            callback.nextStep(getMessage(), errorCode,message);
                        }
                    }
                }
        );
    }

    /**
     * 优选股列表
     */
    public void requestBarrichOptimizationList(final Context context, final CallbackAdapter<Symbol> callbackAdapter) {
        // No body parameters are set. The session travels only in the headers from
        // createHttpHeader.
        HttpContentParams httpContentParams = new HttpContentParams();

        String url = APIConfig.getServerPath() + BARRICH_OPTIMIZATION;
        // If no session code is stored, the map is empty and the request goes out without a
        // session.
        Map<String, String> headers = createHttpHeader(AccountUtil.getSessionCode(context));

        HttpUtils.post(url, httpContentParams.get(), headers, new VolleyResponseListener() {
            @Override
            public void onSuccessCode(JSONObject response) {
                if (callbackAdapter != null) {
                    // Each element of the data array becomes a Symbol holding market, code and
                    // name. The single name is copied into name, twName and enName too, so every
                    // language field shows the same text.
                    JSONArray jsonArray = response.optJSONArray("data");
                    if (jsonArray != null) {
                        int ary_size = jsonArray.length();
                        List<Symbol> dataList = callbackAdapter.createList(ary_size);
                        for (int i = 0; i < ary_size; i++) {
                            JSONObject obj = jsonArray.optJSONObject(i);
                            String numStr = obj.optString("name");

                            Symbol element = new Symbol();

                            element.market = obj.optInt("market");
                            element.code = obj.optString("code");
                            element.name = numStr;

                            element.twName = numStr;
                            element.enName = numStr;
                            dataList.add(element);
                        }

                        if (dataList.isEmpty()) {
                            // 2018 marks a reply with no stocks. For example, an empty data array
                            // gives an empty list with code 2018, while two elements give a
                            // two-item list with code 0. Both messages get the ">>" prefix.
                            callbackAdapter.callback(dataList, 2018, ">>" + getMessage());
                        } else {
                            callbackAdapter.callback(dataList, 0, ">>" + getMessage());
                        }
                    } else {
                        // A reply without a data array is treated like an empty one: an empty list
                        // with code 2018.
                        callbackAdapter.callback(callbackAdapter.createList(0), 2018, ">>" + getMessage());
                    }
                }
            }

            @Override
            public void onErrorCode(int errorCode, String message) {
				// 处理踢线
				handleForceOffline(context, errorCode, message);

				if (callbackAdapter != null) {
                    // Errors always deliver an empty list made by the adapter, so callers never
                    // receive null data.
                    callbackAdapter.callback(callbackAdapter.createList(0), errorCode, message);
                }
            }
        });
    }


    /**
     * 获取最近一次选出的股
     */
    public void requestRecentlyChooseStockList(final Context context, CallbackAdapter<InvestData> callbackAdapter) {
        // Sends the stored session code both as a body parameter and as the sessionCode header.
        // The adapter maps the JSON array to InvestData items.
        HttpContentParams2 httpContentParams = new HttpContentParams2();
        httpContentParams.put("sessionCode", AccountUtil.getSessionCode(context));

        String url = APIConfig.getServerPath() + RECENTLY_CHOOSE_STOCK_LIST;
        Map<String, String> headers = createHttpHeader(AccountUtil.getSessionCode(context));

        HttpUtils.post(url, httpContentParams.get(), headers,
            new JSONArrayVolleyResponseAdapter<InvestData>(callbackAdapter){
                @Override
                public void onErrorCode(int errorCode, String message) {
					// 处理踢线
					handleForceOffline(context, errorCode, message);
                    super.onErrorCode(errorCode, message);
                }
            });
    }

    /**
     * 获取选股版本列表
     */
    public void requestChooseVersionList(final Context context, CallbackAdapter<DataShow> callbackAdapter) {
        // Same request shape as requestRecentlyChooseStockList, with the array mapped to DataShow
        // items.
        HttpContentParams2 httpContentParams = new HttpContentParams2();
        httpContentParams.put("sessionCode", AccountUtil.getSessionCode(context));

        String url = APIConfig.getServerPath() + GET_CHOOSE_STOCK_VERSION_LIST;
        Map<String, String> headers = createHttpHeader(AccountUtil.getSessionCode(context));

        HttpUtils.post(url, httpContentParams.get(), headers,
            new JSONArrayVolleyResponseAdapter<DataShow>(callbackAdapter) {
                @Override
                public void onErrorCode(int errorCode, String message) {
					// 处理踢线
					handleForceOffline(context, errorCode, message);
                    super.onErrorCode(errorCode, message);
                }
            });
    }

    /**
     * 获取选股列表
     */
    public void requestChooseStockList(final Context context, int versionId, CallbackAdapter<DataSpeakingStockBean> callbackAdapter) {
        // versionId selects the version whose stock list is returned. The array maps to
        // DataSpeakingStockBean items.
        HttpContentParams2 httpContentParams = new HttpContentParams2();
        httpContentParams.put("sessionCode", AccountUtil.getSessionCode(context));
        httpContentParams.put("versionId", versionId);

        String url = APIConfig.getServerPath() + GET_CHOOSE_STOCK_STOCK_LIST;
        Map<String, String> headers = createHttpHeader(AccountUtil.getSessionCode(context));

        HttpUtils.post(url, httpContentParams.get(), headers,
            new JSONArrayVolleyResponseAdapter<DataSpeakingStockBean>(callbackAdapter) {
                @Override
                public void onErrorCode(int errorCode, String message) {
					// 处理踢线
					handleForceOffline(context, errorCode, message);
                    super.onErrorCode(errorCode, message);
                }
            });
    }

    /**
     * 获取选股列表（单个对象）
     */
    public void requestChooseStockObject(final Context context, int versionId, IUpdatable<DataSpeakingStockBeanObj> listener) {
        // Uses the same path as requestChooseStockList but parses the body as one
        // DataSpeakingStockBeanObj. It sends no headers and passes the params through toString()
        // rather than get().
        HttpContentParams2 httpContentParams = new HttpContentParams2();
        httpContentParams.put("sessionCode", AccountUtil.getSessionCode(context));
        httpContentParams.put("versionId", versionId);

        CallbackAdapter2<DataSpeakingStockBeanObj> callbackAdapter = new CallbackAdapter2<>(listener);
        String url = APIConfig.getServerPath() + GET_CHOOSE_STOCK_STOCK_LIST;

        HttpUtils.post(url, httpContentParams.toString(),
            new JSONObjectVolleyResponseAdapter<DataSpeakingStockBeanObj>(callbackAdapter, DataSpeakingStockBeanObj.class) {
                @Override
                public void onErrorCode(int errorCode, String message) {
					// 处理踢线
					handleForceOffline(context, errorCode, message);
                    super.onErrorCode(errorCode, message);
                }
            });
    }

    /**
     * 获取 热门视频 列表
     */
    public void requestHotVideoList(final Context context, String orgCode,final CallbackAdapter<HotVideo> callbackAdapter) {
        // orgCode is added to the session body params, and the session code also goes in the
        // headers. The array maps to HotVideo items.
        HttpContentParams httpContentParams = new HttpContentParams();
        httpContentParams.put("orgCode", orgCode);
        httpContentParams.put("sessionCode", AccountUtil.getSessionCode(context));

        String url = APIConfig.getServerPath() + HOT_VIDEO_LIST;
        Map<String, String> headers = createHttpHeader(AccountUtil.getSessionCode(context));

        HttpUtils.post(url, httpContentParams.get(), headers,
            new JSONArrayVolleyResponseAdapter<HotVideo>(callbackAdapter) {
                @Override
                public void onErrorCode(int errorCode, String message) {
					// 处理踢线
					handleForceOffline(context, errorCode, message);
                    super.onErrorCode(errorCode, message);
                }
            }
        );
    }


    /**
     * 领取礼品
     */
    public void requestGettingGift(final Context context, CallbackAdapter<GetGiftInfo> callbackAdapter) {
        // Expects a JSON object rather than an array, mapped for GetGiftInfo. No class argument is
        // passed, unlike requestChooseStockObject.
        HttpContentParams2 httpContentParams = new HttpContentParams2();
        httpContentParams.put("sessionCode", AccountUtil.getSessionCode(context));

        String url = APIConfig.getServerPath() + GET_GIFT;
        Map<String, String> headers = createHttpHeader(AccountUtil.getSessionCode(context));

        HttpUtils.post(url, httpContentParams.get(), headers,
            new JSONObjectVolleyResponseAdapter<GetGiftInfo>(callbackAdapter) {
                @Override
                public void onErrorCode(int errorCode, String message) {
					// 处理踢线
					handleForceOffline(context, errorCode, message);
                    super.onErrorCode(errorCode, message);
                }
            }
        );
    }

}
