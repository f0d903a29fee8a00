/*
 * Throttles repeated actions: beyond() returns true and restarts the window once interval
 * milliseconds (default 500) have passed since its last true result. firstTime starts at 0, so the
 * first call returns true.
 */
package com.velvono.util;

/**
 * 处理延迟间隔的工具类
 */
public class DelayInterval {

    private final long interval;
    private long firstTime;

    public DelayInterval(long delta) {
        interval = delta;
        firstTime = 0L;
    }

    public DelayInterval() {
        this(500);
    }

    public boolean beyond() {
        boolean result;
        long time = System.currentTimeMillis();
        if (time - this.firstTime >= interval) {
            this.firstTime = time;
            result = true;
        } else {
            result = false;

        }
        return result;
    }
}
