/*
 * Builds HTTP POST requests for financial stock picking and strategy storage, and turns the JSON
 * replies into listener or callback calls. Stock queries, built either from paging and sort values
 * or from a user's index selection, go to the same query endpoint under mUrl.
 * handlePickingStockResult parses those replies on the ThreadUtils executor into a single
 * FpsResult. Strategy saving and the removed-history lookup send the session code through
 * createHttpHeader and call handleForceOffline on errors. Each method checks its listener or
 * callback for null and then skips notifying it.
 */
package com.cyvivio.app.main.market.feature.presenter;

import android.content.Context;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.market.feature.entity.FpsResult;
import com.cyvivio.app.main.market.feature.entity.HistoryStock;
import com.cyvivio.app.main.user.model.AbstractModel;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.ThemeUtil;
import com.velvono.common.Callback;
import com.velvono.common.CallbackAdapter;
import com.velvono.common.IUpdatable;
import com.velvono.http.HttpContentParams;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyCompleteListener;
import com.velvono.http.VolleyResponseListener;
import com.velvono.util.JsonUtil;
import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinancePickingStockModel extends AbstractModel {

    /**
     * These paths are appended to mUrl, and QUERY_STOCK_RESULT serves both the parameter-based
     * query and the index-based query.
     */
    private static final String QUERY_STOCK_RESULT = "/stockData/data/queryResult";
    private static final String GET_REMOVE_HISTORY = "/finance/strategy/getRemoveHistory";
    private static final String SAVE_STRATEGY = "/finance/strategy/saveStrategy";
    /**
     * Base server URL, fixed at construction and put in front of every path here except the one
     * used by saveStrategyName.
     */
    private final String mUrl;

    FinancePickingStockModel(String url){
        mUrl = url;
    }
    /**
     * The default base is APIConfig.getServerPath(), the same root that saveStrategyName uses
     * directly.
     */
    FinancePickingStockModel(){
        this(APIConfig.getServerPath());
    }

    /**
     * 系统推荐
     */
    void requestPickingStockResultBySystem(String code, int beginPos, int count,
                                           int hsort, String orderKey, final IUpdatable<FpsResult> listener) {
        //系统推荐没有参数
        JSONObject jsonObject = new JSONObject();
        // The empty object is only logged. The request actually sent is built by the delegate call
        // below, so a system recommendation posts exactly what a user selection with the same
        // arguments would.
        LogUtils.DEBUG.i("财务选股", "系统推荐请求：" + jsonObject.toString());
        requestPickingStockResultByUser(code,beginPos,count,hsort,orderKey,listener);
    }

    /**
     * 用户选择
     */
    void requestPickingStockResultByUser(String code, int beginPos, int count,
                                         int hsort, String orderKey, final IUpdatable<FpsResult> listener) {
        JSONObject jsonObject = create(code,beginPos,count,hsort,orderKey);
        LogUtils.DEBUG.i("财务选股", "用户选择请求：" + jsonObject.toString());
        // Network errors go to onUpdateError straight from this listener, while parsing of a
        // successful reply is moved to the executor below.
        HttpUtils.post(mUrl + QUERY_STOCK_RESULT, jsonObject, new VolleyCompleteListener() {
            @Override
            public void onSuccessCode(JSONObject response) {
                if (listener != null) {
                    // Parsing runs on the ThreadUtils executor, so onUpdateDataList,
                    // onUpdateEmptyList and parse errors reach the listener from that executor,
                    // not from this HTTP callback.
                    ThreadUtils.getService().execute(() -> {
                        LogUtils.DEBUG.i("财务选股", "用户选择：" + response.toString());
                        handlePickingStockResult(response, listener);
                    });
                }
            }

            @Override
            public void onErrorCode(int code, String message) {
                if (listener != null) {
                    listener.onUpdateError(code, message);
                }
            }
        });
    }

    /**
     * A present result object gives one FpsResult, and the server code and message are passed on
     * unchanged even when the code is nonzero. A missing result object gives onUpdateEmptyList,
     * and any exception gives onUpdateError with -1.
     */
    private void handlePickingStockResult(JSONObject response, IUpdatable<FpsResult> listener) {
        try {
            int errorCode = response.optInt("code");
            String message = response.optString("message");
            JSONObject result = response.optJSONObject("result");
            if (result != null) {
                FpsResult fpsResult = new FpsResult();
                fpsResult.count = result.optInt("count");
                fpsResult.page = result.optInt("page");
                fpsResult.number = result.optInt("num");
                fpsResult.position = result.optInt("position");
                JSONArray dataArray = result.optJSONArray("data");
                if (dataArray != null) {
                    // Each row becomes a map of String values; without a data array the list field
                    // keeps whatever FpsResult gives it.
                    fpsResult.list = JsonUtil.jsonToListHashMap(dataArray.toString(), String.class);
                }
                // IUpdatable delivers lists, so the single result is wrapped in a one-element
                // list.
                List<FpsResult> list = new ArrayList<>(1);
                list.add(fpsResult);
                listener.onUpdateDataList(list, errorCode, message);
            } else {
                listener.onUpdateEmptyList(message);
            }
        } catch (Exception e) {
            listener.onUpdateError(-1, e.toString());
            LogUtils.DEBUG.e("财务选股", "解析失败：" + e.toString(), e);
        }
    }

    /**
     * 设置请求参数
     *
     * @param code 编号
     * @param beginPos 开始位置
     * @param count 个数
     * @param hsort 降序或升序
     * @param orderKey 排序的key
     * @return 返回json对象
     */
    private JSONObject create(String code, int beginPos, int count, int hsort, String orderKey){
        HttpContentParams params = new HttpContentParams();
        // The request keys differ from the parameter names: beginPos is sent as page and count as
        // size.
        params.put("rid",code);
        params.put("page",beginPos);
        params.put("size",count);
        // Any hsort of 1 or less, including 0 and negatives, requests desc; a value of 2 or more
        // requests asc.
        params.put("sortType",hsort<=1?"desc":"asc");
        params.put("sortName",orderKey);
        return params.get();
    }

    /**
     * Posts to APIConfig.getServerPath() instead of mUrl and sends no auth header. Both outcomes
     * pass the listener's getMessage() as the data argument of nextStep, and on success its
     * getCode() and getMessage() as the code and message.
     */
    void saveStrategyName(int customerId, int id, String name, String data, final Callback<String> callback){
        HttpContentParams params =new HttpContentParams();
        params.put("customerId",customerId);
        params.put("id",id);
        params.put("name",name);
        params.put("data",data);
        HttpUtils.post(APIConfig.getServerPath()+"/cus/update_choose_stock", params.get(), new VolleyResponseListener() {
            @Override
            public void onSuccessCode(JSONObject response) {
                if(callback!=null){
                    callback.nextStep(getMessage(),getCode(),getMessage());
                }
            }

            @Override
            public void onErrorCode(int code, String message) {
                if(callback!=null){
                    callback.nextStep(getMessage(),code,message);
                }
            }
        });
    }

    /**
     * 财务指标通过用户选择来筛选股票
     *
     * @param userSelect 用户的指标选择
     */
    void requestPickingStockResult(Context context, String userSelect, final IUpdatable<FpsResult> listener) {
        HttpContentParams params = new HttpContentParams();
        params.put("language", ThemeUtil.getLanguageForParams(context));
        // A userSelect that is not a valid JSON array is sent as an empty array instead of
        // failing; for example "abc" becomes [].
        params.put("indexs", createJSONArray(userSelect));
        HttpUtils.post(mUrl + QUERY_STOCK_RESULT, params.get(), new VolleyCompleteListener() {
            @Override
            public void onSuccessCode(JSONObject response) {
                if (listener != null) {
                    ThreadUtils.getService().execute(() -> {
                        LogUtils.DEBUG.i("财务选股", "用户选择：" + response.toString());
                        handlePickingStockResult(response, listener);
                    });
                }
            }

            @Override
            public void onErrorCode(int code, String message) {
                if (listener != null) {
                    listener.onUpdateError(code, message);
                }
            }
        });
    }

    /**
     * 用户保存策略
     * @param context 上下文
     * @param strategyName 策略名称
     * @param strategyArray 策略数组
     * @param callback 状态回调
     */
    void requestSavingStrategy(Context context, String strategyName, JSONArray strategyArray, final Callback<String> callback){
        // The session code goes out as a header token through createHttpHeader, not in the body.
        String userId = AccountUtil.getSessionCode(context);
        String language = ThemeUtil.getLanguageForParams(context);

        HttpContentParams params = new HttpContentParams();
        params.put("language", language);
        params.put("name", strategyName);
        params.put("indexCondition",strategyArray.toString());//传字符串
        HttpUtils.post(mUrl+SAVE_STRATEGY,params.get(), createHttpHeader(userId),new VolleyResponseListener(){

            @Override
            public void onSuccessCode(JSONObject response) {
                if(callback!=null){
                    callback.nextStep(getMessage(),getCode(),getMessage());
                }
            }

            @Override
            public void onErrorCode(int code, String message) {
                // handleForceOffline gets the server code and message before the callback is
                // notified.
                handleForceOffline(context,code,message);
                if(callback!=null){
                    callback.nextStep(getMessage(),code,message);
                }
            }
        });
    }

    /**
     * 请求查询历史已调出股票列表
     * @param strategyId 策略id
     * @param callback 回调
     */
    void requestHistoryStockCallOutList(Context context, int strategyId, final CallbackAdapter<HistoryStock> callback){
        HttpContentParams params = new HttpContentParams();
        params.put("language", ThemeUtil.getLanguageForParams(context));
        params.put("id",strategyId);
        String url = mUrl+GET_REMOVE_HISTORY;
        String token = AccountUtil.getSessionCode(context);
        HttpUtils.post(url,params.get(),createHttpHeader(token), new VolleyResponseListener(){

            @Override
            public void onSuccessCode(JSONObject response) {
                try {
                    JSONArray array = response.optJSONArray("data");
                    List<HistoryStock> list = JsonUtil.jsonToBeanList(array,HistoryStock.class);
                    if(callback!=null){
                        // An empty parsed list is reported with code 2018 and a message starting
                        // "empty data>>", and a non-empty list with code 0.
                        if(list.isEmpty()){
                            callback.callback(list,2018,"empty data>>"+getMessage());
                        }else {
                            callback.callback(list, 0, getMessage());
                        }
                    }
                } catch (Exception e) {
                    if(callback!=null){
                        // On a parse exception the callback still gets a list, an empty one from
                        // createList(0), with code -2018 and the exception text appended to the
                        // message.
                        callback.callback(callback.createList(0),-2018,getMessage()+">>"+e.toString());
                    }
                }
            }

            @Override
            public void onErrorCode(int code, String message) {
                // The server's own error code goes only to handleForceOffline; the callback always
                // receives -2018, an empty list and the server message.
                handleForceOffline(context,code,message);
                if(callback!=null){
                    callback.callback(callback.createList(0),-2018,message);
                }
            }
        });
    }

    /**
     * Parses str as a JSON array and returns an empty array on any failure, so callers never deal
     * with parse exceptions.
     */
    private JSONArray createJSONArray(String str){
        try {
            return new JSONArray(str);
        }catch (Exception e){
            return new JSONArray();
        }
    }

}
