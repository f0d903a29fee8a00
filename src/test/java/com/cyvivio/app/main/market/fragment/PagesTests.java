/*
 * Provides helpers shared by the market page tests. show hosts a fragment in ShowFragmentActivity
 * and commits it at once. idle moves the main looper's clock on, and await alternates that with
 * real sleeps until a condition holds or 20 s pass. next builds on await to catch a LiveData's
 * next value, and login uses next to sign in the seeded account through LoginViewModel.
 */
package com.cyvivio.app.main.market.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import com.cyvivio.app.main.info.activity.ShowFragmentActivity;
import com.cyvivio.app.main.user.viewmodel.LoginViewModel;
import com.cyvivio.common.remote.entity.HttpStatus;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Helpers of the market pages' tests; the jobs that need data run against the stand-in server
 * (stubs/server) that server.properties names, with its seeded account "demo" / "123456".
 */
public final class PagesTests {

    private PagesTests() {
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            // Runs the main looper first, so work posted by callbacks is carried out before the
            // deadline check and before the condition is tested again.
            idle(20);
            if (System.currentTimeMillis() > end) {
                // fail throws, so a timed-out wait ends the test rather than returning.
                fail("timed out");
            }
            try {
                // A real sleep between rounds lets work on other threads, such as server replies,
                // make progress; each round costs about 20 ms of real time, so the loop runs
                // roughly a few hundred to a thousand times before the deadline.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on, so posted and delayed tasks run. */
    public static void idle(long millis) {
        // Moves the looper's clock on by the given time and runs every task that falls due in it;
        // with 0 it runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Shows the fragment in one of the app's own pages (a BaseActivity), as the screens that host it do. */
    public static <T extends Fragment> T show(T fragment) {
        AppCompatActivity host = Robolectric.buildActivity(ShowFragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idle(0);
        return fragment;
    }

    /** The value the live data gets next, after the given action. */
    public static <T> T next(LiveData<T> data, Runnable action) {
        T before = data.getValue();
        action.run();
        // The new value must be non-null and a different object from the one held before; the
        // compare is by reference, so setting the same instance again does not end the wait.
        await(() -> data.getValue() != null && data.getValue() != before);
        return data.getValue();
    }

    /** Logs the stand-in server's seeded account in, as the login screen does. */
    public static void login() {
        LoginViewModel vm = new LoginViewModel();
        HttpStatus status = next(vm.getLoginStatus(), () -> vm.login("demo", "123456", true));
        // Code 0 is taken as success; on failure the server's message is shown.
        assertEquals(status.getMessage(), 0, status.getCode());
    }
}
