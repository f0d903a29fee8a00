/*
 * Maintains one WebSocket connection for market quotation pushes. Each incoming message is parsed
 * on a handler thread and sent, according to its reqtype, to the callback of every registered push
 * parameter as a tick list, a quote list, a broker set or a server time. Each parameter in mParams
 * supplies its own register, delete and heartbeat request strings. A Timer resends the heartbeat
 * requests every 30 s, and if no sync reply arrives within 90 s it forces a disconnect or a
 * reconnect. Lifecycle and fragment callbacks set pause, stop, destroy and shown flags, which
 * decide whether pushes are handled, syncs are sent and reconnects are scheduled 15 s after a
 * close or an error.
 */
package com.cyvivio.app.main.market.quotation;

import android.os.Handler;
import android.text.TextUtils;

import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.common.AccountUtil;
import com.velvono.common.HandlerThreadHelper;
import com.velvono.http.websocket.WebSocketConnection;
import com.velvono.http.websocket.push.AbsBusinessManager;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.JsonUtil;
import com.velvono.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebSocketQuotationManager extends AbsBusinessManager {

    /**
     * Add, delete and sync requests come back with these reqtypes. Only a 202 reply refreshes
     * lastGotSyncTime; the other two only forward the server time.
     */
    private static final int REQTYPE_ADD_PUSH = 200;
    private static final int REQTYPE_DELETE_PUSH = 201;
    private static final int REQTYPE_SYNC_PUSH = 202;
    //交易所，实时推送
    private static final int REQTYPE_BROKER = 252;
    /**
     * 250 carries quote symbols and 251 carries tick lists; handleMessageImpl checks both values.
     */
    private static final int REQTYPE_QUOTE = 250;
    private static final int REQTYPE_TICK = 251;

    /**
     * 同步推送间隔30秒多发送一次
     */
    private static final int SYNC_PUSH = 30000;
    /**
     * 延迟 SYNC_DELAY_PUSH 之后检查，没有成功同步，则重新连接
     */
    private static final int SYNC_DELAY_PUSH = 90000;

    public static final String TAG = "WebSocketQuotationManager";
    /**
     * These are the keys of the arrays under "data". A message is dispatched only when its key is
     * present and non-null.
     */
    private static final String TICK = "tick";
    private static final String SYMBOL = "symbol";


    /**
     * 单推推送市场状态数据
     */
    public static final int PUSH_QUOTE = 1;
    /**
     * 单推成交价推送数据
     */
    public static final int PUSH_TICK = 2;
    /**
     * 单推交易所推送数据
     */
    public static final int PUSH_BROKER = 4;

    /**
     * It is copy-on-write, so the handler thread, the heartbeat timer and lifecycle calls can
     * iterate it while others add or remove entries. addPushParameter rejects entries equal to
     * ones already present.
     */
    private final CopyOnWriteArrayList<WebSocketContract.PushParameter> mParams
            = new CopyOnWriteArrayList<>();

    /**
     * It is null until the first onOpen, and each open replaces it because a cancelled Timer
     * cannot be scheduled again. The helper methods below do nothing while it is null.
     */
    private HeartBeatThread heartBeat;

    /**
     * 是否暂停重连
     */
    private boolean isStopReconnect = false;
    /**
     * 是否取消推送
     */
    private boolean isUnregister = false;
    /**
     * 是否执行主动断开连接
     */
    private boolean isDisconnectCalled = false;

    /**
     * It is read and written only through synchronized accessors. When true, every message is
     * dropped after the lifecycle check.
     */
    private boolean needInterceptPush = false;//true intercept,false不拦截

    /**
     * The lifecycle callbacks set these flags, and needReconnect, canReceivePush and canSyncPush
     * combine them. isFragmentShown starts true, so a manager that never gets fragment callbacks
     * counts as visible.
     */
    private boolean isPause = false;
    private boolean isStop = false;
    private boolean isDestroy = false;
    private boolean isFragmentShown = true;
    /**
     * 是否已经断开，且不重连。
     */
    private boolean disconnectedWithoutRetry = false;

    //记录最新一次同步推送的响应时间
    private long lastGotSyncTime = 0L;
    /**
     * The heartbeat sets it after each send. Its gap from lastGotSyncTime measures how long the
     * server has been silent. A lastGotSyncTime of 0 means the baseline is not set yet.
     */
    private long lastSentSyncTime = 0L;

    /**
     * connect and reconnect set OPENING or REOPENING, onOpen sets OPEN, and onClose or onError set
     * CLOSE or ERROR. Only delayReconnect reads it.
     */
    private int connectState = STATE_PREPARE;
    public static final int STATE_PREPARE = -1;
    public static final int STATE_OPEN = 0;
    public static final int STATE_OPENING = 1;
    public static final int STATE_REOPENING = 2;
    public static final int STATE_CLOSE = 3;
    public static final int STATE_ERROR = 4;

    /**
     * It is a single instance so removeCallbacks can cancel a pending post. It checks
     * needReconnect again when it runs, because the flags may change during the 15 s delay.
     */
    private final Runnable reconnectTask = () -> {
        if (needReconnect()) {
            reconnect();
        }
    };

    /**
     * It posts to the helper's thread. Message parsing, reconnect tasks and delayed sync checks
     * all run there one at a time.
     */
    private final Handler mHandler;
    private final HandlerThreadHelper mHandlerThreadHelper;

    /**
     * The push URL is read from AccountUtil once here. onClose may replace it.
     */
    WebSocketQuotationManager(String name) {
        super(name, AccountUtil.getQuotationPushUrl());
        mHandlerThreadHelper = new HandlerThreadHelper(name);
        mHandler = mHandlerThreadHelper.getHandlerForThread();
    }

    @Override
    protected void handleMessage(String message) {
        // When the helper reports thread id -1, the message is handled on the caller's thread
        // instead of being posted.
        if (mHandlerThreadHelper.getThreadId() != -1) {
            mHandler.post(() -> handleMessageImpl(message));
        } else {
            handleMessageImpl(message);
        }
    }

    private void handleMessageImpl(String message) {
        try {
            // Messages are dropped while the manager is paused, stopped, destroyed or hidden. The
            // log shows which flags are set.
            if (!canReceivePush()) {//消息不能被处理
                LogUtils.DEBUG.v(getName(), getName() + ">>注销推送" + isUnregister + "/关闭连接" + isDisconnectCalled
                        + "，生命周期状态isPause=" + isPause + ", isStop=" + isStop + ", isDestroy" +
                        "=" + isDestroy);
                return;
            }

            if (doNotUpdateToUi(getName())) return;
            JSONObject json = new JSONObject(message);
            // optInt returns 0 for a missing field. No branch matches 0, so such a message is
            // ignored.
            int reqId = json.optInt("reqid");
            int reqType = json.optInt("reqtype");
            String timeStr = json.optString("servertime");
            JSONObject data = json.optJSONObject("data");
            // Tick and quote messages need their array key to be non-null. A broker message needs
            // only a non-null data object.
            if (reqType == REQTYPE_TICK && data != null && !data.isNull(TICK)) {//Tick成交推送，针对每一个成交
                handleTickPushList(json, timeStr, reqId);
            } else if (reqType == REQTYPE_QUOTE && data != null && !data.isNull(SYMBOL)) {//报价数据实时推送
                handleQuotePushList(json, timeStr, reqId);
            } else if (reqType == REQTYPE_BROKER && data != null) {
                handleBrokerSet(data);
            } else if (reqType == REQTYPE_ADD_PUSH || reqType == REQTYPE_DELETE_PUSH
                    || reqType == REQTYPE_SYNC_PUSH) {//推送请求返回
                if (reqType == REQTYPE_SYNC_PUSH) {
                    lastGotSyncTime = System.currentTimeMillis();
                }
                handleServerTime(json);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result depends only on the intercept flag.
     */
    private boolean doNotUpdateToUi(String page) {
        if (isNeedInterceptPush()) {//需拦截push
            return true;
        }
        return false;
    }

    /**
     * The message's servertime takes precedence over the tick's own time. For example, with
     * servertime "" and tick time "10:00:01", serverTime becomes "10:00:01". An empty list
     * triggers no callback.
     */
    private void handleTickPushList(JSONObject json, String timeStr, int reqId) {
        List<TickPush> tickList = handlePushList(json, TICK, TickPush.class);
        if (tickList.size() > 0) {
            for (TickPush tickPush : tickList) {
                tickPush.serverTime = !TextUtils.isEmpty(timeStr) ? timeStr : tickPush.time;
            }
            for (WebSocketContract.PushParameter param : mParams) {
                if (param.getCallback() != null) {
                    param.getCallback().onTickListPush(tickList, reqId);
                }
            }
        }
    }

    /**
     * The precedence is the reverse of ticks: a symbol's own time wins, and servertime is used
     * only when that time is empty.
     */
    private void handleQuotePushList(JSONObject json, String timeStr, int reqId) {
        List<Symbol> symbolList = handlePushList(json, SYMBOL, Symbol.class);
        for (Symbol symbol : symbolList) {
            symbol.serverTime = TextUtils.isEmpty(symbol.time) ? timeStr : symbol.time;
        }
        if (symbolList.size() > 0) {
            for (WebSocketContract.PushParameter param : mParams) {
                if (param.getCallback() != null) {
                    param.getCallback().onQuoteListPush(symbolList, reqId);
                }
            }
        }
    }

    /**
     * Any failure, such as missing data, a missing array or a non-object item that makes
     * optJSONObject return null, discards the whole list and returns an empty one. For example, if
     * the second of three items is a number, no items are returned. Whatever jsonToBean returns is
     * added as it is.
     */
    private <T> List<T> handlePushList(JSONObject json, String key, Class<T> tClass) {
        try {
            JSONObject data = json.optJSONObject("data");
            JSONArray array = data.optJSONArray(key);
            int length = array.length();
            List<T> list = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                JSONObject itemObj = array.optJSONObject(i);
                T item = JsonUtil.jsonToBean(itemObj.toString(), tClass);
                list.add(item);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>(0);
    }

    /**
     * The whole data object is converted to one BrokerSet. A null result triggers no callback.
     */
    private void handleBrokerSet(JSONObject data) {
        try {
            BrokerSet brokerSet = JsonUtil.jsonToBean(data.toString(), BrokerSet.class);
            if (brokerSet != null) {
                for (WebSocketContract.PushParameter param : mParams) {
                    if (param.getCallback() != null) {
                        param.getCallback().onBrokerSetPush(brokerSet);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The current local time string is used only when the servertime key is absent.
     */
    private void handleServerTime(JSONObject json) {
        String serverTime = json.optString("servertime", DateTimeUtils.getCurrentTimeString());
        for (WebSocketContract.PushParameter param : mParams) {
            if (param.getCallback() != null) {
                param.getCallback().onServerTimePush(serverTime);
            }
        }
    }

    /**
     * The unregister and no-retry flags are cleared, so a later close can lead to a reconnect
     * again.
     */
    @Override
    public void connect() {
        super.connect();
        connectState = STATE_OPENING;
        isUnregister = false;
        disconnectedWithoutRetry = false;
    }

    @Override
    public void reconnect() {
        super.reconnect();
        connectState = STATE_REOPENING;
        isUnregister = false;
        disconnectedWithoutRetry = false;
    }

    /**
     * After 5 s on the handler, it does nothing when the state is CLOSE or ERROR, since those
     * paths schedule their own reconnect. Otherwise it replaces any pending reconnect task with a
     * new one 15 s later. The reconnect therefore starts about 20 s after the call.
     */
    public void delayReconnect() {
        mHandler.postDelayed(() -> {
            if (this.connectState != STATE_CLOSE && this.connectState != STATE_ERROR) {
                if (needReconnect()) {
                    removeReconnectTask();
                    if (!isStopReconnect) {
                        addReconnectTask();
                    }
                }
            }
        }, 5000);
    }

    public boolean isUnregister() {
        return isUnregister;
    }

    /**
     * Duplicates are detected with equals, so adding an equal parameter twice keeps one entry.
     */
    public void addPushParameter(WebSocketContract.PushParameter param) {
        if (param != null && !mParams.contains(param)) {
            mParams.add(param);
        }
    }

    /**
     * It only removes the parameter from the list. No delete request is sent.
     */
    void removePushParameter(WebSocketContract.PushParameter param) {
        mParams.remove(param);
    }

    /**
     * It resends registration for every stored parameter. The addPushParameter call inside is a
     * no-op for entries already stored.
     */
    public void registerPush() {
        for (WebSocketContract.PushParameter param : mParams) {
            this.registerPush(param);
        }
    }

    /**
     * getRequest(true, false) builds the register request and getRequest(true, true) builds the
     * heartbeat request. The register request is sent only while connected. The heartbeat request
     * is kept only if a heartbeat timer exists.
     */
    public void registerPush(WebSocketContract.PushParameter param) {
        this.isUnregister = false;
        this.addPushParameter(param);
        String registerRequest = param.getRequest(true, false);
        String heartBeatRequest = param.getRequest(true, true);

        this.registerPush(registerRequest);
        this.addHeartBeatRequest(heartBeatRequest);
    }

    /**
     * Heartbeat requests are emptied so the timer stops sending syncs. Parameters stay in mParams,
     * so registerPush() can restore them later.
     */
    public void unregisterPush() {
        this.isUnregister = true;
        this.clearHeartBeatRequests();

        List<String> unregisterRequests = getDeleteRequests();
        for (String unregisterRequest : unregisterRequests) {
            this.deletePushRegister(unregisterRequest);
        }
    }

    /**
     * It sends the sync-push request that RequestUtils builds for 2021. mParams and the heartbeat
     * list are left untouched.
     */
    public void clearAllRegisterPush() {
        String request = RequestUtils.getSyncPushRequest(2021).toString();
        this.sendTextMessage(request);
    }

    /**
     * getRequest(false, false) gives each parameter's delete request.
     */
    private List<String> getDeleteRequests() {
        List<String> requests = new ArrayList<>(mParams.size());
        for (WebSocketContract.PushParameter param : mParams) {
            String request = param.getRequest(false, false);
            requests.add(request);
        }
        return requests;
    }

    /**
     * Heartbeat removal relies on getRequest(true, true) returning a string equal to the stored
     * one. A null parameter is ignored.
     */
    public void unregisterPush(WebSocketContract.PushParameter param) {
        if (param != null) {
            this.removePushParameter(param);
            String heartBeatRequest = param.getRequest(true, true);
            this.removeHeartBeatRequest(heartBeatRequest);
            String request = param.getRequest(false, false);
            this.deletePushRegister(request);
        }
    }

    private void deletePushRegister(String request) {
        LogUtils.DEBUG.v(TAG, "发送删除推送信息：" + request);
        this.sendTextMessage(request);
    }

    /**
     * The no-retry flag is reset here, so disconnectWithoutRetry must set it again after calling
     * this.
     */
    @Override
    public void disconnect() {
        super.disconnect();
        isDisconnectCalled = true;
        disconnectedWithoutRetry = false;
        if (heartBeat != null) {
            heartBeat.stopHeartBeat();
        }
    }

    /**
     * The order is required: disconnect() clears the flag, so it is set only after that call.
     */
    @Override
    public void disconnectWithoutRetry() {
        this.disconnect();
        disconnectedWithoutRetry = true;
    }

    private void clearHeartBeatRequests() {
        if (heartBeat != null) {
            heartBeat.clearRequest();
        }
    }

    private void addHeartBeatRequest(String request) {
        if (heartBeat != null) {
            heartBeat.updateRequest(request);
        }
    }

    private void removeHeartBeatRequest(String request) {
        if (heartBeat != null) {
            heartBeat.removeRequest(request);
        }
    }

    /**
     * The list overload of updateRequest uses addAll, so duplicates inside requests are all kept.
     */
    public void addAllHeartBeatRequest(List<String> requests) {
        if (heartBeat != null) {
            heartBeat.clearRequest();
            heartBeat.updateRequest(requests);
        }
    }

    /**
     * Each open gets a fresh timer, seeded with the heartbeat requests of all current parameters.
     * Its first run happens at once.
     */
    @Override
    public void onOpen() {
        super.onOpen();
        connectState = STATE_OPEN;
        isDisconnectCalled = false;
        if (heartBeat != null) {
            heartBeat.stopHeartBeat();
        }
        // The old timer is stopped first so two timers never send syncs on the same connection.
        heartBeat = new HeartBeatThread(getWebSocketConnection());
        List<String> list = new ArrayList<>(mParams.size());
        for (WebSocketContract.PushParameter param : mParams) {
            String registerHeartBeatRequest = param.getRequest(true, true);
            list.add(registerHeartBeatRequest);
        }
        heartBeat.updateRequest(list);
        heartBeat.startHeartBeat();
    }

    @Override
    public void onClose(int timelapse, String localAddress, boolean isClientClose) {
        super.onClose(timelapse, localAddress, isClientClose);
        connectState = STATE_CLOSE;
        if (heartBeat != null) {
            heartBeat.stopHeartBeat();
        }
        // Calling disconnect also marks the close as client-initiated and stops the heartbeat.
        // disconnectedWithoutRetry keeps its earlier value, so a no-retry request still blocks
        // needReconnect below.
        boolean withoutRetry = disconnectedWithoutRetry;
        disconnect();
        disconnectedWithoutRetry = withoutRetry;
        printState();
        String oldAddress = getAddress();
        if (!TextUtils.isEmpty(oldAddress) && oldAddress.startsWith("ws://null:0")) {
            String newAddress = AccountUtil.getQuotationPushUrl();
            LogUtils.DEBUG.e(TAG, "onClose() oldAddress=" + oldAddress + ", newAddress=" +
                    newAddress);
            setAddress(newAddress);
        }
        // Any pending task is removed first, so at most one reconnect is queued.
        if (this.needReconnect()) {
            LogUtils.DEBUG.e(TAG, "重连 onClose()");
            removeReconnectTask();
            if (!isStopReconnect) {
                addReconnectTask();
            }
        }
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        connectState = STATE_ERROR;
        // disconnect() resets disconnectedWithoutRetry to false, so the check below depends only
        // on the lifecycle flags.
        disconnect();
        if (this.needReconnect()) {
            removeReconnectTask();
            if (!isStopReconnect) {
                addReconnectTask();
            }
        }
    }

    /**
     * When not connected nothing is sent. The parameter stays in mParams, and onOpen builds
     * heartbeat requests from it.
     */
    private void registerPush(String request) {
        this.isUnregister = false;
        if (isConnected()) {
            LogUtils.DEBUG.d(TAG, "发送添加推送信息：" + request);
            this.sendTextMessage2(request);
        }
    }

    /**
     * It binds one Timer to the connection captured at open and keeps the copy-on-write list of
     * request strings resent on each run.
     */
    private class HeartBeatThread extends Timer {
        private final WebSocketConnection wsc;
        private TimerTask tt;
        private final CopyOnWriteArrayList<String> mRequests;

        HeartBeatThread(WebSocketConnection wsc) {
            this.wsc = wsc;
            mRequests = new CopyOnWriteArrayList<>();
        }

        void startHeartBeat() {
            tt = new TimerTask() {
                @Override
                public void run() {
                    String tag = TextUtils.isEmpty(getName()) ? "[push]" : getName();
                    try {
                        // It skips the sync when there is no connection, when the connection is
                        // down or when the lifecycle blocks it. If the connection is down but
                        // reconnecting is allowed, it resets the baseline and calls reconnect
                        // directly, without the 15 s task.
                        if (wsc == null || !wsc.isConnected() || !canSyncPush()) {
                            log("执行同步推送定时器，不同步。tag=" + tag + ", isUnregister=" + isUnregister
                                    + ", canSyncPush=" + canSyncPush()
                                    + ", needReconnect=" + needReconnect()
                                    + ", wsc=" + wsc
                                    + ", isConnected=" + (wsc != null && wsc.isConnected()));
                            if (wsc != null && !wsc.isConnected() && canSyncPush() && needReconnect()) {
                                lastGotSyncTime = 0L;
                                reconnect();
                                log("执行同步推送定时器，不同步但重连：网络对象不为null，但连接状态是false，其他重连" +
                                        "条件都允许。");
                            }
                            return;
                        }
                        log("执行同步推送定时器。tag=" + tag);
                        for (String request : mRequests) {
                            wsc.sendTextMessage(request);
                            log("同步推送>>" + getName() + ">> " + request);
                        }
                        // With no requests nothing is sent, and both sync times keep their values.
                        if (mRequests.isEmpty()) {
                            log("同步推送>>" + getName() + ">> 没有推送请求");
                            return;
                        }
                        lastSentSyncTime = System.currentTimeMillis();
                        // The first send after a reset becomes the baseline. For example, with a
                        // reply at t=0 and sends at 30, 60 and 90 s, the gap at 90 s is 90000 ≥
                        // SYNC_DELAY_PUSH, so three sends went unanswered.
                        if (lastGotSyncTime == 0L) {
                            lastGotSyncTime = lastSentSyncTime;
                            return;
                        }
                        //延迟一段时间执行
                        if (lastSentSyncTime - lastGotSyncTime >= SYNC_DELAY_PUSH) {
                            // The gap is checked again 1 s later on the handler thread, so a sync
                            // reply handled in that second cancels the action. Resetting
                            // lastGotSyncTime to 0 makes the next run set a new baseline.
                            mHandler.postDelayed(() -> {
                                long offset = lastSentSyncTime - lastGotSyncTime;
                                if (offset >= SYNC_DELAY_PUSH) {
                                    if (wsc.isConnected()) {
                                        disconnect();
                                        delayReconnect();
                                        String log = "tag=" + tag + "，三次同步推送没有收到回包，断开连接，然后重连!";
                                        log(log);
                                    } else {
                                        if (needReconnect()) {
                                            reconnect();
                                            String log = "tag=" + tag + "，三次同步推送没有收到回包，重新连接!";
                                            log(log);
                                        }
                                    }
                                    lastGotSyncTime = 0L;
                                }

                                // This log is written even when the recheck found the gap below
                                // the limit.
                                String log = "tag=" + tag + "，三次同步推送没有收到回包，断开连接：lastSentSyncTime-lastGotSyncTime=" + offset;
                                log(log);
                            }, 1000);
                        }
                    } catch (Exception e) {
                        LogUtils.DEBUG.e(TAG, "同步数据异常>>" + getName(), e);
                    }
                }
            };
            // The first run starts with no delay, and each later run follows SYNC_PUSH
            // milliseconds after the one before.
            heartBeat.schedule(tt, 0, SYNC_PUSH);
        }

        /**
         * A cancelled Timer cannot be reused, which is why onOpen builds a new one.
         */
        void stopHeartBeat() {
            tt.cancel();
            cancel();
        }

        /**
         * It ignores empty strings and duplicates. The list overload below does neither.
         */
        void updateRequest(String request) {
            if (!TextUtils.isEmpty(request) && !mRequests.contains(request)) {
                mRequests.add(request);
            }
        }

        void removeRequest(String request) {
            mRequests.remove(request);
        }

        void updateRequest(List<String> requests) {
            if (requests != null && requests.size() > 0) {
                mRequests.addAll(requests);
            }
        }

        void clearRequest() {
            mRequests.clear();
        }
    }

    private void log(String msg) {
        LogUtils.DEBUG.d(TAG, msg);
    }

    /**
     * It waits 15 s, and reconnectTask checks the flags again when it runs.
     */
    private void addReconnectTask() {
        if (mHandler != null) {
            mHandler.postDelayed(reconnectTask, 15000);
        }
    }

    private void removeReconnectTask() {
        if (mHandler != null) {
            mHandler.removeCallbacks(reconnectTask);
        }
    }

    /**
     * Nothing in this class sets isStopReconnect back to false.
     */
    public void stopReconnectTask() {
        this.isStopReconnect = true;
        removeReconnectTask();
    }

    /**
     * Each parameter is cleared and the list is emptied, so a later registerPush() has nothing to
     * send.
     */
    public void clear() {
        for (WebSocketContract.PushParameter param : mParams) {
            if (param != null) {
                param.clear();
            }
        }
        mParams.clear();
        clearHeartBeatRequests();
    }

    /**
     * It uses the same lifecycle checks as canReceivePush and canSyncPush, and it also honours a
     * no-retry disconnect.
     */
    private boolean needReconnect() {
        return !isPause
                && !isStop
                && !isDestroy
                && isFragmentShown
                && !disconnectedWithoutRetry;
    }

    private boolean canReceivePush() {
        return !isPause
                && !isStop
                && !isDestroy
                && isFragmentShown;
    }

    private boolean canSyncPush() {
        return !isPause
                && !isStop
                && !isDestroy
                && isFragmentShown;
    }

    public synchronized boolean isNeedInterceptPush() {
        return needInterceptPush;
    }

    public synchronized void setNeedInterceptPush(boolean needIntercept) {
        this.needInterceptPush = needIntercept;
    }

    /**
     * It re-registers or reconnects only when coming back from a pause while shown. For example,
     * after onPause has disconnected, isConnected is false, so connect is called. The flags are
     * cleared only after that.
     */
    @Override
    public void onResume() {
        if (isPause && isFragmentShown) {
            if (isConnected()) {
                this.registerPush();
            } else {
                this.connect();
            }
        }
        isPause = false;
        isStop = false;
        isDestroy = false;
    }

    /**
     * isPause is left as it is, so onResume can still see that the manager was paused.
     */
    @Override
    public void onStart() {
        isStop = false;
        isDestroy = false;
    }

    /**
     * It connects only when no connection is already open.
     */
    @Override
    public void onCreate() {
        isPause = false;
        isStop = false;
        isDestroy = false;
        if (!isConnected()) {
            connect();
        }
    }

    /**
     * Delete requests need the open connection, so they are sent before disconnect. Setting
     * isPause afterwards blocks the reconnect that onClose would otherwise schedule.
     */
    @Override
    public void onPause() {
        if (isConnected()) {
            unregisterPush();
        }
        disconnect();
        isPause = true;
        isStop = false;
        isDestroy = false;
    }

    @Override
    public void onStop() {
        isPause = true;
        isStop = true;
        isDestroy = false;
    }

    @Override
    public void onDestroy() {
        if (isConnected()) {
            unregisterPush();
            clear();
            disconnectWithoutRetry();
        }
        mHandlerThreadHelper.quitSafely();
        isPause = true;
        isStop = true;
        isDestroy = true;
    }

    /**
     * The flag is set after connect or registerPush, so needReconnect still sees the earlier value
     * during those calls.
     */
    @Override
    public void onFragmentShown() {
        if (isConnected()) {
            registerPush();
        } else {
            connect();
        }
        isFragmentShown = true;
    }

    /**
     * A no-retry disconnect plus isFragmentShown=false keeps onClose from scheduling a reconnect.
     */
    @Override
    public void onFragmentHidden() {
        if (isConnected()) {
            unregisterPush();
        }
        disconnectWithoutRetry();
        isFragmentShown = false;
    }

    /**
     * Parameters are cleared even when the connection is already down.
     */
    @Override
    public void onDestroyView() {
        if (isConnected()) {
            unregisterPush();
        }
        clear();
        disconnectWithoutRetry();
    }

    public boolean isPause() {
        return isPause;
    }

    public boolean isStop() {
        return isStop;
    }

    public boolean isDestroy() {
        return isDestroy;
    }

    public boolean isFragmentShown() {
        return isFragmentShown;
    }

    /**
     * It is called from onClose to log the flags that needReconnect will read.
     */
    private void printState() {
        LogUtils.DEBUG.e(TAG, "[" + getName() + "]pause=" + isPause
                + ", stop=" + isStop
                + ", destroy=" + isDestroy
                + ", fragment=" + isFragmentShown
                + ", withoutRetry=" + disconnectedWithoutRetry
        );
    }
}
