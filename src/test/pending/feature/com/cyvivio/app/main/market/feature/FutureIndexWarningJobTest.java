package com.cyvivio.app.main.market.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.test.core.app.ApplicationProvider;

import com.cyvivio.R;
import com.cyvivio.app.main.market.feature.presenter.FutureIndexCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Index-futures warnings: the trigger settings show the phone sound switch from the local cache and
 * keep a change there.
 */
@RunWith(RobolectricTestRunner.class)
public class FutureIndexWarningJobTest {

    @Test
    public void phoneSoundSwitchShowsTheCachedStateAndCachesAChange() {
        FutureIndexCache.writeSoundSwitch(ApplicationProvider.getApplicationContext(), false);
        FutureIndexTriggerActivity activity =
                Robolectric.buildActivity(FutureIndexTriggerActivity.class).setup().get();

        RadioGroup group = activity.findViewById(R.id.fit_trigger_phone_sound_type_layout_id);
        assertEquals(R.id.fit_trigger_phone_sound_type2_id, group.getCheckedRadioButtonId());
        assertFalse(FutureIndexCache.readSoundSwitch());

        ((RadioButton) activity.findViewById(R.id.fit_trigger_phone_sound_type1_id)).performClick();
        assertTrue(FutureIndexCache.readSoundSwitch());
    }
}
