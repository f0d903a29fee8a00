/*
 * Extends the Getui SDK's push service to keep its process alive by promoting itself to a
 * foreground service with an ongoing notification. onCreate schedules a one-shot timer task that,
 * 5 seconds later and only on API 26 and above, calls startForeground with a notification on a
 * low-importance channel. onDestroy removes that notification and cancels the timer. The timer and
 * task fields are replaced together, so stopTimer can cancel both.
 */
package com.cyvivio.app.main.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cyvivio.R;
import com.cyvivio.app.main.launcher.LauncherActivity;
import com.cyvivio.common.AppUtil;
import com.igexin.sdk.PushService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 避免被清理，提供保活的通知
 */
public class GetuiPushService extends PushService {
    private static final String TAG = "GetuiPushService";

    private Timer mTimer;
    private SetForegroundTask mTask;
    /**
     * Delay in milliseconds before the single foreground promotion; the task runs once, not
     * repeatedly.
     */
    private static final int INTERVAL_TIME = 5000;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate()");
        startSetForegroundTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy()");
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        stopTimer();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e(TAG, "onLowMemory()");
    }

    private void startSetForegroundTask() {
        // Cancels any earlier timer so that only one promotion is ever pending.
        stopTimer();
        mTimer = new Timer();
        mTask = new SetForegroundTask();
        mTimer.schedule(mTask, INTERVAL_TIME);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            // mTask is always assigned together with mTimer, so it is non-null here.
            mTask.cancel();
            mTimer = null;
        }
    }

    /**
     * Runs on the Timer's own background thread, not the main thread.
     */
    class SetForegroundTask extends TimerTask {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.e(TAG, "<<<==startForeground==>>>");
                // Fixed notification id 1, so a repeated call replaces the same notification.
                startForeground(1, getNotification());
            }
        }
    }

    private Notification getNotification() {
        NotificationCompat.Builder builder;
        // A channel id separate from the message channel in GetuiIntentService, so this
        // notification has its own channel settings.
        String id = getPackageName() + ".keepAlive";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(id,
                    "常驻通知", NotificationManager.IMPORTANCE_LOW);
            String description = "PackageName";
            notificationChannel.setDescription(description);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.enableVibration(false);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(this, id);
        } else {
            try {
                NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(this, id);
                localBuilder.setVibrate(new long[]{50, 50});
                builder = localBuilder;
            } catch (Exception e) {
                e.printStackTrace();
                builder = new NotificationCompat.Builder(this, id);
            }
        }
        Intent intent = new Intent(this, LauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A zero result means no resource was resolved, so the app's own app_name string is used
        // instead.
        int appNameId = AppUtil.getAppNameResId(this, R.string.app_name);
        if (appNameId == 0) {
            appNameId = R.string.app_name;
        }
        builder.setSmallIcon(R.mipmap.ic_launcher_round)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getString(appNameId))
                .setContentText(getString(R.string.foreground_service_running))
                .setTicker("")
                .setChannelId(id)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(false);
        Notification notification = builder.build();
        notification.iconLevel = 2;
        notification.priority = Notification.PRIORITY_MAX;
        // The assignment replaces the builder's flags with ongoing only, so the user cannot swipe
        // the notification away while the service runs.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        return notification;
    }
}
