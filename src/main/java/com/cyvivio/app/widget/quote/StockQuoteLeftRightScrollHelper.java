/*
 * The listener from getSimpleOnScrollChangeListener2 records the latest x offset and reports a
 * start once per gesture. After every move it re-posts one stop task on the given Handler, so the
 * stop fires STOP_DELAY ms after the last move, with the last offset. isScrolling and mScrollX are
 * plain fields shared by the listener and the posted task.
 */
package com.cyvivio.app.widget.quote;

import android.os.Handler;

/**
 * Tells a quote table when a sideways scroll of its columns starts and when it has stopped (no
 * horizontal move for {@link #STOP_DELAY} ms), with the distance scrolled from the left edge, so
 * that pushes can wait while the columns move.
 */
public class StockQuoteLeftRightScrollHelper {

    public interface Callback {
        void startLeftRightScroll(int r2lOffsetDistance);

        void stopLeftRightScroll(int r2lOffsetDistance);
    }

    static final long STOP_DELAY = 300;

    private final Callback mCallback;
    private final Handler mHandler;
    private boolean isScrolling = false;
    private int mScrollX = 0;

    /**
     * A single instance, so each move can cancel the previous stop before posting a new one.
     */
    private final Runnable mStopTask;

    public StockQuoteLeftRightScrollHelper(Callback callback, Handler handler) {
        mCallback = callback;
        mHandler = handler;
        mStopTask = () -> {
            isScrolling = false;
            mCallback.stopLeftRightScroll(mScrollX);
        };
    }

    /**
     * A listener for the horizontal scroll views of the table; vertical moves are ignored.
     */
    public OnScrollChangeListener2 getSimpleOnScrollChangeListener2() {
        return (scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Changes that move only vertically leave x the same and are ignored.
            if (scrollX == oldScrollX) {
                return;
            }
            mScrollX = scrollX;
            if (!isScrolling) {
                isScrolling = true;
                mCallback.startLeftRightScroll(scrollX);
            }
            mHandler.removeCallbacks(mStopTask);
            // Example: moves at 0, 100 and 250 ms produce one stop, at 550 ms.
            mHandler.postDelayed(mStopTask, STOP_DELAY);
        };
    }
}
