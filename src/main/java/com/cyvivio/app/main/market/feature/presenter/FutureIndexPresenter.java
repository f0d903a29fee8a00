/*
 * Forwards futures-index monitoring calls to FutureIndexModel. Each public method hands
 * ThreadUtils.requestSync a task that builds a fresh model and forwards the request. IUpdatable
 * receivers are wrapped in CallbackAdapter2, while Callback and CallbackAdapter arguments pass
 * straight through. The session code stored at construction is only exposed through
 * getSessionCode. Most methods take the session code as an argument, and the two switch-state
 * calls read it anew from AccountUtil on each call.
 */
package com.cyvivio.app.main.market.feature.presenter;

import android.util.Pair;

import com.cyvivio.app.main.market.feature.entity.FISignalRecord;
import com.cyvivio.app.main.market.feature.entity.FiwSettingBean;
import com.cyvivio.app.main.market.feature.entity.FiwSwitchBean;
import com.cyvivio.common.AccountUtil;
import com.velvono.common.Callback;
import com.velvono.common.CallbackAdapter;
import com.velvono.common.CallbackAdapter2;
import com.velvono.common.IUpdatable;
import com.velvono.util.ThreadUtils;

import org.json.JSONArray;

/**
 * Describe：期指监控
 */
public final class FutureIndexPresenter {

    /**
     * Fixed at construction; no method here reads it except getSessionCode.
     */
    private final String sessionCode;

    /**
     * Takes whatever session AccountUtil holds at construction time; later account changes are not
     * reflected in getSessionCode.
     */
    public FutureIndexPresenter() {
        sessionCode = AccountUtil.getSessionCode();
    }

    public FutureIndexPresenter(String sessionCode) {
        this.sessionCode = sessionCode;
    }

    public String getSessionCode() {
        return sessionCode;
    }

    /**
     * Uses the sessionCode argument, not the stored field.
     */
    public void queryRecordList(final String sessionCode, final int start, final int count, final IUpdatable<FISignalRecord> updatable) {
        ThreadUtils.requestSync(() -> {
            FutureIndexModel model = new FutureIndexModel();
            model.queryRecordList(sessionCode, start, count, new CallbackAdapter2<>(updatable));
        });
    }

    /**
     * Reads the current session code on each call rather than the stored one, so it follows
     * account changes.
     */
    public void querySwitchState(final IUpdatable<FiwSwitchBean> updatable) {
        ThreadUtils.requestSync(() -> {
            String sessionCode = AccountUtil.getSessionCode();
            FutureIndexModel model = new FutureIndexModel();
            model.querySwitchState(sessionCode, new CallbackAdapter2<>(updatable));
        });
    }

    /**
     * The three ints map onto the model's waringMethod, alertMethod and mobileTone parameters in
     * that order.
     */
    public void saveSwitchState(final int warningMode, final int warningTone, final int mobileTone, final IUpdatable<String> updatable) {
        ThreadUtils.requestSync(() -> {
            String sessionCode = AccountUtil.getSessionCode();
            FutureIndexModel model = new FutureIndexModel();
            model.saveSwitchState(sessionCode, warningMode, warningTone, mobileTone, new CallbackAdapter2<>(updatable));
        });
    }

    public void queryFutureIndexConfig(final String sessionCode, final IUpdatable<FiwSettingBean> updatable) {
        ThreadUtils.requestSync(() -> {
            FutureIndexModel model = new FutureIndexModel();
            model.queryFutureIndexConfig(sessionCode, new CallbackAdapter2<>(updatable));
        });
    }

    public void saveFutureIndexConfig(final String sessionCode, final JSONArray array, final IUpdatable<String> updatable) {
        ThreadUtils.requestSync(() -> {
            FutureIndexModel model = new FutureIndexModel();
            model.saveFutureIndexConfig(sessionCode, array, new CallbackAdapter2<>(updatable));
        });
    }

    public void enableWarning(final String sessionCode, final Callback<Integer> callback) {
        ThreadUtils.requestSync(() -> {
            FutureIndexModel model = new FutureIndexModel();
            model.enableWarning(sessionCode, callback);
        });
    }

    public void disableWarning(final String sessionCode, final Callback<Integer> callback) {
        ThreadUtils.requestSync(() -> {
            FutureIndexModel model = new FutureIndexModel();
            model.disableWarning(sessionCode, callback);
        });
    }

    /**
     * The callback is passed through unwrapped, so it receives the Pair list directly.
     */
    public void requestRecentlyMessage(String sessionCode, final CallbackAdapter<Pair<String, String>> callback) {
        ThreadUtils.requestSync(() -> {
            FutureIndexModel model = new FutureIndexModel();
            model.requestRecentlyMessage(sessionCode, callback);
        });
    }

}
