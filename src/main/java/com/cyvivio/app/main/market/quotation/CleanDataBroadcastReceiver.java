/*
 * Turns phase broadcasts into calls on one Cleanable. onReceive reads the server time and market
 * info from the intent extras, picks a callback from the action, and calls it only when a listener
 * is set. The listener can be given at construction or replaced later with setCleanable, and
 * getActions lists the actions the receiver distinguishes.
 */
package com.cyvivio.app.main.market.quotation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvivio.app.main.market.quotation.entity.MarketInfo;

/**
 * 用于清理页面数据, 按交易时段的广播分发到对应回调
 */
public class CleanDataBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "CleanTimer";
    /**
     * Null until set; while it is null, every broadcast is ignored.
     */
    private CleanContract.Cleanable mListener;

    public CleanDataBroadcastReceiver() {
        this(null);
    }

    public CleanDataBroadcastReceiver(CleanContract.Cleanable listener) {
        mListener = listener;
    }

    public void setCleanable(CleanContract.Cleanable listener) {
        mListener = listener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        // Both stay null when the intent carries no extras, and they are then passed on as null.
        String serverTime = null;
        MarketInfo marketInfo = null;
        if (extras != null) {
            serverTime = extras.getString("serverTime");
            marketInfo = (MarketInfo) extras.getSerializable("marketInfo");
        }
        if ("dzkj.app.action.IN_CALL_AUCTION".equals(action)) {
            if (mListener != null) {
                mListener.inCallAuctionTime(context, marketInfo, serverTime);
            }
        } else if ("dzkj.app.action.BETWEEN_CALL_AUCTION_AND_OPEN".equals(action)) {
            if (mListener != null) {
                mListener.inAfterCallAuctionTime(context, marketInfo, serverTime);
            }
        } else if ("dzkj.app.action.CLEAR_DATA".equals(action)) {
            if (mListener != null) {
                mListener.inCleanTime(context, marketInfo, serverTime);
            }
        } else if ("dzkj.app.action.SYNC_TREND_DATA".equals(action) || "dzkj.app.action.IN_TRADE_TIME".equals(action)) {
            if (mListener != null) {
                mListener.inTradeTime(context, marketInfo, serverTime);
            }
        } else {
            if (mListener != null) {
                mListener.inOtherTime(context, marketInfo, serverTime);
            }
        }
    }

    /**
     * Returns a new array of the six actions that onReceive tells apart, OTHERS included.
     */
    public final String[] getActions() {
        return new String[]{
                "dzkj.app.action.OTHERS",
                "dzkj.app.action.CLEAR_DATA",
                "dzkj.app.action.SYNC_TREND_DATA",
                "dzkj.app.action.BETWEEN_CALL_AUCTION_AND_OPEN",
                "dzkj.app.action.IN_CALL_AUCTION",
                "dzkj.app.action.IN_TRADE_TIME"
        };
    }
}
