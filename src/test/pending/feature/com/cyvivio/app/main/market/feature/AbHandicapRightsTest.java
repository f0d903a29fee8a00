package com.cyvivio.app.main.market.feature;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The order-book (AB) analysis is a paid function: without the "abpfx" right the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AbHandicapRightsTest {

    @Test
    public void screenClosesWithoutTheRight() {
        ABHandicapAnalysisActivity activity =
                Robolectric.buildActivity(ABHandicapAnalysisActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
