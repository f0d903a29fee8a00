package com.cyvivio.app.main.market;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Helpers of the market part's tests. They run against the stand-in server (stubs/server) that
 * server.properties names; its quote data holds the stocks below.
 */
public final class MarketTests {

    /** 浦发银行, Shanghai A share (market 1). */
    public static final int SH_MARKET = 1;
    public static final String SH_CODE = "600000";
    /** 长和, Hong Kong main board (market 2002). */
    public static final int HK_MARKET = 2002;
    public static final String HK_CODE = "00001";

    private MarketTests() {
    }

    /** Starts the stand-in server (a fresh seeded one; stop it after the class). */
    public static void startServer() {
        stubserver.StubServer.start();
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s; the looper's clock moves
     * on with the real one, so delayed tasks (such as a list's first request) run too.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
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
