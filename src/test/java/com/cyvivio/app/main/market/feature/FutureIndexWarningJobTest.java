/*
 * Drives the index-futures warning screens under Robolectric against StubServer, which is started
 * once before all tests and stopped after them. The two server tests log in, change a setting on
 * one activity instance and wait for the confirming toast. They then build a fresh instance and
 * wait for the setting to load back. Another test checks that the title-bar text launches
 * FutureIndexTriggerActivity. The phone sound tests clear the session code and drive the sound
 * radio group through FutureIndexCache, including after its static in-memory flag is overwritten.
 */
package com.cyvivio.app.main.market.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.cyvivio.R;
import com.cyvivio.app.main.UserTests;
import com.cyvivio.app.main.market.feature.presenter.FutureIndexCache;
import com.cyvivio.common.AccountUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Index-futures warnings: the warning switch is kept on the stand-in server and shown again on the
 * next visit; the trigger settings show the phone sound switch from the local cache and keep a
 * change there.
 */
@RunWith(RobolectricTestRunner.class)
public class FutureIndexWarningJobTest {

    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    @Test
    public void warningSwitchIsKeptOnTheServer() {
        // The server-backed tests log in first, while the phone sound tests below clear the
        // session code instead.
        UserTests.login();
        FutureIndexWarningActivity first =
                Robolectric.buildActivity(FutureIndexWarningActivity.class).setup().get();
        Switch firstSwitch = first.findViewById(R.id.fiw_switch_id);
        // Clicking toggles the switch, and the toast marks that the save has answered, so the
        // second instance is not built until the server holds the new state.
        firstSwitch.performClick();
        FeatureTests.await(() -> "预警已开启".equals(ShadowToast.getTextOfLatestToast()));

        // A new activity instance has no view state from the first one, so a checked switch here
        // can only come from the loaded settings.
        FutureIndexWarningActivity second =
                Robolectric.buildActivity(FutureIndexWarningActivity.class).setup().get();
        Switch secondSwitch = second.findViewById(R.id.fiw_switch_id);
        // The state arrives asynchronously, so this polls instead of asserting once.
        FeatureTests.await(secondSwitch::isChecked);
    }

    @Test
    public void shortAndMediumLineChoicesBothComeBack() {
        UserTests.login();
        FutureIndexWarningActivity first =
                Robolectric.buildActivity(FutureIndexWarningActivity.class).setup().get();
        // Waits a fixed second of wall-clock time, so the saved settings finish loading before the
        // clicks; a load landing after the clicks could overwrite them.
        long loaded = System.currentTimeMillis() + 1000; // the saved settings come in first
        FeatureTests.await(() -> System.currentTimeMillis() > loaded);
        box(first, R.id.fis_item_content_layout1_id).performClick();
        box(first, R.id.fis_item_content_layout2_id).performClick();
        first.findViewById(R.id.fis_bottom_save_id).performClick();
        FeatureTests.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        FutureIndexWarningActivity second =
                Robolectric.buildActivity(FutureIndexWarningActivity.class).setup().get();
        // Both boxes must be checked at once on the fresh instance.
        FeatureTests.await(() -> box(second, R.id.fis_item_content_layout1_id).isChecked()
                && box(second, R.id.fis_item_content_layout2_id).isChecked());
    }

    /**
     * Both sections reuse the same inner checkbox id, so the lookup is scoped to the section
     * layout first; searching the whole activity would return only the first match.
     */
    private static CheckBox box(Activity activity, int section) {
        return activity.findViewById(section).findViewById(R.id.fis_section_line1_cycle30_id);
    }

    @Test
    public void triggerSettingsOpenFromTheTitleBar() {
        // No login here: only the title bar's text, visibility and click target are checked.
        FutureIndexWarningActivity activity =
                Robolectric.buildActivity(FutureIndexWarningActivity.class).setup().get();
        TextView right = activity.findViewById(R.id.right_text_id);
        assertTrue(right.isShown());
        assertEquals("触发设置", right.getText().toString());
        right.performClick();
        // The activity shadow records the intent instead of launching it, so its component names
        // the screen that would open.
        assertEquals(FutureIndexTriggerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneSoundSwitchShowsTheCachedStateAndCachesAChange() {
        // logged out: no server settings replace the local cache
        AccountUtil.saveSessionCode(RuntimeEnvironment.getApplication(), "");
        // The cache is written before the activity is built, so its initial radio choice must
        // reflect this false value.
        FutureIndexCache.writeSoundSwitch(RuntimeEnvironment.getApplication(), false);
        FutureIndexTriggerActivity activity =
                Robolectric.buildActivity(FutureIndexTriggerActivity.class).setup().get();

        RadioGroup group = activity.findViewById(R.id.fit_trigger_phone_sound_type_layout_id);
        // A false cache value shows as type2; the assertion below shows that choosing type1 stores
        // true.
        assertEquals(R.id.fit_trigger_phone_sound_type2_id, group.getCheckedRadioButtonId());
        assertFalse(FutureIndexCache.readSoundSwitch());

        ((RadioButton) activity.findViewById(R.id.fit_trigger_phone_sound_type1_id)).performClick();
        // Checked right after the click with no wait, so the click writes the cache synchronously.
        assertTrue(FutureIndexCache.readSoundSwitch());
    }

    @Test
    public void phoneSoundSwitchTurnedOffStaysOffAfterTheAppRestarts() {
        AccountUtil.saveSessionCode(RuntimeEnvironment.getApplication(), "");
        FutureIndexCache.writeSoundSwitch(RuntimeEnvironment.getApplication(), false);
        // the app process starts again: only what was stored is left
        ReflectionHelpers.setStaticField(FutureIndexCache.class, "isFutureIndexSoundEnabled", true);

        FutureIndexTriggerActivity activity =
                Robolectric.buildActivity(FutureIndexTriggerActivity.class).setup().get();

        RadioGroup group = activity.findViewById(R.id.fit_trigger_phone_sound_type_layout_id);
        assertEquals(R.id.fit_trigger_phone_sound_type2_id, group.getCheckedRadioButtonId());
    }
}
