package com.cyvivio.app.main.userset.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;


import com.cyvivio.R;
import com.cyvivio.common.ThemeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screens: theme, rise colour, language, and the settings list itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();

    private <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    @Before
    public void fresh() {
        com.cyvivio.app.main.UserTests.fresh();
    }

    @Test
    public void darkThemeIsSavedOnSave() {
        ThemeUtil.putThemeConfig(app, 3);
        ThemeSetActivity activity = open(ThemeSetActivity.class);

        activity.findViewById(R.id.layout_black).performClick();
        activity.findViewById(R.id.btn_right).performClick();

        int theme = ThemeUtil.getThemeConfig(app);
        assertTrue("dark theme code, was " + theme, theme == 1 || theme == 2);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWithoutSaveKeepsTheTheme() {
        ThemeUtil.putThemeConfig(app, 3);
        ThemeSetActivity activity = open(ThemeSetActivity.class);

        activity.findViewById(R.id.layout_black).performClick();
        activity.findViewById(R.id.btn_back).performClick();

        assertEquals(3, ThemeUtil.getThemeConfig(app));
    }

    @Test
    public void riseColourIsSavedOnSave() {
        ThemeUtil.putThemeConfig(app, 3);
        UpDownSetActivity activity = open(UpDownSetActivity.class);

        activity.findViewById(R.id.layout_up_green).performClick();
        activity.findViewById(R.id.btn_right).performClick();

        assertNotEquals(3, ThemeUtil.getThemeConfig(app));
    }

    @Test
    public void languageIsSavedOnSave() {
        ThemeUtil.putLanguageConfig(app, 5);
        LanguageSetActivity activity = open(LanguageSetActivity.class);

        activity.findViewById(R.id.layout_traditional).performClick();
        activity.findViewById(R.id.btn_right).performClick();

        assertNotEquals(5, ThemeUtil.getLanguageConfig(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsListOpensTheThemeScreen() {
        SetActivity activity = open(SetActivity.class);

        activity.findViewById(R.id.layout_theme).performClick();

        assertEquals(ThemeSetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void protocolPageShowsItsTitleAndText() {
        ProtocolActivity.start(app, "服务协议", true, ProtocolActivity.SERVICE_PROTOCOL);
        ProtocolActivity activity = Robolectric.buildActivity(ProtocolActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        assertEquals("服务协议", ((android.widget.TextView) activity.findViewById(R.id.title_id)).getText().toString());
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.txt_context)).getText().length() > 0);
    }
}
