/*
 * Receives push callbacks from the Getui SDK, turns each transmitted payload into a system
 * notification plus an in-app tip window, and tells the rest of the app through local broadcasts.
 * A payload is parsed into GetuiPushInfo, and its extra JSON into GetuiExdata. The numeric message
 * type then picks the target screen and the extras placed in a Bundle. onReceiveMessageData must
 * set the static NOTIFICATION_ID before anything else runs, because createBundle, getIntentByType
 * and notify all read it as the id of the current message. Client-id arrival and handled messages
 * are announced under different broadcast actions.
 */
package com.cyvivio.app.main.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvivio.R;
import com.cyvivio.app.base.SingleTipsActivity;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.launcher.LauncherActivity;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.feature.FutureIndexWarningActivity;
import com.cyvivio.app.main.market.feature.entity.FISignalRecord;
import com.cyvivio.app.main.service.entity.GetuiExdata;
import com.cyvivio.app.main.service.entity.GetuiPushInfo;
import com.cyvivio.app.main.web.activity.WebActivity;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.velvono.util.JsonUtil;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class GetuiIntentService extends GTIntentService {
    private static final String TAG = "GetuiIntentService";

    /**
     * Message type codes carried in the payload's info type. The switch in getMessageDescByType
     * and the branches in handleMessage, notify, getIntentByType and createBundle compare against
     * them.
     */
    public static final int TYPE_SYSTEM = 100;    // 系统消息
    public static final int TYPE_WARN = 200;    // 预警消息
    public static final int TYPE_OPTIONAL_INFO = 300;    // 自选股信息
    public static final int TYPE_OPTIONAL_NOTICE = 400;    // 自选股公告
    public static final int TYPE_OUTDATE = 500;    // 过期消息
    public static final int TYPE_DEAL_INFO = 600;    // 交易提醒
    public static final int TYPE_NEWS = 700;         // 新闻
    public static final int TYPE_SUBSCRIBE = 800;    // 订阅
    public static final int TYPE_READ = 900;         // 已读
    public static final int TYPE_FIWARN = 1_000;     // 期指预警
    public static final int TYPE_EXPERT = 1_100;     // 专家观点
    public static final int TYPE_CLASS_NOTICE = 1_200;  // 开课通知
    public static final int TYPE_AFSA = 1_300;          // afsa预警提示
    public static final int TYPE_NOTICE = 1_400;        // 通知
    public static final int TYPE_INDEX_WARN = 1_500; // 指数预警消息

    /**
     * Internal marker used only by sendBroadcast, kept outside the 100 to 1500 message range so it
     * cannot collide with a real type.
     */
    private static final int TYPE_GET_CID = 8800;

    /**
     * Also the suffix of the single notification channel id built in createBuilder.
     */
    private static final int BEGIN_ID = TYPE_CLASS_NOTICE;
    /**
     * Shared mutable id of the message being handled. It is overwritten on every payload and read
     * by several methods, so it only ever holds the latest message's id.
     */
    private static int NOTIFICATION_ID = BEGIN_ID;

    @Override
    public void onReceiveServicePid(Context context, int pid) {}

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtils.DEBUG.d(TAG, "onReceiveClientId -> clientid = " + clientid);
        // Tells listeners a client id is now available; the id itself is not put in the broadcast.
        sendBroadcast(TYPE_GET_CID);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // Decoded with the platform default charset.
        String data = new String(msg.getPayload());
        LogUtils.DEBUG.d(TAG, "onReceiveMessageData ->"
                + "message>>"
                + "id=" + msg.getMessageId() + ", "
                + "taskId=" + msg.getMessageId() + ", "
                + "payloadId=" + msg.getPayloadId() + ", "
                + "clientId=" + msg.getClientId() + ", "
                + "appId=" + msg.getAppid());
        LogUtils.DEBUG.d(TAG, "onReceiveMessageData ->"
                + "message>>"
                + data);
        // Assigned before parsing so that every Bundle, Intent and notification built below
        // carries this message's id.
        NOTIFICATION_ID = GetuiCache.increase();
        GetuiPushInfo pushInfo = JsonUtil.jsonToBean(data, GetuiPushInfo.class);
        String extra = pushInfo.getInfoExdata();
        LogUtils.DEBUG.d(TAG, "extra=" + extra);
        // Guest users get no notification, tip window or broadcast, even though the id was already
        // taken above.
        if (!AccountUtil.isGuest(context)) {
            handleMessage(pushInfo, extra);
        }
    }

    /**
     * Builds the type-specific bundle once. Its payload object goes to the tip window and its app
     * URL goes into the push info. The notification and tip are then shown depending on foreground
     * state, and the broadcast is sent in every case, including a suppressed foreground notice.
     */
    private void handleMessage(GetuiPushInfo pushInfo, String extra) {
        int type = pushInfo.getInfoType();
        Bundle bundle = createBundle(type, extra);
        Serializable serializable = null;
        if (bundle != null) {
            serializable = bundle.getSerializable("notify.object");
        }
        // Only TYPE_READ bundles contain "notify.url", so warning types store null here. Those
        // types never read the app URL in getIntentByType.
        if (bundle != null) {
            pushInfo.setInfoURLApp(bundle.getString("notify.url"));
        }
        // In the foreground only TYPE_NOTICE (1400) is skipped; in the background every type is
        // shown.
        if (AppUtil.isAppOnForeground(this)) {
            // 如果是通知，就不进行提示
            if (TYPE_NOTICE != type) {
                notify(pushInfo, extra);
                SingleTipsActivity.start(this, NOTIFICATION_ID, pushInfo, serializable);
            }
            LogUtils.DEBUG.d(TAG, "提示窗口被调起，此时APP在前台");
        } else {
            // 发送通知
            notify(pushInfo, extra);
            SingleTipsActivity.start(this, NOTIFICATION_ID, pushInfo, serializable);
            LogUtils.DEBUG.d(TAG, "提示窗口被调起，此时APP在后台");
        }
        sendBroadcast(type);
    }

    /**
     * Posts the system notification for one message: title and content come from the push info,
     * and the tap target comes from getIntentByType.
     */
    private void notify(GetuiPushInfo pushInfo, String extra) {
        String title = pushInfo.getInfoTitle();
        String text = pushInfo.getInfoContent();
        int type = pushInfo.getInfoType();
        Intent intent = getIntentByType(pushInfo, extra);

        NotificationCompat.Builder builder = createBuilder(pushInfo.getInfoType());
        builder.setSmallIcon(R.mipmap.ic_notification)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(text)
                .setContentInfo(text)
                .setTicker(text)
                .setOnlyAlertOnce(true);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text);
        bigTextStyle.setBigContentTitle(title);
        builder.setStyle(bigTextStyle);

        // 这些类型点击通知时先打开启动页
        if (TYPE_NOTICE == type || TYPE_WARN == type || TYPE_FIWARN == type || TYPE_AFSA == type) {
            // The intent keeps the extras built for its type; only its target is swapped to the
            // launcher screen.
            intent.setClass(this, LauncherActivity.class);
        }

        // The request code is always 0, so messages rely on the timestamp action set in
        // getIntentByType and createIntent to make their intents differ. Without it,
        // FLAG_UPDATE_CURRENT would rewrite the extras of an earlier pending notification.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pIntent);
        Notification n = builder.build();
        // These field writes happen after build(). The flags assignment replaces any flags the
        // builder set, leaving only auto-cancel so a tap dismisses the notification. priority only
        // takes effect below API 26, where channels do not exist.
        n.iconLevel = 2;
        n.priority = Notification.PRIORITY_MAX;
        n.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) {
            // Posting under the per-message id keeps earlier notifications visible instead of
            // replacing them.
            nm.notify(NOTIFICATION_ID, n);
            LogUtils.DEBUG.i(TAG, "notification id=" + NOTIFICATION_ID);
        }
    }

    /**
     * On API 26 and above the same channel is registered again on every call. Re-registering an
     * existing channel id only updates its name and description, so the description follows the
     * latest message type.
     */
    private NotificationCompat.Builder createBuilder(int type) {
        // One channel id for every message (package name followed by 1200), so on API 26+ the
        // channel is created once and then reused.
        String id = getPackageName() + BEGIN_ID;

        // 8.0及以上需要NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Empty for TYPE_INDEX_WARN and unknown types, since getMessageDescByType has no case
            // for them.
            String description = getMessageDescByType(this, type);
            NotificationChannel mChannel = new NotificationChannel(id, "消息推送", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{50, 50});
            LogUtils.DEBUG.i(TAG, "关闭震动 & 关闭提示音");
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
                LogUtils.DEBUG.i(TAG, "创建一个通道>>" + id);
            }
        } else {
            // Below API 26 the builder carries the vibration pattern itself, because there is no
            // channel to hold it.
            try {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, id);
                builder.setVibrate(new long[]{50, 50});
                return builder;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on API 26 and above, and when the pre-26 builder throws; this builder sets no
        // vibration of its own.
        return new NotificationCompat.Builder(this, id);
    }

    /**
     * Stock warnings open the stock detail screen with a one-stock list. Futures and index
     * warnings open FutureIndexWarningActivity. Every other type opens WebActivity with a URL
     * chosen by fallback.
     */
    private Intent getIntentByType(GetuiPushInfo pushInfo, String extra) {
        int type = pushInfo.getInfoType();
        if (type == TYPE_WARN) {
            Bundle bundle = createBundle(type, extra);
            return createIntent(StockDetailActivity.class, bundle);
        } else if (type == TYPE_FIWARN || type == TYPE_INDEX_WARN) {
            Bundle bundle = createBundle(type, extra);
            return createIntent(FutureIndexWarningActivity.class, bundle);
        } else {
            Intent intent = new Intent(this, WebActivity.class);
            String url;
            if (isSpecialType2UsingAppUrl(type)) {
                url =  pushInfo.getInfoURLApp();
            } else {
                url = pushInfo.getInfoURL();
            }
            // Example: a TYPE_NEWS (700) push with an empty info URL ends at the H5 server URL
            // plus "/message-center.html". A TYPE_READ push with no app URL first retries the info
            // URL.
            if (TextUtils.isEmpty(url)) {
                url = pushInfo.getInfoURL();
                if (TextUtils.isEmpty(url)) {
                    url = AccountUtil.getH5ServerUrl(this) + "/message-center.html";
                }
            }
            // Default title, used only when the push has none.
            String title = UIUtils.getString(this, R.string.news_home_center_title);

            Bundle bundle = new Bundle();
            bundle.putInt("notify.type", type);
            bundle.putString("notify.url", url);
            bundle.putString("notify.title",
                    !TextUtils.isEmpty(pushInfo.getInfoTitle()) ? pushInfo.getInfoTitle() : title);
            bundle.putString("notify.subtitle", pushInfo.getInfoContent());
            bundle.putInt("notify.id", NOTIFICATION_ID);
            intent.putExtras(bundle);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A per-call unique action makes this intent differ from earlier ones when
            // PendingIntents are matched.
            intent.setAction(String.valueOf(System.currentTimeMillis()));
            return intent;
        }
    }

    /**
     * Returns null for any type other than the warning types and TYPE_READ; handleMessage checks
     * for that. getIntentByType only calls it for warning types, which always get a bundle.
     */
    private Bundle createBundle(int type, String extra) {
        // Never null: a missing or unparsable extra yields market -1 and an empty code.
        GetuiExdata exdata = createExtraObject(extra);
        if (type == TYPE_WARN) {
            // Example: with an empty extra this becomes a stock with market -1 and code "".
            BaseStock stock = new BaseStock(exdata.market, exdata.code);
            ArrayList<BaseStock> list = new ArrayList<>(1);
            list.add(stock);
            Bundle bundle = new Bundle();
            bundle.putSerializable("notify.object", list);
            bundle.putInt("notify.what", 0);
            bundle.putInt("notify.id", NOTIFICATION_ID);
            bundle.putInt("notify.type", type);
            return bundle;
        } else if (type == TYPE_FIWARN || type == TYPE_INDEX_WARN) {
            FISignalRecord record = new FISignalRecord();
            record.copy(exdata);
            Bundle bundle = new Bundle();
            bundle.putSerializable("notify.object", record);
            bundle.putParcelable("notify.object", record);
            bundle.putInt("notify.what", type);
            bundle.putInt("notify.type", type);
            bundle.putInt("notify.id", NOTIFICATION_ID);
            bundle.putInt("type", 1);
            bundle.putInt("arg", 0);
            bundle.putString("title", UIUtils.getString(this, R.string.future_index_warning2));
            return bundle;
        } else if (isSpecialType2UsingAppUrl(type)) {
            Bundle bundle = new Bundle();
            bundle.putString("notify.url", exdata.infoURLApp);
            bundle.putInt("notify.id", NOTIFICATION_ID);
            bundle.putInt("notify.type", type);
            return bundle;
        } else {
            return null;
        }
    }

    /**
     * Only TYPE_READ (900) takes its link from the extra's app URL rather than the push's info
     * URL.
     */
    public static boolean isSpecialType2UsingAppUrl(int type) {
        return type == TYPE_READ;
    }

    /**
     * Parse errors are logged and swallowed, so a bad extra falls back to the default object
     * below.
     */
    private GetuiExdata createExtraObject(String extra) {
        GetuiExdata exdata = null;
        if (!TextUtils.isEmpty(extra)) {
            try {
                exdata = JsonUtil.jsonToBean(extra, GetuiExdata.class);
            } catch (Exception e) {
                LogUtils.ERROR.e(TAG, "解析extra数据异常。", e);
            }
        }
        if (exdata == null) {
            exdata = new GetuiExdata();
            exdata.market = -1;
            exdata.code = "";
        }
        return exdata;
    }

    private Intent createIntent(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        return intent;
    }

    /**
     * Local broadcasts stay inside this app's process. TYPE_GET_CID uses its own action with no
     * extras; every other value goes out as "msg_type" under the new-message action.
     */
    private void sendBroadcast(int type) {
        Intent intent = new Intent();
        if (type == TYPE_GET_CID) {
            intent.setAction("action.get_push_cid");
        } else {
            intent.setAction("action.new_push_msg");
            intent.putExtra("msg_type", type);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtils.DEBUG.d(TAG, "onReceiveOnlineState -> online=" + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtils.DEBUG.d(TAG, "onReceiveCommandResult -> cmdMessage=" + cmdMessage.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        LogUtils.DEBUG.d(TAG, "onNotificationMessageArrived -> msg_title=" + msg.getTitle() + ", content=" + msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        LogUtils.DEBUG.d(TAG, "onNotificationMessageClicked -> msg_title=" + msg.getTitle() + ", content=" + msg.getContent());
    }

    /**
     * Returns the bracketed localized label; for example, type 200 gives "[" plus the
     * getui_type_200 text plus "]". Type 1500 and unknown types give "".
     */
    public static String getMessageDescByType(Context context, int type) {
        String messageText;
        switch(type) {
            case TYPE_SYSTEM:
                messageText = "[" + context.getResources().getString(R.string.getui_type_100) + "]";
                break;
            case TYPE_WARN:
                messageText = "[" + context.getResources().getString(R.string.getui_type_200) + "]";
                break;
            case TYPE_OPTIONAL_INFO:
                messageText = "[" + context.getResources().getString(R.string.getui_type_300) + "]";
                break;
            case TYPE_OPTIONAL_NOTICE:
                messageText = "[" + context.getResources().getString(R.string.getui_type_400) + "]";
                break;
            case TYPE_OUTDATE:
                messageText = "[" + context.getResources().getString(R.string.getui_type_500) + "]";
                break;
            case TYPE_DEAL_INFO:
                messageText = "[" + context.getResources().getString(R.string.getui_type_600) + "]";
                break;
            case TYPE_NEWS:
                messageText = "[" + context.getResources().getString(R.string.getui_type_700) + "]";
                break;
            case TYPE_SUBSCRIBE:
                messageText = "[" + context.getResources().getString(R.string.getui_type_800) + "]";
                break;
            case TYPE_READ:
                messageText = "[" + context.getResources().getString(R.string.getui_type_900) + "]";
                break;
            case TYPE_FIWARN:
                messageText = "[" + context.getResources().getString(R.string.getui_type_1000) + "]";
                break;
            case TYPE_EXPERT:
                messageText = "[" + context.getResources().getString(R.string.getui_type_1100) + "]";
                break;
            case TYPE_CLASS_NOTICE:
                messageText = "[" + context.getResources().getString(R.string.getui_type_1200) + "]";
                break;
            case TYPE_AFSA:
                messageText = "[" + context.getResources().getString(R.string.getui_type_1300) + "]";
                break;
            case TYPE_NOTICE:
                messageText = "[" + context.getResources().getString(R.string.getui_type_1400) + "]";
                break;
            default:
                messageText = "";
        }
        return messageText;
    }
}
