/*
 * Wraps a small overlay inflated onto a chart, made of a landscape button and an index strip. The
 * landscape button reports LANDSCAPE to the registered OnItemCheckListener; no other type constant
 * is sent here. The root is inflated once and reused. Methods that use mRootView or
 * mGo2LandscapeView check for null, so calling them before inflate() does nothing.
 */
package com.cyvivio.app.main.market.chart.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.cyvivio.R;
import com.cyvivio.common.AppUtil;

public class IndexInChartHandler {
    /**
     * Codes for OnItemCheckListener.onItemChecked(); of these, only LANDSCAPE is sent in this
     * class.
     */
    public final static int ZOOM_OUT = 0;
    public final static int MOVE_LEFT = 1;
    public final static int MOVE_RIGHT = 2;
    public final static int LANDSCAPE = 3;
    public final static int ZOOM_IN = 4;
    public final static int AB_HANDICAP = 5;

    private View mGo2LandscapeView;
    private View mRootView;
    private View mIndexViews;

    private OnItemCheckListener mListener;
    private boolean isInflated = false;

    private final Context mContext;

    public IndexInChartHandler(Context context) {
        mContext = context;
    }

    public View inflate() {
        if (isInflated) {
            return mRootView;
        }
        // Inflated without a parent, so the caller must add the returned view to its hierarchy.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_index_in_chart, null);
        ImageView imageView = rootView.findViewById(R.id.chart_landscape_id);
        mGo2LandscapeView = imageView;
        mIndexViews = rootView.findViewById(R.id.index_layout_id);

        imageView.setOnClickListener(v -> {
            // Clicks before a listener is set are ignored.
            if (mListener != null) {
                mListener.onItemChecked(LANDSCAPE);
            }
        });


        mRootView = rootView;
        isInflated = true;
        return rootView;
    }

    /**
     * Both branches run the same 500 ms width animation on the index strip, which is set only by
     * inflate().
     */
    public void setVisible(boolean visibled) {
        if (visibled) {
            setVisible();
        } else {
            setInvisible2();
        }
    }

    private void setVisible() {
        AppUtil.startAnimationByWidth(mIndexViews, 0, 0, 500);
    }


    private void setInvisible2() {
        AppUtil.startAnimationByWidth(mIndexViews, 0, 0, 500);
    }

    public void setOnItemCheckListener(OnItemCheckListener mListener) {
        this.mListener = mListener;
    }

    /**
     * 横屏切换按钮的显示
     */
    public void showLandscapeView(boolean visibled) {
        if(mGo2LandscapeView != null) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            mGo2LandscapeView.setVisibility(visibled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void visible() {
        if (mRootView != null) {
            mRootView.setVisibility(View.VISIBLE);
        }
    }

    public void invisible() {
        if (mRootView != null) {
            // GONE removes the whole overlay from layout, unlike showLandscapeView(), which keeps
            // the space.
            mRootView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives one of the type constants above.
     */
    public interface OnItemCheckListener {
        void onItemChecked(int type);
    }
}
