/*
 * Checks that ABHandicapAnalysisActivity enforces the abpfx right. One stub server runs for the
 * whole class. The subscription cache in AccountUtil is cleared before every test, so a right held
 * from an earlier test cannot keep the screen open. The open-screen test must grant the right on
 * the server and log in before the activity is built; then it polls the list fragment until the
 * order book arrives.
 */
package com.cyvivio.app.main.market.feature;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvivio.R;
import com.cyvivio.app.main.UserTests;
import com.cyvivio.app.main.market.feature.fragment.AbHandicapVolumeFragment;
import com.cyvivio.common.AccountUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The order-book (AB) analysis is a paid function: without the "abpfx" right the screen closes;
 * an account that holds it (granted on the stand-in server) keeps it open and gets the order book.
 */
@RunWith(RobolectricTestRunner.class)
public class AbHandicapRightsTest {

    @BeforeClass
    public static void startServer() {
        stubserver.StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        stubserver.StubServer.stop();
    }

    @Before
    public void forgetRights() {
        // Without this reset, the order in which JUnit runs the two tests could decide whether the
        // closing test passes.
        AccountUtil.getSubscribeCache().clear();
    }

    @Test
    public void screenClosesWithoutTheRight() {
        ABHandicapAnalysisActivity activity =
                Robolectric.buildActivity(ABHandicapAnalysisActivity.class).setup().get();
        // No right was granted and no login was done, so setup alone must already have started
        // finishing the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenStaysOpenWithTheRight() {
        // The grant comes before login and before the activity is built, so the rights the screen
        // looks up already include abpfx.
        stubserver.StubServer.grantRight(UserTests.ACCOUNT, "abpfx");
        UserTests.login();
        ABHandicapAnalysisActivity activity =
                Robolectric.buildActivity(ABHandicapAnalysisActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // the order book of the default stock comes from the stand-in server into the list
        AbHandicapVolumeFragment list = (AbHandicapVolumeFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.feature_ab_list_layout_id);
        // The rows arrive asynchronously from the server, so the count is polled through await
        // rather than read once.
        FeatureTests.await(() -> list.getCount() > 0);
    }
}
