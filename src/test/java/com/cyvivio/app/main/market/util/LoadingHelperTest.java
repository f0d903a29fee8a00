/*
 * Takes LoadingHelper through the loading, error and success states on a bare FrameLayout and
 * TextView, and counts the retry callbacks fired by taps on the status text. The states are set in
 * that order on one helper, so each step starts from the visibility the one before left.
 */
package com.cyvivio.app.main.market.util;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The status text of the quote lists: only a failed load retries when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingHelperTest {

    @Test
    public void onlyTheErrorTextRetries() {
        FrameLayout content = new FrameLayout(RuntimeEnvironment.getApplication());
        TextView status = new TextView(RuntimeEnvironment.getApplication());
        LoadingHelper helper = new LoadingHelper(content, status);
        // One-element array so the lambda can increment it.
        int[] retries = {0};
        helper.setOnRetryListener(() -> retries[0]++);

        helper.setLoadingState();
        status.performClick();
        // While loading, a tap does not reach the listener, and the content stays hidden.
        assertEquals(0, retries[0]);
        assertEquals(View.GONE, content.getVisibility());

        helper.setErrorState();
        status.performClick();
        // In the error state the tap calls the listener exactly once.
        assertEquals(1, retries[0]);
        assertEquals(View.VISIBLE, status.getVisibility());   // the retry shows loading again

        helper.setSuccessState();
        // Success swaps the two: content shown, status hidden.
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, status.getVisibility());
    }
}
