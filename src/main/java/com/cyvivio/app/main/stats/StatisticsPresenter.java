/*
 * Gathers device and app details and sends error reports through a new StatisticsModel each time.
 * Callers use the static entry points, which create a private instance only to build the phone
 * details and start the request. Requests start via ThreadUtils.requestSync with listeners that
 * discard every result, so reporting never feeds anything back to the caller. Exceptions while
 * preparing a report are caught and logged. The public function-usage entry points end at an empty
 * method, so only error reports are sent.
 */
package com.cyvivio.app.main.stats;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.BUtils;
import com.velvono.common.IUpdatable;
import com.velvono.http.HttpContentParams;
import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;

import java.util.List;

import org.json.JSONObject;

public class StatisticsPresenter {
    private StatisticsPresenter() {
    }

    /**
     * Builds a fresh model and starts the request through ThreadUtils.requestSync; the empty
     * listener ignores success, empty and error outcomes alike.
     */
    private void statisticsBehavior(String loginName, String functionName) {
        ThreadUtils.requestSync(() -> new StatisticsModel().requestFunctionStatistics(
                loginName, functionName, new IUpdatable<JSONObject>() {
                    @Override
                    public void onUpdateDataList(List<JSONObject> list, int total, String extra) {
                    }

                    @Override
                    public void onUpdateEmptyList(String msg) {
                    }

                    @Override
                    public void onUpdateError(int stateCode, String errorString) {
                    }
                }));
    }

    /**
     * Same pattern for error reports; phoneMessage carries the serialized device and app details.
     */
    private void statisticsMessage(String loginName, String phoneMessage, String errorMessage) {
        ThreadUtils.requestSync(() -> new StatisticsModel().requestRecordingErrorMessage(
                loginName, phoneMessage, errorMessage, new IUpdatable<JSONObject>() {
                    @Override
                    public void onUpdateDataList(List<JSONObject> list, int total, String extra) {
                    }

                    @Override
                    public void onUpdateEmptyList(String msg) {

                    }

                    @Override
                    public void onUpdateError(int stateCode, String errorString) {

                    }
                }));
    }

    /**
     * Build fields are concatenated with "" so a null value becomes the text "null" instead of a
     * null parameter; an SDK_INT of 33 becomes "Android 33".
     */
    private HttpContentParams createPhoneMessage() {
        HttpContentParams params = new HttpContentParams();
        params.put("level", "Android " + Build.VERSION.SDK_INT);
        params.put("version", "Android " + Build.VERSION.RELEASE);
        params.put("brand", "" + Build.BRAND);
        params.put("manufacturer", "" + Build.MANUFACTURER);
        params.put("board", "" + Build.BOARD);
        params.put("model", "" + Build.MODEL);
        return params;
    }

    /**
     * Resolves the string resource to a title and forwards it; a bad resource id throws and is
     * only logged.
     */
    public static void statisticsBehavior(Context context, int titleStringId) {
        try {
            final String title = UIUtils.getString(context, titleStringId);
            // Resolves to the static (Context, String) overload, not the private instance method,
            // so no request starts from here.
            statisticsBehavior(context, title);
        } catch (Exception e) {
            LogUtils.DEBUG.e("统计功能请求失败：" + e.toString(), e);
        }
    }

    public static void statisticsBehavior(Context context, String title) {
        // 功能统计暂不上报
    }

    /**
     * If the account is empty, the details fall back to "NullName" while the raw account is still
     * passed as loginName.
     */
    public static void statisticsMessage(Context context, String errorMessage) {
        try {
            String account = AccountUtil.getAccount(context);
            StatisticsPresenter presenter = new StatisticsPresenter();
            // 1、手机信息
            HttpContentParams params = presenter.createPhoneMessage();
            // Device details are extended with the app version, login name and a fixed debug flag
            // of false, then serialized into one string.
            params.put("app_version", APIConfig.getVersion());
            params.put("app_loginName", !TextUtils.isEmpty(account) ? account : "NullName");
            params.put("app_isDebug", false);
            presenter.statisticsMessage(account, params.get().toString(), errorMessage);
        } catch (Exception e) {
            LogUtils.DEBUG.e("记录崩溃信息请求失败：" + e.toString(), e);
        }
    }

    /**
     * Uses the application object from BUtils.getApp as the context.
     */
    public static void statisticsMessage(String errorMessage) {
        statisticsMessage(BUtils.getApp(), errorMessage);
    }
}
