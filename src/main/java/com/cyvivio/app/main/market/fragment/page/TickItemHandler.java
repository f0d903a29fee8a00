/*
 * Inflates one tick row with time, price and volume text views and sets each view's text, color
 * and size. TickTeletextTabHandler uses it to build the column header.
 */
package com.cyvivio.app.main.market.fragment.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.R;

public class TickItemHandler {

    private final View mRootView;

    private final TextView mTimeView;
    private final TextView mPriceView;
    private final TextView mVolumeView;

    public TickItemHandler(Context context) {
        // Inflated with a null parent, so the row's layout params come from the container's
        // addView call.
        mRootView = LayoutInflater.from(context).inflate(R.layout.item_tick, null);
        mTimeView = mRootView.findViewById(R.id.time_id);
        mPriceView = mRootView.findViewById(R.id.price_id);
        mVolumeView = mRootView.findViewById(R.id.volume_id);
    }

    public View getView() {
        return mRootView;
    }

    public void setTimeViewText(String text) {
        mTimeView.setText(text);
    }

    public void setTimeViewColor(int color) {
        mTimeView.setTextColor(color);
    }

    /**
     * The int is passed to TextView.setTextSize(float), which treats it as SP units.
     */
    public void setTimeViewTextSize(int size) {
        mTimeView.setTextSize(size);
    }

    public void setTimeView(String text, int color, int size) {
        setView(mTimeView, text, color, size);
    }

    public void setPriceViewText(String text) {
        mPriceView.setText(text);
    }

    public void setPriceViewColor(int color) {
        mPriceView.setTextColor(color);
    }

    public void setPriceViewTextSize(int size) {
        mPriceView.setTextSize(size);
    }

    public void setPriceView(String text, int color, int size) {
        setView(mPriceView, text, color, size);
    }

    public void setVolumeViewText(String text) {
        mVolumeView.setText(text);
    }

    public void setVolumeViewColor(int color) {
        mVolumeView.setTextColor(color);
    }

    public void setVolumeViewTextSize(int size) {
        mVolumeView.setTextSize(size);
    }

    public void setVolumeView(String text, int color, int size) {
        setView(mVolumeView, text, color, size);
    }

    /**
     * Shared by the three combined setters, so each sets text, color and size in the same order.
     */
    private void setView(TextView view, String text, int color, int size) {
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(size);
    }
}
