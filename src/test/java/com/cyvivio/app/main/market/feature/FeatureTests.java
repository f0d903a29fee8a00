/*
 * Shared helpers for the feature tests: waiting on a condition while the main looper runs, hosting
 * a fragment in a bare activity, and finding a view by its text. await is what lets the tests see
 * results delivered by background work and by the stub server. findByText searches the view tree
 * depth first, checking each view before its children.
 */
package com.cyvivio.app.main.market.feature;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Helpers of the feature part's tests; the jobs that need data run against the stand-in server
 * (stubs/server) that server.properties names.
 */
public final class FeatureTests {

    private FeatureTests() {
    }

    /** Runs the main looper, its clock going on as the real one, until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) {
        // The deadline is 10,000 ms of wall-clock time from the call.
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            // Each pass moves the looper's clock 20 ms and runs what is due, then sleeps 20 real
            // ms so other threads can deliver results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Shows the fragment in a plain activity, as the screens that host it do. */
    public static <T extends Fragment> T show(T fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** The first view under root whose text is the given text, or null. */
    public static View findByText(View root, String text) {
        // contentEquals compares with whatever CharSequence the view holds, including a styled
        // one, without converting it first.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are searched in index order and the first match wins, so with duplicate
                // texts the earliest in the tree is returned.
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
