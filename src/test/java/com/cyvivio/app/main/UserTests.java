/*
 * Shared test helpers for the user part: fixed credentials of the account the test server holds, a
 * reset of static state between tests, the SMS code for a mobile, and a wait on the main looper
 * until LiveData changes. login chains these: it calls LoginViewModel.login and waits through next
 * and await for the status.
 */
package com.cyvivio.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.cyvivio.app.main.user.viewmodel.LoginViewModel;
import com.cyvivio.common.remote.entity.HttpStatus;

import java.util.function.BooleanSupplier;

/**
 * Helpers of the user part's tests: they run against the stand-in server (stubs/server) that
 * server.properties names, with its seeded account.
 */
public final class UserTests {

    /** The stand-in server's seeded account: login name, its mobile and its password. */
    public static final String ACCOUNT = "demo";
    public static final String MOBILE = "13800000000";
    public static final String PASSWORD = "123456";

    private UserTests() {
    }

    /**
     * Robolectric gives each test a new application but keeps the statics: points the app's
     * context holder at this test's application and drops the cached session.
     */
    public static void fresh() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.cyvivio.app.base.AppContext.init(app);
        // Overwrites any session code a previous test saved.
        com.cyvivio.common.AccountUtil.saveSessionCode(app, "");
    }

    /** The stand-in SMS gateway sends nothing: the code of a mobile is its last six digits. */
    public static String smsCode(String mobile) {
        // "13800000000" gives "000000"; a mobile shorter than six characters throws.
        return mobile.substring(mobile.length() - 6);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Each round runs the tasks posted to the main looper, such as LiveData.postValue
            // deliveries, then sleeps 20 ms so background threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop after 10 s of wall-clock time.
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The value the live data gets next, after the given action. */
    public static <T> T next(LiveData<T> data, Runnable action) {
        T before = data.getValue();
        action.run();
        // Compares by reference: the value must be non-null and a different object from before, so
        // posting the same object again doesn't count.
        await(() -> data.getValue() != null && data.getValue() != before);
        return data.getValue();
    }

    /** Logs the seeded account in by password, as the login screen does. */
    public static void login() {
        LoginViewModel vm = new LoginViewModel();
        HttpStatus status = next(vm.getLoginStatus(), () -> vm.login(ACCOUNT, PASSWORD, true));
        // Code 0 is taken as success, and the status message becomes the failure text.
        assertEquals(status.getMessage(), 0, status.getCode());
    }
}
