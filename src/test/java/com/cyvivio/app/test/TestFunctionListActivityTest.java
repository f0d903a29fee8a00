/*
 * Builds TestFunctionListActivity, clicks two of its buttons and checks, from the recorded
 * intents, which activity each one starts. The lock-screen tip is then built from its intent, its
 * title is checked, and a click on its root layout must finish it.
 */
package com.cyvivio.app.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.LockScreenTipsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The hidden test screens: the list opens each screen, and the lock-screen tip shows its text.
 */
@RunWith(RobolectricTestRunner.class)
public class TestFunctionListActivityTest {

    @Test
    public void listOpensTheTestScreens() {
        TestFunctionListActivity list = Robolectric.buildActivity(TestFunctionListActivity.class).setup().get();
        while (shadowOf(list).getNextStartedActivity() != null) {
            // drops what the start itself opened (the login screen when nobody is logged in)
        }

        list.findViewById(R.id.test_open_test_volley_id).performClick();
        // The next recorded start, read right after the click, must be exactly the named activity.
        assertEquals(TestVolleyPostActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        list.findViewById(R.id.test_open_lock_screen_id).performClick();
        Intent tip = shadowOf(list).getNextStartedActivity();
        assertEquals(LockScreenTipsActivity.class.getName(), tip.getComponent().getClassName());

        // The tip is built from the very intent the list recorded, so its title comes from that
        // intent's contents.
        LockScreenTipsActivity activity = Robolectric.buildActivity(LockScreenTipsActivity.class, tip).setup().get();
        assertEquals("测试通知", ((TextView) activity.findViewById(dz.astock.huiyang.R.id.title_id)).getText().toString());
        // A click on the tip's root layout must close it.
        activity.findViewById(R.id.pop_root_layout).performClick();
        assertEquals(true, activity.isFinishing());
    }
}
