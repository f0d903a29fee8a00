/*
 * Opens each settings screen with Robolectric, clicks a choice and then save or back, and reads
 * the stored value through ThemeUtil to see whether the choice was kept. Every test starts from
 * UserTests.fresh() and, where it matters, first stores a known value so that a change can be told
 * apart. Other tests check that a dark theme reaches the backgrounds of a page below the title
 * bar, that the settings list starts the theme screen, and that the protocol page shows the title
 * it is started with.
 */
package com.cyvivio.app.main.userset.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;


import com.cyvivio.R;
import com.cyvivio.app.main.market.warning.activity.WarningQueryActivity;
import com.cyvivio.common.ThemeUtil;
import com.velvono.util.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screens: theme (and the pages that take it), rise colour, language, and the settings list itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private final Application app = org.robolectric.RuntimeEnvironment.getApplication();

    /**
     * Builds the activity up to resumed with no intent extras, which is all these screens need.
     */
    private <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    @Before
    public void fresh() {
        com.cyvivio.app.main.UserTests.fresh();
    }

    @Test
    public void darkThemeIsSavedOnSave() {
        // Stores 3 first, so that a save can be seen to have replaced it.
        ThemeUtil.putThemeConfig(app, 3);
        ThemeSetActivity activity = open(ThemeSetActivity.class);

        activity.findViewById(R.id.layout_black).performClick();
        activity.findViewById(R.id.btn_right).performClick();

        int theme = ThemeUtil.getThemeConfig(app);
        // Either code 1 or code 2 is accepted for the dark choice.
        assertTrue("dark theme code, was " + theme, theme == 1 || theme == 2);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagesUnderTheTitleBarTakeTheDarkThemesBackground() {
        ThemeUtil.putThemeConfig(app, ThemeUtil.THEME_BLACK_RED);
        WarningQueryActivity activity = open(WarningQueryActivity.class);
        // The colour the dark theme gives the app_background attribute, resolved from this
        // activity's theme.
        int dark = UIUtils.getColorByAttr(activity, R.attr.app_background);

        // If the resolved colour were white, the equality checks below could pass without the dark
        // theme having been applied.
        assertNotEquals(Color.WHITE, dark);
        // Both the parent of space_id and the root layout must be painted with that colour; each
        // background is cast to ColorDrawable, so a background of another kind fails with a
        // ClassCastException.
        assertEquals(dark, ((ColorDrawable) ((View) activity.findViewById(R.id.space_id).getParent()).getBackground()).getColor());
        assertEquals(dark, ((ColorDrawable) activity.findViewById(R.id.warning_query_root_layout_id).getBackground()).getColor());
    }

    @Test
    public void leavingWithoutSaveKeepsTheTheme() {
        ThemeUtil.putThemeConfig(app, 3);
        ThemeSetActivity activity = open(ThemeSetActivity.class);

        activity.findViewById(R.id.layout_black).performClick();
        // Back instead of save: the click on the dark option must leave the stored config at 3.
        activity.findViewById(R.id.btn_back).performClick();

        assertEquals(3, ThemeUtil.getThemeConfig(app));
    }

    @Test
    public void riseColourIsSavedOnSave() {
        ThemeUtil.putThemeConfig(app, 3);
        UpDownSetActivity activity = open(UpDownSetActivity.class);

        activity.findViewById(R.id.layout_up_green).performClick();
        activity.findViewById(R.id.btn_right).performClick();

        // The rise colour is kept in the same theme config, so choosing the green option and
        // saving moves the value away from 3.
        assertNotEquals(3, ThemeUtil.getThemeConfig(app));
    }

    @Test
    public void languageIsSavedOnSave() {
        // The language config starts at 5 so the saved traditional option can be told apart.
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
        // start is given the application context; the intent it records is taken from the
        // application's shadow, and the screen is built from it.
        ProtocolActivity.start(app, "服务协议", true, ProtocolActivity.SERVICE_PROTOCOL);
        ProtocolActivity activity = Robolectric.buildActivity(ProtocolActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        assertEquals("服务协议", ((android.widget.TextView) activity.findViewById(R.id.title_id)).getText().toString());
        // Any text counts; the protocol's content is not checked.
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.txt_context)).getText().length() > 0);
    }
}
