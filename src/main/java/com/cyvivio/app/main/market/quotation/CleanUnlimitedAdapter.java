/*
 * Throttles the four timed phase callbacks of CleanContract.Cleanable so that each hook runs on
 * the first call of a phase and then on every n-th repeat, n being that phase's default count.
 * Each entry method is final and forwards to a protected, empty *Impl hook for subclasses to
 * override. Entering trade time resets the three clearing counters, entering any clearing phase
 * resets the trade counter, and other time resets all four.
 */
package com.cyvivio.app.main.market.quotation;

import android.content.Context;

import com.cyvivio.app.main.market.quotation.entity.MarketInfo;

public class CleanUnlimitedAdapter implements CleanContract.Cleanable {

    private static final int MAX_CLEAN_COUNT = 2;

    private int inCleanTimeCount = 0;
    private int inCallAuctionCount = 0;
    private int inAfterCallAuctionCount = 0;
    private int inTradeCount = 0;

    /**
     * Per-phase period n for the hooks; a value of 1 or less makes a hook run on every call.
     */
    private int inDefaultCleanTimeCount = MAX_CLEAN_COUNT;
    private int inDefaultCallAuctionCount = MAX_CLEAN_COUNT;
    private int inDefaultAfterCallAuctionCount = MAX_CLEAN_COUNT;
    private int inDefaultTradeCount = MAX_CLEAN_COUNT;

    /**
     * Each live counter starts equal to its default, so the first call of every phase passes the
     * modulo test and runs its hook.
     */
    public CleanUnlimitedAdapter(int defaultInCleanTimeCount,
                                 int defaultInCallAuctionCount,
                                 int defaultInAfterCallAuctionCount,
                                 int defaultInTradeCount){

        this.inDefaultCleanTimeCount = defaultInCleanTimeCount;
        this.inDefaultCallAuctionCount = defaultInCallAuctionCount;
        this.inDefaultAfterCallAuctionCount = defaultInAfterCallAuctionCount;
        this.inDefaultTradeCount = defaultInTradeCount;

        this.inCleanTimeCount = inDefaultCleanTimeCount;
        this.inCallAuctionCount = inDefaultCallAuctionCount;
        this.inAfterCallAuctionCount = inDefaultAfterCallAuctionCount;
        this.inTradeCount = inDefaultTradeCount;
    }

    public CleanUnlimitedAdapter(){
        this(MAX_CLEAN_COUNT);
    }

    /**
     * Gives all four phases the same period; the no-argument constructor uses 2.
     */
    public CleanUnlimitedAdapter(int count){
        this(count, count, count, count);
    }


    @Override
    public final void inCleanTime(Context context, MarketInfo info, String serverTime) {
        // The <=1 check also keeps a zero default out of the modulo. For example, with default 2
        // the counter goes 2, 3, 4, so the hook runs on the 1st and 3rd calls and skips the 2nd.
        if (inDefaultCleanTimeCount <=1 || inCleanTimeCount % inDefaultCleanTimeCount == 0) {
            inCleanTimeImpl(context, info, serverTime);
        }
        inCleanTimeCount++;
        // Resetting the trade counter makes the first trade call after a clearing phase run its
        // hook at once.
        inTradeCount = inDefaultTradeCount;
    }

    @Override
    public final void inCallAuctionTime(Context context, MarketInfo info, String serverTime) {
        if (inDefaultCallAuctionCount <=1 || inCallAuctionCount % inDefaultCallAuctionCount == 0) {
            inCallAuctionTimeImpl(context, info, serverTime);
        }
        inCallAuctionCount++;
        inTradeCount = inDefaultTradeCount;
    }

    @Override
    public final void inAfterCallAuctionTime(Context context, MarketInfo info, String serverTime) {
        if (inDefaultAfterCallAuctionCount <=1 || inAfterCallAuctionCount % inDefaultAfterCallAuctionCount == 0) {
            inAfterCallAuctionTimeImpl(context, info, serverTime);
        }
        inAfterCallAuctionCount++;
        inTradeCount = inDefaultTradeCount;
    }

    @Override
    public final void inTradeTime(Context context, MarketInfo info, String serverTime) {
        if (inDefaultTradeCount <=1 || inTradeCount % inDefaultTradeCount == 0) {
            inTradeTimeImpl(context, info, serverTime);
        }
        inTradeCount++;

        // Leaving for trade time re-arms all three clearing phases, so the next entry into any of
        // them runs its hook immediately.
        inCleanTimeCount = inDefaultCleanTimeCount;
        inCallAuctionCount = inDefaultCallAuctionCount;
        inAfterCallAuctionCount = inDefaultAfterCallAuctionCount;
    }

    @Override
    public void inOtherTime(Context context, MarketInfo info, String serverTime) {
        inCleanTimeCount = inDefaultCleanTimeCount;
        inCallAuctionCount = inDefaultCallAuctionCount;
        inAfterCallAuctionCount = inDefaultAfterCallAuctionCount;
        inTradeCount = inDefaultTradeCount;
    }

    /**
     * Empty by default; subclasses override only the hooks they need.
     */
    protected void inCleanTimeImpl(Context context, MarketInfo info, String serverTime){

    }

    protected void inCallAuctionTimeImpl(Context context, MarketInfo info, String serverTime){

    }

    protected void inAfterCallAuctionTimeImpl(Context context, MarketInfo info, String serverTime){

    }

    protected void inTradeTimeImpl(Context context, MarketInfo info, String serverTime){

    }


}
