/*
 * Declares one callback per market time phase, each given the context, market info and server
 * time, plus a hook through which a holder is handed the Cleanable it should notify.
 */
package com.cyvivio.app.main.market.quotation;

import android.content.Context;

import com.cyvivio.app.main.market.quotation.entity.MarketInfo;

public interface CleanContract {
    interface Cleanable{
        void inCleanTime(Context context, MarketInfo marketInfo, String serverTime);

        void inCallAuctionTime(Context context, MarketInfo marketInfo, String serverTime);

        void inAfterCallAuctionTime(Context context, MarketInfo marketInfo, String serverTime);

        void inTradeTime(Context context, MarketInfo marketInfo, String serverTime);

        void inOtherTime(Context context, MarketInfo marketInfo, String serverTime);
    }

    interface CleanableCallback {
        void setCleanable(Cleanable cleanable);
    }
}
