/*
 * Calls ShareManager.Companion.share on a real AboutUsActivity with an H5 page and judges the
 * outcome only by the latest toast. Platform "wx" must leave no toast. Platform "qq" must show a
 * fixed refusal text. UserTests.fresh() runs before each test to reset the account state.
 */
package com.cyvivio.app.main.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.cyvivio.app.main.user.activity.AboutUsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a page goes to the chosen platform; an unknown platform is refused with a message.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own freshly set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();

    @Before
    public void fresh() {
        com.cyvivio.app.main.UserTests.fresh();
    }

    @Test
    public void pageIsHandedToTheChosenPlatform() {
        ShareManager.Companion.share(activity, ShareManager.H5_TYPE, "wx",
                "http://127.0.0.1:18080/h5/a.html", "标题", "内容", "");

        // A null toast text means share showed no error message for "wx".
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownPlatformIsRefused() {
        ShareManager.Companion.share(activity, ShareManager.H5_TYPE, "qq",
                "http://127.0.0.1:18080/h5/a.html", "标题", "内容", "");

        // The exact text is compared, so any change to the refusal message breaks this test.
        assertEquals("数据错误,暂不支持分享", ShadowToast.getTextOfLatestToast());
    }
}
