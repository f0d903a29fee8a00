/*
 * Drives the teacher live room in Robolectric against StubServer, which is started once for the
 * class and stopped after it. Each room test opens TodayLivingActivity through openRoom, which
 * keeps the controller in the room field so that closeRoom can shut it down after the test. Rights
 * are cleared from the subscription cache before every test, so a right granted for one test
 * cannot open the chat room in another. The live-window check calls LivingPresenter's companion
 * directly, with no activity involved.
 */
package com.cyvivio.app.main.market.feature;

import static com.cyvivio.app.main.market.feature.FeatureTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.cyvivio.R;
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt;
import com.cyvivio.app.main.UserTests;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.app.main.market.feature.entity.Living;
import com.cyvivio.app.main.market.feature.entity.LivingTitle;
import com.cyvivio.app.main.market.feature.presenter.LivingPresenter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Teacher text live: a teacher's last-day messages come from the stand-in server; talking in the
 * live room is open only inside the live window, and the room itself needs the "yx-wzzbhd" right
 * (granted on the stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
public class LivingJobTest {

    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    /**
     * Set only by openRoom; stays null in tests that never open a room, and closeRoom skips it
     * then.
     */
    private ActivityController<TodayLivingActivity> room;

    @Before
    public void forgetRights() {
        // The cache is static app state that outlives a test, so without this a right seen by
        // chatRoomOpensWithTheRight could leak into chatRoomStaysClosedWithoutTheRight.
        AccountUtil.getSubscribeCache().clear();
    }

    /** Closes the live room (its message poller stops with it). */
    @After
    public void closeRoom() {
        if (room != null) {
            room.pause().stop().destroy();
        }
    }

    private TodayLivingActivity openRoom() {
        // The intent carries a LivingTitle under the "object" key; setup() runs create, start,
        // resume and the first layout, so the views can be looked up on return.
        room = Robolectric.buildActivity(TodayLivingActivity.class,
                new Intent().putExtra("object", new LivingTitle(1, "老师", "", 0, "", "", ""))).setup();
        return room.get();
    }

    @Test
    public void teacherMessagesOfTheLastDayAreShown() {
        TodayLivingActivity activity = openRoom();
        // Runs the tasks the activity posted to the main looper during setup, including its first
        // request, before polling the list.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.single_living_recycler_view_id);
        await(() -> list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void liveWindowIncludesItsStartAndExcludesItsEnd() {
        long start = com.velvono.util.DateTimeUtils.convert2Time("2024-03-05 10:00:00", "yyyy-MM-dd HH:mm:ss");
        long end = com.velvono.util.DateTimeUtils.convert2Time("2024-03-05 11:00:00", "yyyy-MM-dd HH:mm:ss");
        LivingPresenter.Companion companion = LivingPresenter.Companion;
        // The window includes its start: a time equal to the start string counts as live.
        assertTrue(companion.isLiving(start, "2024-03-05 10:00:00", "2024-03-05 11:00:00"));
        // The window excludes its end: a time equal to the end string is no longer live, so the
        // window is half-open.
        assertFalse(companion.isLiving(end, "2024-03-05 10:00:00", "2024-03-05 11:00:00"));
        // An empty start string never makes a window, even for a time that would fall inside it.
        assertFalse(companion.isLiving(start, "", "2024-03-05 11:00:00"));
    }

    @Test
    public void chatRoomStaysClosedWithoutTheRight() {
        TodayLivingActivity activity = openRoom();
        // Drops every activity started while the room was being set up, so that only what the
        // click starts is checked below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        activity.findViewById(R.id.enter_chat_room_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // The click may start nothing or some other screen; the test only requires that the chat
        // room is not the one opened.
        assertTrue(next == null || !LivingRecordActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void chatRoomOpensWithTheRight() {
        // The right is granted on the server before the login, and the room is opened only after
        // both.
        stubserver.StubServer.grantRight(UserTests.ACCOUNT, "yx-wzzbhd");
        UserTests.login();
        TodayLivingActivity activity = openRoom();

        activity.findViewById(R.id.enter_chat_room_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivingRecordActivity.class.getName(), next.getComponent().getClassName());

        // the room lists the teacher's messages, and one the user sends comes back as the user's own
        ActivityController<LivingRecordActivity> chat = Robolectric.buildActivity(LivingRecordActivity.class, next).setup();
        // This chat controller is not the room field, so it is destroyed by hand at the end
        // instead of in closeRoom.
        RecyclerView list = chat.get().findViewById(R.id.living_record_recycler_view_id);
        // The teacher's messages must be present before sending, so that a non-empty list below
        // cannot come only from the echo.
        await(() -> list.getAdapter().getItemCount() > 0);
        ((android.widget.TextView) chat.get().findViewById(R.id.lrb_edit_id)).setText("老师好 1+1");
        chat.get().findViewById(R.id.lrb_send_id).performClick();
        @SuppressWarnings("unchecked")
        AbsRecyclerAdapterKt<Living> rows = (AbsRecyclerAdapterKt<Living>) list.getAdapter();
        await(() -> {
            for (int i = 0; i < rows.getItemCount(); i++) {
                Living row = rows.getItem(i);
                // A row counts only if both the text and the sender match, sender being the
                // logged-in customer id; the same text from someone else would not pass.
                if (row != null && "老师好 1+1".equals(row.getMessage()) && row.getSender() == AccountUtil.getCustomerId(activity)) return true;
            }
            return false;
        });
        chat.pause().stop().destroy();
    }
}
