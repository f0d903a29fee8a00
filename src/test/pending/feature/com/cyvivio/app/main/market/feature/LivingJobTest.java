package com.cyvivio.app.main.market.feature;

import static com.cyvivio.app.main.market.feature.FeatureTests.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.cyvivio.R;
import com.cyvivio.app.main.market.feature.entity.LivingTitle;
import com.cyvivio.app.main.market.feature.fragment.SingleLivingFragment;
import com.cyvivio.app.main.market.feature.presenter.LivingPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Teacher text live: a teacher's last-day messages come from the stand-in server; talking in the
 * live room is open only inside the live window, and the room itself needs the "yx-wzzbhd" right.
 */
@RunWith(RobolectricTestRunner.class)
public class LivingJobTest {

    @Test
    public void teacherMessagesOfTheLastDayAreShown() {
        SingleLivingFragment fragment = FeatureTests.show(
                SingleLivingFragment.Companion.getInstance(new LivingTitle(1, "老师"), true, false));
        RecyclerView list = fragment.requireView().findViewById(R.id.single_living_recycler_view_id);
        await(() -> list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void liveWindowIncludesItsStartAndExcludesItsEnd() {
        long start = com.velvono.util.DateTimeUtils.convert2Time("2024-03-05 10:00:00", "yyyy-MM-dd HH:mm:ss");
        long end = com.velvono.util.DateTimeUtils.convert2Time("2024-03-05 11:00:00", "yyyy-MM-dd HH:mm:ss");
        LivingPresenter.Companion companion = LivingPresenter.Companion;
        assertTrue(companion.isLiving(start, "2024-03-05 10:00:00", "2024-03-05 11:00:00"));
        assertFalse(companion.isLiving(end, "2024-03-05 10:00:00", "2024-03-05 11:00:00"));
        assertFalse(companion.isLiving(start, "", "2024-03-05 11:00:00"));
    }

    @Test
    public void chatRoomStaysClosedWithoutTheRight() {
        TodayLivingActivity activity = Robolectric.buildActivity(TodayLivingActivity.class,
                new Intent().putExtra("object", new LivingTitle(1, "老师"))).setup().get();
        shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).clearNextStartedActivities();

        activity.findViewById(R.id.enter_chat_room_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next == null || !LivingRecordActivity.class.getName().equals(next.getComponent().getClassName()));
    }
}
