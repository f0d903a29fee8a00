/*
 * Feeds JSON messages straight into GetuiIntentService.onReceiveMessageData and checks what the
 * app then does: the posted notifications, the local broadcast on "action.new_push_msg" and any
 * activity it starts. A receiver registered in setUp copies the broadcast's msg_type into
 * broadcastType, which stays -1 while no broadcast arrives. Each test first sets the guest flag,
 * and only a logged-in user gets any of the three effects.
 */
package com.cyvivio.app.main.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvivio.app.main.launcher.LauncherActivity;
import com.cyvivio.common.AccountUtil;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A pushed message becomes a notification, a tip window and an in-app broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /**
     * broadcastType starts at -1 rather than at the extra's default of 0, so "no broadcast"
     * differs from a broadcast that has no type.
     */
    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();
    private final AtomicInteger broadcastType = new AtomicInteger(-1);
    private GetuiIntentService service;

    @Before
    public void setUp() {
        com.cyvivio.app.main.UserTests.fresh();
        // The service is created through Robolectric's lifecycle, so its onCreate runs before any
        // message arrives.
        service = Robolectric.buildService(GetuiIntentService.class).create().get();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastType.set(intent.getIntExtra("msg_type", 0));
            }
        }, new IntentFilter("action.new_push_msg"));
    }

    /**
     * The message ids are fixed values. Only the JSON, sent as UTF-8 bytes so the Chinese text
     * survives, differs between tests.
     */
    private void push(String json) {
        service.onReceiveMessageData(app,
                new GTTransmitMessage("app", "m1", "p1", "c1", json.getBytes(StandardCharsets.UTF_8)));
        // Idling the main looper runs the work the service posted, so the notifications, the
        // broadcast and the started activity all exist before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This reads everything posted to the shadow NotificationManager during the test.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void systemMessageIsNotifiedAndBroadcast() {
        AccountUtil.saveIsGuest(app, false);

        push("{\"infoType\":100,\"infoTitle\":\"系统消息\",\"infoContent\":\"今晚维护\",\"infoURL\":\"http://127.0.0.1:18080/h5/n.html\"}");

        assertEquals(1, notifications().size());
        assertEquals("系统消息", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(100, broadcastType.get());
        // The started activity is the tip window that the class comment mentions.
        assertTrue(shadowOf(app).getNextStartedActivity() != null);
    }

    /** A price alert opens the app through the start screen, with the stock of the alert. */
    @Test
    public void priceAlertOpensThroughTheStartScreen() {
        AccountUtil.saveIsGuest(app, false);

        // infoExdata is a JSON string inside the JSON, which is why its quotes are escaped twice.
        // It carries the market and code of the alerted stock.
        push("{\"infoType\":200,\"infoTitle\":\"预警\",\"infoContent\":\"浦发银行 涨幅达5%\","
                + "\"infoExdata\":\"{\\\"market\\\":1,\\\"code\\\":\\\"600000\\\"}\"}");

        // The saved intent is the one wrapped in the notification's PendingIntent, that is, what a
        // tap would launch.
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(200, open.getIntExtra("notify.type", 0));
    }

    /** Two pushes share one notification channel. */
    @Test
    public void pushesShareOneChannel() {
        AccountUtil.saveIsGuest(app, false);

        push("{\"infoType\":100,\"infoTitle\":\"系统消息\",\"infoContent\":\"今晚维护\"}");
        push("{\"infoType\":100,\"infoTitle\":\"系统消息\",\"infoContent\":\"明晚维护\"}");

        assertEquals(2, notifications().size());
        // Two notifications but only one channel with that name, so creating a channel for each
        // push does not add a second one.
        assertEquals(1, ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels()
                .stream().filter(c -> "消息推送".contentEquals(c.getName())).count());
    }

    @Test
    public void guestGetsNothing() {
        AccountUtil.saveIsGuest(app, true);

        push("{\"infoType\":100,\"infoTitle\":\"系统消息\",\"infoContent\":\"今晚维护\"}");

        assertTrue(notifications().isEmpty());
        assertEquals(-1, broadcastType.get());
        // For a guest, all three effects are missing: no notification, no broadcast and no started
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
