/*
 * Decides, about every 15 seconds, which trading phase the selected market is in according to
 * server time, and announces it as a local broadcast. A main-looper Handler re-posts syncTask
 * every 15 seconds and syncMarketInfoTask every 10 minutes. runImpl fetches the server time, from
 * a heartbeat when market info is live or from a fresh market info request when it is missing or
 * cached. checkTradeTime then sorts that time into one action and sends it with the market info
 * attached. A nested Timer also refreshes the login session code every 10 seconds while a user is
 * logged in; startTimer must be called before any of this repeats.
 */
package com.cyvivio.app.main.market.quotation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvivio.app.main.market.quotation.entity.CallAuction;
import com.cyvivio.app.main.market.quotation.entity.HeartBeat;
import com.cyvivio.app.main.market.quotation.entity.ITradeTime;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;
import com.cyvivio.app.main.user.model.UserPresenter;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.event.MessageEvent;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 通过读取服务器时间，以计算是否在交易时间段内，且每15秒向服务器获取一次服务器时间
 */
public class CleanTimer {

    public static final String TAG = "CleanTimer";
    /**15秒同步一次服务器时间信息*/
    public static final long SYNC_FIFTEEN_SECOND = 15*1000;

    private static final long SYNC_TEN_MINUTES = 10*60*1000;

    /**
     * Local broadcast actions sent by checkTradeTime; each intent carries KEY_SERVER_TIME and
     * KEY_MARKET_INFO extras built by getIntent.
     */
    static final String ACTION_IN_CALL_AUCTION = "dzkj.app.action.IN_CALL_AUCTION";

    static final String ACTION_BETWEEN_CALL_AUCTION_AND_OPEN = "dzkj.app.action.BETWEEN_CALL_AUCTION_AND_OPEN";

    static final String ACTION_CLEAR_DATA = "dzkj.app.action.CLEAR_DATA";

    static final String ACTION_NEED_SYNC_TREND_DATA = "dzkj.app.action.SYNC_TREND_DATA";

    static final String ACTION_IN_TRADE_TIME = "dzkj.app.action.IN_TRADE_TIME";

    static final String ACTION_OTHERS = "dzkj.app.action.OTHERS";

    static final String KEY_SERVER_TIME = "serverTime";

    static final String KEY_MARKET_INFO = "marketInfo";

    /**
     * Lazily created singleton; release and staticRelease set it back to null so the next
     * getInstance builds a fresh instance.
     */
    private static CleanTimer mInstance;

    /**
     * Starts true so the first startTimer posts syncTask; guarded by the TAG lock together with
     * posting and removing syncTask.
     */
    private boolean isStop = true;
    /**
     * Market and trade-time ids read on every sync tick; set them with setMarketId before or while
     * the timer runs.
     */
    private int marketId = 0;
    private int tradeTimeId;
    /**
     * Last server time from a heartbeat or market info reply; starts as local time so
     * getServerTime has a value before the first reply.
     */
    private String serverTime = DateTimeUtils.getLocalTime();

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both saw null from each creating one.
     */
    public static CleanTimer getInstance(){
        if (mInstance == null){
            synchronized (CleanTimer.class){
                if (mInstance == null){
                    mInstance = new CleanTimer();
                }
            }
        }
        return mInstance;
    }

    public static void staticRelease(){
        if (mInstance != null){
            mInstance.release();
            mInstance = null;
        }
    }

    /**
     * Unlike getInstance, never creates an instance, so it returns null before the first
     * getInstance or after release.
     */
    public static CleanTimer getInstanceOnly(){
        return mInstance;
    }

    public void setMarketId(int marketId, int tradeTimeId) {
        this.marketId = marketId;
        this.tradeTimeId = tradeTimeId;
    }


    final QuotationPresenter mPresenter = new QuotationPresenter();

    /**
     * Every 10 minutes re-reads the market config and requests the market info list for all
     * markets from MarketUtils.getMarkets(), then schedules itself again.
     */
    private final Runnable syncMarketInfoTask = new Runnable() {
        @Override
        public void run() {
            //请求更新市场信息
            int[] marketIds = MarketUtils.getMarkets();
            AccountUtil.readMarketConfig(BUtils.getApp());
            ThreadUtils.requestSync(
                    ()->mPresenter.requestMarketInfoList(marketIds, new UpdatableAdapter<MarketInfo>() {})
            );
            mSyncHandler.postDelayed(this, SYNC_TEN_MINUTES);
            LogUtils.DEBUG.d(TAG, "更新所有市场信息。");
        }
    };

    /**
     * Heartbeat of the class: starts one server-time request, marks the timer running, schedules
     * the next run 15 seconds later, and restarts the session check.
     */
    private final Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            //请求服务器时间
            ThreadUtils.requestSync(()->runImpl());
            // Locked on TAG like stopTimer, so setting isStop and posting the next run happen as
            // one step relative to a stop.
            synchronized (TAG){
                isStop = false;
                //重复请求服务器时间
                mSyncHandler.postDelayed(this, SYNC_FIFTEEN_SECOND);
            }
            // Counts down the ticks runImpl may still act on; from Integer.MAX_VALUE this does not
            // reach zero in practice.
            mCount--;
            // Restarting cancels the old Timer, so each 15-second tick sets the session check back
            // to its 1-second first delay.
            mCheckOfflineThread.start();
        }
    };

    final Handler mSyncHandler = new Handler(Looper.getMainLooper());

    /**
     * runImpl does nothing once this drops to 0 or below.
     */
    private int mCount = Integer.MAX_VALUE;

    private final CheckOfflineThread mCheckOfflineThread;

    /**
     * The session check starts with the first getInstance, before startTimer is ever called.
     */
    private CleanTimer(){
        mCheckOfflineThread = new CheckOfflineThread();
        mCheckOfflineThread.start();
    }

    private void runImpl(){
        try {
            // Any exception here, including one thrown while building a request, is only logged,
            // so a failed tick does not stop the 15-second loop.
            if (mCount > 0) {
                // 清盘定时器
                MarketInfo marketInfo = MarketUtils.get(marketId);

                final QuotationPresenter mPresenter = this.mPresenter;
                // Requests the trade-time record only when an id is set and MarketUtils has none
                // for it, so later ticks stop asking once it is loaded.
                if (this.tradeTimeId > 0 && MarketUtils.getTradeTime(this.tradeTimeId) == null){
                    mPresenter.requestTradeTimeById(this.tradeTimeId, new UpdatableAdapter<SymbolOCTime>() {});
                }
                // Market info that is missing or was loaded from the cache file cannot supply a
                // live server time, so the else branch requests fresh market info instead of a
                // heartbeat.
                boolean isCacheMarket = marketInfo == null || marketInfo.isFromCacheFile();

                if (!isCacheMarket) {
                    // In this branch marketInfo is known to be non-null; the heartbeat time is
                    // written into it, into this class and into MarketUtils before the phase
                    // check.
                    mPresenter.requestHeartBeat(new UpdatableAdapter<HeartBeat>() {
                        @Override
                        public void onUpdateDataList(List<HeartBeat> dataList, int requestCode, String tag) {
                            HeartBeat info = dataList.get(0);
                            marketInfo.serverTime = info.serverTime;
                            CleanTimer.this.serverTime = info.serverTime;
                            MarketUtils.updateMarketServerTime(info.serverTime);
                            checkTradeTime(marketInfo, info.serverTime);
                        }
                    });
                } else {
                    mPresenter.requestMarketInfo(marketId, new UpdatableAdapter<MarketInfo>() {

                        @Override
                        public void onUpdateDataList(List<MarketInfo> dataList, int requestCode, String tag) {
                            MarketInfo info = dataList.get(0);
                            CleanTimer.this.serverTime = info.serverTime;
                            checkTradeTime(info, info.serverTime);
                        }
                    });
                }
            }
        }catch (Exception e){
            LogUtils.DEBUG.e(TAG, "执行同步失败", e);
        }
    }


    /**
     * Checks run in a fixed order and send exactly one phase action, except the first minutes
     * after open, which send both the trend-sync and in-trade actions. A different trade day wins
     * over everything, and the clearing window is tested before any trading check.
     */
    private void checkTradeTime(MarketInfo marketInfo, String serverTime) {

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(BUtils.getApp());
        // Formatted only for the debug log lines below; an unparsable time gives an empty string.
        String quoteTime = getServerTime(serverTime, marketInfo.timeZone);
        String errInfo = " 市场：[" + marketInfo.market + ", " + marketInfo.marketName + "]";
        // Outside the market's current trade day the state is always reported as ACTION_OTHERS,
        // whatever the minute would suggest.
        if (!isSameTradeDay(marketInfo, serverTime)){
            LogUtils.DEBUG.d(TAG, quoteTime + " 不同的交易日；" + errInfo);
            broadcastManager.sendBroadcast(getIntent(ACTION_OTHERS, marketInfo));
            return;
        }
        if (isClearTime(marketInfo, serverTime)) {
            if (isInCallAuction(marketInfo, serverTime)) {
                //集合竞价
                LogUtils.DEBUG.d(TAG, quoteTime + " 清盘时间范围内：集合竞价期间；" + errInfo);
                broadcastManager.sendBroadcast(getIntent(ACTION_IN_CALL_AUCTION, marketInfo));
            } else if (isBetweenCallAuctionAndOpen(marketInfo, serverTime)) {
                //集合竞价与开盘之间
                LogUtils.DEBUG.d(TAG, quoteTime + " 清盘时间范围内：集合竞价之后，开盘之前；" + errInfo);
                broadcastManager.sendBroadcast(getIntent(ACTION_BETWEEN_CALL_AUCTION_AND_OPEN, marketInfo));
            } else {
                //其它情况时
                LogUtils.DEBUG.d(TAG, quoteTime + " 清盘时间范围内；" + errInfo);
                broadcastManager.sendBroadcast(getIntent(ACTION_CLEAR_DATA, marketInfo));
            }
        } else {
            // Tested before isTradeTime because this window also counts as trading, so both
            // broadcasts go out in it.
            if (isAfterOpenSomeMinutes(marketInfo, serverTime)) {
                LogUtils.DEBUG.d(TAG, quoteTime + " 连续竞价时间且开盘前两分钟内；" + errInfo);
                broadcastManager.sendBroadcast(getIntent(ACTION_NEED_SYNC_TREND_DATA, marketInfo));
                broadcastManager.sendBroadcast(getIntent(ACTION_IN_TRADE_TIME, marketInfo));
            } else if(isTradeTime(marketInfo, serverTime)){
                LogUtils.DEBUG.d(TAG, quoteTime + " 连续竞价时间；" + errInfo);
                broadcastManager.sendBroadcast(getIntent(ACTION_IN_TRADE_TIME, marketInfo));
            }else {
                LogUtils.DEBUG.d(TAG, quoteTime + " 非交易时间段内；" + errInfo);
                broadcastManager.sendBroadcast(getIntent(ACTION_OTHERS, marketInfo));
            }
        }
    }

    /**
     * The zone is in whole hours and becomes a millisecond offset, e.g. timeZone 8 gives 8 × 3600
     * × 1000 = 28,800,000.
     */
    private String getServerTime(String serverTime, int timeZone) {
        long timeNetMillis = timeZone * 3600L * 1000;

        try {
            long serverTimeMillis = DateTimeUtils.getTime(serverTime, timeNetMillis);
            Date date = new Date(serverTimeMillis);
            return DateTimeUtils.formatImOnlyTime.format(date);
        }catch(Exception e){
            return "";
        }
    }

    /**
     * Auction bounds are divided by 60 to match the unit of getMinute, e.g. begin 33300 gives 555;
     * both ends are inclusive.
     */
    private boolean isInCallAuction(MarketInfo marketInfo, String serverTime){
        CallAuction time = marketInfo.callAuction;
        if (time != null){
            long start = time.begin / 60;
            long end = time.end / 60;

            long minute = getMinute(serverTime);
            return minute >= start && minute <= end;
        }
        return false;
    }

    /**
     * Strictly after the auction end and strictly before the first open minute; both boundary
     * minutes are excluded.
     */
    private boolean isBetweenCallAuctionAndOpen(MarketInfo marketInfo, String serverTime){
        CallAuction time = marketInfo.callAuction;
        if (time != null) {
            long endOfChallengeInMinutes = time.end / 60;
            long firstOpenMinute = marketInfo.getFirstOpen();

            long minute = getMinute(serverTime);
            return minute > endOfChallengeInMinutes && minute < firstOpenMinute;
        }
        return false;

    }

    /**
     * Window from the first open minute through two minutes later, inclusive, e.g. first open 570
     * covers 570, 571 and 572.
     */
    private boolean isAfterOpenSomeMinutes(MarketInfo marketInfo, String serverTime){
        long start = marketInfo.getFirstOpen();
        long end = start + 2;

        long minute = getMinute(serverTime);
        SymbolOCTime oc = MarketUtils.getTradeTime(BUtils.getApp(), tradeTimeId);
        // During the night session the window moves past midnight by 1440 minutes (24 × 60),
        // placed on the trade-time record's first open.
        if (oc != null && oc.inNightPlateTime(minute)){
            start = 1440 + oc.getFirstOpen();
            end = start + 2;
        }

        return minute >= start &&  minute <= end;
    }

    /**
     * Clearing window runs from the market open up to but not including the first open minute;
     * during a night session the trade-time record's bounds are shifted by one day instead.
     */
    private boolean isClearTime(MarketInfo marketInfo, String serverTime){
        long start = marketInfo.openTime / 60;
        long minute = getMinute(serverTime);
        long end = marketInfo.getFirstOpen();

        SymbolOCTime oc = MarketUtils.getTradeTime(BUtils.getApp(), tradeTimeId);
        if (oc != null && oc.inNightPlateTime(minute)){
            start = oc.open + 24 * 60;
            end = oc.getFirstOpen() + 24 * 60;
        }
        return minute >= start && minute < end;
    }

    /**
     * Prefers the symbol's own trade-time record and falls back to the market's schedule when none
     * is loaded; PointSupplement decides whether the minute falls in a trading session.
     */
    private boolean isTradeTime(MarketInfo marketInfo, String serverTime){
        SymbolOCTime oc = MarketUtils.getTradeTime(BUtils.getApp(), this.tradeTimeId);
        ITradeTime time = oc == null ? marketInfo : oc;
        return PointSupplement.getInstance().validTrendData(time, getMinute(serverTime));
    }

    /**
     * Both day strings are parsed to times so that differently formatted forms of the same day
     * still compare equal.
     */
    private boolean isSameTradeDay(MarketInfo marketInfo, String serverTime){
        String serverTradeDay = DateTimeUtils.getDayByServerTime(serverTime);
        String marketTradeDay = marketInfo.getCurrentTradeDay(serverTime);
        long serverTradeTime = DateTimeUtils.getTime(serverTradeDay);
        long marketInfoTradeTime = DateTimeUtils.getTime(marketTradeDay);

        return serverTradeTime == marketInfoTradeTime;
    }

    private long getMinute(String serverTime){
        return Stocks.getMinute(serverTime);
    }



    /**
     * The server time extra comes from marketInfo.serverTime, which the heartbeat path updates
     * before calling checkTradeTime.
     */
    private Intent getIntent(String action, MarketInfo marketInfo){
        Intent intent = new Intent(action);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SERVER_TIME, marketInfo.serverTime);
        bundle.putSerializable(KEY_MARKET_INFO, marketInfo);
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * Posts syncTask only when stopped, so repeated calls never queue a second 15-second loop. The
     * market info task is removed and re-posted, so each call pushes its next run 10 minutes out.
     */
    public void startTimer(){

        synchronized (TAG){
            if (isStop){
                mSyncHandler.post(syncTask);
            }

            isStop = false;
        }
        mSyncHandler.removeCallbacks(syncMarketInfoTask);
        mSyncHandler.postDelayed(syncMarketInfoTask, SYNC_TEN_MINUTES);
    }


    /**
     * Removes pending runs only; a server-time request already started still finishes and can
     * still broadcast.
     */
    private void stopTimer(){
        synchronized (TAG){
            isStop = true;
            mSyncHandler.removeCallbacks(syncTask);
        }
        mSyncHandler.removeCallbacks(syncMarketInfoTask);
    }

    /**
     * Also cancels the session-check Timer and clears the singleton, so a later getInstance starts
     * over with new state.
     */
    public void release(){
        stopTimer();
        mCheckOfflineThread.interrupt();
        mInstance = null;
    }

    /**
     * Falls back to the device's local time when no server time is held.
     */
    public String getServerTime() {
        if (!TextUtils.isEmpty(serverTime)){
            return serverTime;
        }
        return DateTimeUtils.getLocalTime();
    }

    /**
     * Refreshes the session code on a java.util.Timer thread, not the main looper, at most one
     * request at a time.
     */
    private static class CheckOfflineThread{
        private static final String TAG = "CheckOffline";
        private Timer timer;
        /**
         * Cleared before a refresh request and set again in each of the three callbacks, so a slow
         * reply skips later ticks instead of overlapping them.
         */
        private boolean isRequestOver = true;
        private final UserPresenter presenter;
        CheckOfflineThread(){
            presenter = new UserPresenter();
        }

        /**
         * Counts only ticks that sent a refresh; ticks skipped by the login, pending or outdated
         * checks do not advance it.
         */
        private int count;

        public void start(){
            if (timer != null){
                timer.cancel();
            }

            timer = new Timer();
            // First run 1 second after start, then every 10 seconds at a fixed rate until
            // cancelled.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    if (AccountUtil.isLogin(BUtils.getApp()) && isRequestOver &&  !AccountUtil.isOutdated()){
                        isRequestOver = false;
                        final String sessionCode = AccountUtil.getSessionCode();
                        presenter.requestRefreshingSessionCode(sessionCode, new UpdatableAdapter<JSONObject>() {
                            @Override
                            public void onUpdateDataList(List<JSONObject> dataList, int requestCode, String tag) {
                                isRequestOver = true;
                            }

                            @Override
                            public void onUpdateEmptyList(String errMsg) {
                                isRequestOver = true;
                            }

                            @Override
                            public void onUpdateError(int errCode, String errMsg) {
                                isRequestOver = true;
                                // Codes 1031 and 401 get their own error logs; any other code is
                                // logged as an unexpected reply.
                                if (errCode == 1031){
                                    LogUtils.DEBUG.e(TAG, "已踢线！不合法的sessionCode, 进程PID=" + Process.myPid());
                                } else if (errCode == 401){
                                    LogUtils.DEBUG.e(TAG, "sessionCode已失效！进程PID=" + Process.myPid());
                                } else {
                                    LogUtils.DEBUG.i(TAG, "刷新sessionCode回包异常，code=" + errCode + ", msg=" + errMsg);
                                }
                            }
                        });
                        // Posts MessageEvent(10) on the 1st refresh and then on every 12th, e.g.
                        // counts 0, 12 and 24.
                        if (count % 12 == 0) {
                            EventBus.getDefault().post(new MessageEvent(10));
                        }
                        count++;
                        LogUtils.DEBUG.d(TAG, "检测账号踢线！进程PID=" + Process.myPid() + ", TID=" + Thread.currentThread().getId());
                    }
                }
            }, 1000, 10*1000);
        }

        public void interrupt(){
            if (timer != null){
                timer.cancel();
            }
            LogUtils.ERROR.logd("检测踢线线程中断，检测停止!");
        }
    }
}
