/*
 * Widens a coordinate range before passing it on: each call forwards the larger of getMax() and
 * the incoming max, and the smaller of getMin() and the incoming min, to the wrapped listener.
 * Example: bounds 10 and 2 with input 8 and 1 forward 10 and 1.
 */
package com.cyvivio.app.main.market.chart.widget;

import com.cyvivio.app.main.market.chart.widget.chartview.ViewContainer;

/**
 * 自定义监听坐标系变化的适配器
 */
public abstract class OnCoordinateChangeAdapter implements ViewContainer.OnCoordinateChangeListener{
    private ViewContainer.OnCoordinateChangeListener mListener;

    OnCoordinateChangeAdapter(ViewContainer.OnCoordinateChangeListener listener){
        mListener = listener;
    }

    @Override
    public void onCoordinateChanged(float max, float min) {
        float mMax = getMax();
        float mMin = getMin();

        ViewContainer.OnCoordinateChangeListener listener = mListener;
        if(listener != null){
            listener.onCoordinateChanged(Math.max(mMax,max),Math.min(mMin,min));
        }
    }

    /**
     * 坐标系最大值（上限值）
     */
    public abstract float getMax();

    /**
     * 坐标系最小值（下限值）
     */
    public abstract float getMin();
}
