package com.cyvivio.app.main.market;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import stubserver.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Helpers of the market part's tests. They run against the stand-in server (stubs/server) that
 * server.properties names; its quote data holds the stock below.
 */
public final class MarketTests {

    /** 浦发银行, Shanghai A share (market 1). */
    public static final int SH_MARKET = 1;
    public static final String SH_CODE = "600000";

    private MarketTests() {
    }

    /** Starts the stand-in server: a freshly seeded one, as the class before stopped its own. */
    public static void startServer() {
        StubServer.start();
    }

    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s; the looper's clock moves
     * on with the real one, so delayed tasks (such as a list's first request) run too.
     */
    public static void await(BooleanSupplier condition) {
        // The deadline is 10 s of real time. fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Each round moves the looper clock 20 ms and then sleeps 20 ms, so work running on
            // other threads can post its results before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
