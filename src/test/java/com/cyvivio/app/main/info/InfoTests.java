/*
 * Static helpers shared by the job tests. host builds a ShowFragmentActivity, show adds a fragment
 * to it and idles the main looper, await polls a condition while moving the looper on, and
 * nextStarted reads the intent the app recorded last. Tests call show first, then await on view
 * state, then nextStarted after a click or start call.
 */
package com.cyvivio.app.main.info;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.cyvivio.app.main.info.activity.ShowFragmentActivity;

import org.robolectric.Robolectric;

/**
 * Helpers of the info part's tests, which run against the stand-in server (stubs/server) that
 * server.properties names.
 */
public final class InfoTests {

    private InfoTests() {
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s; the looper's clock moves
     * on with the time waited, so delayed tasks (debounces, timers) run too.
     */
    public static void await(BooleanSupplier condition) {
        // A wall-clock deadline, separate from the looper clock that idleFor advances.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Each pass moves the looper 20 ms and also sleeps 20 ms of real time, so work on
            // other threads gets time to post results; a condition already true skips both.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being ignored.
                throw new AssertionError(e);
            }
        }
    }

    /** The app's plain screen (a BaseActivity, as the app's fragments expect), to start screens from and host fragments. */
    public static AppCompatActivity host() {
        return Robolectric.buildActivity(ShowFragmentActivity.class).setup().get();
    }

    /** Shows the fragment in a plain activity, as the screens that host it do. */
    public static <T extends Fragment> T show(T fragment) {
        AppCompatActivity host = host();
        // commitNow attaches the fragment at once; the idle after it runs what its creation
        // posted.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** The activity that the app started last (null if none). */
    public static Intent nextStarted() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getNextStartedActivity();
    }
}
