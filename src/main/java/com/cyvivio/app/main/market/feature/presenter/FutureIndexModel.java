/*
 * Posts requests to the /quota_warn and /msg/futures_waring endpoints. Each package-private method
 * posts the session code, plus any settings, to one path appended to the server root. It then
 * turns the JSON reply into a list for a CallbackAdapter, or into a code and message for a plain
 * Callback. Replies that need per-item parsing (records, switch state, index config) are parsed on
 * the ThreadUtils service; the rest answer on the listener's thread. Status 0 marks success and
 * 2018 marks that nothing could be built. No state is kept beyond the server root read at
 * construction.
 */
package com.cyvivio.app.main.market.feature.presenter;

import android.text.TextUtils;
import android.util.Pair;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.market.feature.FeatureUtils;
import com.cyvivio.app.main.market.feature.entity.FISignalRecord;
import com.cyvivio.app.main.market.feature.entity.FiwIndexBean;
import com.cyvivio.app.main.market.feature.entity.FiwSettingBean;
import com.cyvivio.app.main.market.feature.entity.FiwSwitchBean;
import com.velvono.common.Callback;
import com.velvono.common.CallbackAdapter;
import com.velvono.http.HttpContentParams;
import com.velvono.http.HttpContentParams2;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyResponseAdapter;
import com.velvono.http.VolleyResponseListener;
import com.velvono.util.JsonUtil;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Describe：期指监控
 */
public final class FutureIndexModel {

    private static final String ENABLE_WARN = "/quota_warn/enable_config";
    private static final String DISABLE_WARN = "/quota_warn/disable_config";
    private static final String QUERY_RECORD = "/quota_warn/record_list";
    private static final String QUERY_CONFIG = "/quota_warn/get_config";
    private static final String SET_CONFIG = "/quota_warn/set_config";
    private static final String QUERY_RECENTLY_MSG = "/quota_warn/get_recently_message";
    /**
     * Read once when the model is built; the presenter builds a new model for every call, so each
     * request uses the server path current at that moment.
     */
    private final String mUrl = APIConfig.getServerPath();

    FutureIndexModel() {
    }

    /**
     * Success and failure both reach the callback through nextStep. On success the listener's code
     * is passed as both the result and the status, and on failure the error status is passed the
     * same way, so callers can read the outcome from either argument.
     */
    void enableWarning(final String sessionCode, final Callback<Integer> callback) {
        String url = mUrl + ENABLE_WARN;
        final HttpContentParams httpContentParams = new HttpContentParams();
        httpContentParams.put("sessionCode", sessionCode);
        HttpUtils.post(url, httpContentParams.get(), new VolleyResponseListener() {
            @Override
            public void onSuccessCode(JSONObject JSONObject) {
                if (callback != null) {
                    callback.nextStep(getCode(), getCode(), getMessage());
                }
            }

            @Override
            public void onErrorCode(int status, String message) {
                if (callback != null) {
                    callback.nextStep(status, status, message);
                }
            }
        });
    }

    /**
     * Mirrors enableWarning against the disable path, with the same code-as-result reporting.
     */
    void disableWarning(final String sessionCode, final Callback<Integer> callback) {
        String url = mUrl + DISABLE_WARN;
        final HttpContentParams httpContentParams = new HttpContentParams();
        httpContentParams.put("sessionCode", sessionCode);
        HttpUtils.post(url, httpContentParams.get(), new VolleyResponseListener() {
            @Override
            public void onSuccessCode(JSONObject JSONObject) {
                if (callback != null) {
                    callback.nextStep(getCode(), getCode(), getMessage());
                }
            }

            @Override
            public void onErrorCode(int status, String message) {
                if (callback != null) {
                    callback.nextStep(status, status, message);
                }
            }
        });
    }

    /**
     * Sends start as offset and count as given. Only the success path is overridden here; errors
     * are left to the VolleyResponseAdapter built around the same callback.
     */
    void queryRecordList(String sessionCode, int start, int count, final CallbackAdapter<FISignalRecord> callback) {
        String url = mUrl + QUERY_RECORD;
        HttpContentParams httpContentParams = new HttpContentParams();
        httpContentParams.put("sessionCode", sessionCode);
        httpContentParams.put("offset", start);
        httpContentParams.put("count", count);
        HttpUtils.post(url, httpContentParams.get(), createHeaderMap(), new VolleyResponseAdapter<FISignalRecord>(callback) {
            @Override
            public void onSuccessCode(JSONObject JSONObject) {
                // Parsing runs on the ThreadUtils service rather than on the thread that delivered
                // the response, so the callback fires from that worker.
                ThreadUtils.getService().execute(() -> {
                    if (callback != null) {
                        List<FISignalRecord> recordList;
                        JSONArray dataArray = JSONObject.optJSONArray("data");//optJSONArray在如果解析错误或者为空时，返回 null
                        if (dataArray != null) {
                            int count1 = dataArray.length();
                            // The list comes from the callback's own createList, sized to the
                            // array length; for example a data array of 3 objects yields 3 records
                            // and status 0, while an empty data array yields an empty list and
                            // status 2018.
                            recordList = callback.createList(count1);
                            for (int i = 0; i < count1; i++) {
                                FISignalRecord signalRecord = JsonUtil.jsonToBean(dataArray.optJSONObject(i).toString(), FISignalRecord.class);
                                recordList.add(signalRecord);
                            }
                            if (recordList.size() > 0) {
                                callback.callback(recordList, 0, getMessage());
                            } else {
                                callback.callback(recordList, 2018, getMessage());
                            }
                        } else {
                            // A missing or non-array data field is reported like an empty one: an
                            // empty list with status 2018.
                            callback.callback(callback.createList(0), 2018, getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses a /msg/futures_waring path and HttpContentParams2.build(), unlike the quota_warn calls,
     * and parses the reply off the response thread.
     */
    void querySwitchState(String sessionCode, final CallbackAdapter<FiwSwitchBean> callback) {
        String url = mUrl + "/msg/futures_waring/get_cfg";
        HttpContentParams2 httpContentParams = new HttpContentParams2();
        httpContentParams.put("sessionCode", sessionCode);
        HttpUtils.post(url, httpContentParams.build(), new VolleyResponseAdapter<FiwSwitchBean>(callback) {
            @Override
            public void onSuccessCode(JSONObject JSONObject) {
                ThreadUtils.getService().execute(() -> {
                    if (callback != null) {
                        handleSwitchState(JSONObject, getMessage(), callback);
                    }
                });
            }
        });
    }

    /**
     * The whole reply object, not a data field inside it, is mapped onto FiwSwitchBean. A null
     * bean gives an empty list with 2018; any exception gives an empty list with 2018 and the
     * exception text appended to the message after ">>".
     */
    private void handleSwitchState(JSONObject data, String message, CallbackAdapter<FiwSwitchBean> callback) {
        try {
            List<FiwSwitchBean> configList = callback.createList(1);
            FiwSwitchBean switchBean = JsonUtil.jsonToBean(data.toString(), FiwSwitchBean.class);
            if (switchBean != null) {
                configList.add(switchBean);
                callback.callback(configList, 0, message);
            } else {
                callback.callback(configList, 2018, message);
            }

        } catch (Exception e) {
            callback.callback(callback.createList(0), 2018, message + ">>" + e.toString());
        }
    }

    /**
     * Argument names differ from the sent keys: alertMethod goes out as warningTone and mobileTone
     * as enableMobileTone. On success the server message is returned as the single list item with
     * status 0.
     */
    void saveSwitchState(String sessionCode, int waringMethod, int alertMethod, int mobileTone, final CallbackAdapter<String> callback) {
        String url = mUrl + "/msg/futures_waring/save_cfg";
        HttpContentParams2 httpContentParams = new HttpContentParams2();
        httpContentParams.put("sessionCode", sessionCode);
        httpContentParams.put("waringMethod", waringMethod);
        httpContentParams.put("warningTone", alertMethod);
        httpContentParams.put("enableMobileTone", mobileTone);
        HttpUtils.post(url, httpContentParams.get(), new VolleyResponseAdapter<String>(callback) {
            @Override
            public void onSuccessCode(JSONObject JSONObject) {
                if (callback != null) {
                    List<String> saveResult = callback.createList(1);
                    saveResult.add(getMessage());

                    callback.callback(saveResult, 0, getMessage());
                }
            }
        });
    }

    /**
     * The reply is turned into exactly one FiwSettingBean on the ThreadUtils service.
     */
    void queryFutureIndexConfig(String sessionCode, final CallbackAdapter<FiwSettingBean> callback) {
        String url = mUrl + QUERY_CONFIG;
        HttpContentParams httpContentParams = new HttpContentParams();
        httpContentParams.put("sessionCode", sessionCode);
        HttpUtils.post(url, httpContentParams.get(), new VolleyResponseAdapter<FiwSettingBean>(callback) {
            @Override
            public void onSuccessCode(JSONObject JSONObject) {
                if (callback != null) {
                    ThreadUtils.getService().execute(() -> handleFutureIndexConfig(JSONObject, getMessage(), callback));
                }
            }
        });
    }

    private void handleFutureIndexConfig(JSONObject data, String message, CallbackAdapter<FiwSettingBean> callback) {
        try {
            int status = data.optInt("status");//optInt,如果解析错误或者为空时，返回0
            FiwSettingBean settingBean = new FiwSettingBean();
            // Only status 1 means enabled, so a missing status counts as disabled.
            settingBean.enabled = (status == 1);
            // The data field is read as text and parsed again as an array, so it is accepted
            // whether the server sends an array or a string holding one.
            String dataStr = data.optString("data");
            // A parse failure or a failure while adding indexes is only printed; the bean is still
            // delivered with whatever indexes were added before it, none if the array text could
            // not be parsed.
            try {
                JSONArray array = new JSONArray(dataStr);
                handleIndexConfig(array, settingBean);
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<FiwSettingBean> configList = callback.createList(0);
            configList.add(settingBean);

            if (configList.size() > 0) {
                callback.callback(configList, 0, message);
            } else {
                callback.callback(configList, 2018, message);
            }
        } catch (Exception e) {
            callback.callback(callback.createList(0), 2018, message + ">>" + e.toString());
        }
    }

    /**
     * Builds one FiwIndexBean per entry. The id comes from FeatureUtils.getIndexIdBy on the
     * entry's indexType and is reused as the name, and the comma-separated up and down fields
     * become cycle lists.
     */
    private void handleIndexConfig(JSONArray array, FiwSettingBean settingBean) {
        if (array != null && array.length() > 0) {
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject indexObject = array.optJSONObject(i);
                FiwIndexBean indexBean = new FiwIndexBean();
                indexBean.indexType = indexObject.optInt("indexType");
                indexBean.id = FeatureUtils.getIndexIdBy(indexBean.indexType);
                indexBean.name = indexBean.id;
                indexBean.addUps(getCycles(indexObject.optString("up")));
                indexBean.addDowns(getCycles(indexObject.optString("down")));
                settingBean.addIndex(indexBean);
            }
        }
    }

    /**
     * Splits on commas and trims each piece, e.g. "5, 15,30" gives [5, 15, 30]; String.split keeps
     * inner blanks but drops trailing ones, so "5,,30," gives [5, blank, 30]. Null or empty input
     * gives an empty list.
     */
    private List<String> getCycles(String period) {
        if (!TextUtils.isEmpty(period)) {
            String[] periodArray = period.split(",");
            List<String> array = new ArrayList<>(periodArray.length);
            for (String p : periodArray) {
                array.add(p.trim());
            }
            return array;
        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * The caller's array is sent unchanged as the data parameter; on success the server message
     * comes back as the only list item with status 0.
     */
    void saveFutureIndexConfig(String sessionCode, JSONArray indexArray, final CallbackAdapter<String> callback) {
        String url = mUrl + SET_CONFIG;
        HttpContentParams httpContentParams = new HttpContentParams();
        httpContentParams.put("sessionCode", sessionCode);
        httpContentParams.put("data", indexArray);
        HttpUtils.post(url, httpContentParams.get(), new VolleyResponseAdapter<String>(callback) {
            @Override
            public void onSuccessCode(JSONObject JSONObject) {
                if (callback != null) {
                    List<String> saveResult = callback.createList(1);
                    saveResult.add(getMessage());

                    callback.callback(saveResult, 0, getMessage());
                }
            }
        });
    }

    /**
     * Only the record-list and recent-message requests send this Accept header; the other calls
     * use the HttpUtils.post overload without headers.
     */
    private Map<String, String> createHeaderMap() {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Accept", "application/json; charset=utf-8");
        return headerMap;
    }

    /**
     * Returns one Pair whose first value is the time and second the warning text, each falling
     * back to optString's default when absent. Unlike the parsing calls, this answers on the
     * response thread.
     */
    void requestRecentlyMessage(String sessionCode, final CallbackAdapter<Pair<String, String>> callback) {
        String url = mUrl + QUERY_RECENTLY_MSG;
        HttpContentParams httpContentParams = new HttpContentParams();
        httpContentParams.put("sessionCode", sessionCode);
        HttpUtils.post(url, httpContentParams.get(), createHeaderMap(), new VolleyResponseAdapter<Pair<String, String>>(callback) {
            @Override
            public void onSuccessCode(JSONObject JSONObject) {
                if (callback != null) {
                    List<Pair<String, String>> messageList = callback.createList(1);
                    String warn = JSONObject.optString("warnMessage");
                    String time = JSONObject.optString("time");
                    messageList.add(new Pair<>(time, warn));

                    callback.callback(messageList, 0, getMessage());
                }
            }
        });
    }
}
