/*
 * Gates each phase callback with a per-phase counter, so a subclass's Impl hook runs at most a set
 * number of times per stay in that phase. Each final phase method calls its hook only while its
 * counter is positive, then decrements it. Entering trade time refills the clean, call-auction and
 * after-auction counters, entering any of those three refills the trade counter, and inOtherTime
 * refills all four. Subclasses override the empty Impl hooks.
 */
package com.cyvivio.app.main.market.quotation;

import android.content.Context;

import com.cyvivio.app.main.market.quotation.entity.MarketInfo;

public class CleanLimitAdapter implements CleanContract.Cleanable {
    // 每个时间段默认只回调一次, 进入其他时间段后计数重置
    private static final int MAX_CLEAN_COUNT = 1;
    /**
     * Remaining calls per phase; every constructor overwrites these field initializers.
     */
    private int inCleanTimeCount = MAX_CLEAN_COUNT;
    private int inCallAuctionCount = MAX_CLEAN_COUNT;
    private int inAfterCallAuctionCount = MAX_CLEAN_COUNT;
    private int inTradeCount = MAX_CLEAN_COUNT;
    /**
     * Refill values for the four counters above, fixed at construction.
     */
    private int inDefaultCleanTimeCount = MAX_CLEAN_COUNT;
    private int inDefaultCallAuctionCount = MAX_CLEAN_COUNT;
    private int inDefaultAfterCallAuctionCount = MAX_CLEAN_COUNT;
    private int inDefaultTradeCount = MAX_CLEAN_COUNT;

    /**
     * A count of zero or less means that phase's hook never runs.
     */
    protected CleanLimitAdapter(int inCleanCount, int inCallAuctionCount,
                                int inAfterCallAuctionCount, int inTradeCount) {
        inDefaultCleanTimeCount = inCleanCount;
        inDefaultCallAuctionCount = inCallAuctionCount;
        inDefaultAfterCallAuctionCount = inAfterCallAuctionCount;
        inDefaultTradeCount = inTradeCount;

        this.inCleanTimeCount = inDefaultCleanTimeCount;
        this.inCallAuctionCount = inDefaultCallAuctionCount;
        this.inAfterCallAuctionCount = inDefaultAfterCallAuctionCount;
        this.inTradeCount = inDefaultTradeCount;
    }

    protected CleanLimitAdapter() {
        this(MAX_CLEAN_COUNT);
    }

    private CleanLimitAdapter(int inTimeCount) {
        this(inTimeCount, inTimeCount, inTimeCount, inTimeCount);
    }

    @Override
    public final void inCleanTime(Context context, MarketInfo marketInfo, String serverTime) {
        // Example with the defaults of 1: two inCleanTime calls in a row run the hook once, as the
        // counter goes from 1 to 0, and a later inTradeTime refills it to 1. The clean,
        // call-auction and after-auction phases do not refill each other.
        if (inCleanTimeCount > 0) {
            inCleanTimeImpl(context, marketInfo, serverTime);
            --inCleanTimeCount;
        }
        // Leaving trade time, so the next trade-time call may run its hook again.
        inTradeCount = inDefaultTradeCount;
    }

    @Override
    public final void inCallAuctionTime(Context context, MarketInfo marketInfo, String serverTime) {
        if (inCallAuctionCount > 0) {
            inCallAuctionTimeImpl(context, marketInfo, serverTime);
            --inCallAuctionCount;
        }
        inTradeCount = inDefaultTradeCount;
    }

    @Override
    public final void inAfterCallAuctionTime(Context context, MarketInfo marketInfo, String serverTime) {
        if (inAfterCallAuctionCount > 0) {
            inAfterCallAuctionTimeImpl(context, marketInfo, serverTime);
            --inAfterCallAuctionCount;
        }
        inTradeCount = inDefaultTradeCount;
    }

    @Override
    public final void inTradeTime(Context context, MarketInfo marketInfo, String serverTime) {
        if (inTradeCount > 0) {
            inTradeTimeImpl(context, marketInfo, serverTime);
            --inTradeCount;
        }

        // Refills the other three phases so each can fire again after trading.
        inAfterCallAuctionCount = inDefaultAfterCallAuctionCount;
        inCallAuctionCount = inDefaultCallAuctionCount;
        inCleanTimeCount = inDefaultCleanTimeCount;
    }

    @Override
    public void inOtherTime(Context context, MarketInfo marketInfo, String serverTime) {
        inAfterCallAuctionCount = inDefaultAfterCallAuctionCount;
        inCallAuctionCount = inDefaultCallAuctionCount;
        inCleanTimeCount = inDefaultCleanTimeCount;
        inTradeCount = inDefaultTradeCount;
    }

    protected void inCleanTimeImpl(Context context, MarketInfo marketInfo, String serverTime) {
    }

    protected void inCallAuctionTimeImpl(Context context, MarketInfo marketInfo, String serverTime) {
    }

    protected void inAfterCallAuctionTimeImpl(Context context, MarketInfo marketInfo, String serverTime) {
    }

    protected void inTradeTimeImpl(Context context, MarketInfo marketInfo, String serverTime) {
    }
}
