/*
 * Robolectric tests of SingleTipsActivity. A GetuiPushInfo parsed from JSON is passed to its start
 * method, and the intent that start launched is taken from the shadow application and used to
 * build the activity. One test checks that the title and content are shown, and that tapping the
 * root opens WebActivity, cancels the notification and finishes the activity. The other checks
 * that a second intent updates the popup that is already open.
 */
package com.cyvivio.app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.cyvivio.R;
import com.cyvivio.app.main.service.entity.GetuiPushInfo;
import com.cyvivio.app.main.web.activity.WebActivity;
import com.velvono.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The in-app push popup shows the push and, when tapped, opens its page and clears its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class TipsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent startIntent(String json) {
        GetuiPushInfo info = JsonUtil.jsonToBean(json, GetuiPushInfo.class);
        // 7 is the notification id; the tap test posts a notification under the same id so it can
        // see it cancelled.
        SingleTipsActivity.start(app, 7, info, null);
        // start launches from the application, so the shadow application records the intent.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tapOpensThePageAndClearsTheNotification() {
        Intent intent = startIntent("{\"infoType\":100,\"infoTitle\":\"系统消息\",\"infoContent\":\"今晚维护\","
                + "\"infoURL\":\"http://127.0.0.1:18080/h5/n.html\"}");
        assertEquals(SingleTipsActivity.class.getName(), intent.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty Notification is enough, since only its presence under id 7 is checked.
        nm.notify(7, new android.app.Notification());

        SingleTipsActivity activity = Robolectric.buildActivity(SingleTipsActivity.class, intent).setup().get();
        assertEquals("系统消息", ((TextView) activity.findViewById(dz.astock.huiyang.R.id.title_id)).getText().toString());
        assertEquals("今晚维护", ((TextView) activity.findViewById(R.id.sub_title_id)).getText().toString());

        // The whole popup root takes the tap.
        activity.findViewById(R.id.pop_root_layout).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondPushRefreshesTheOpenPopup() {
        Intent first = startIntent("{\"infoType\":100,\"infoTitle\":\"一\",\"infoContent\":\"a\"}");
        Intent second = startIntent("{\"infoType\":100,\"infoTitle\":\"二\",\"infoContent\":\"b\"}");
        org.robolectric.android.controller.ActivityController<SingleTipsActivity> controller =
                Robolectric.buildActivity(SingleTipsActivity.class, first).setup();

        // newIntent delivers the second intent to the activity already running, through
        // onNewIntent, instead of creating another.
        controller.newIntent(second);

        assertEquals("二", ((TextView) controller.get().findViewById(dz.astock.huiyang.R.id.title_id)).getText().toString());
    }
}
