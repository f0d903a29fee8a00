/*
 * Supplies left-axis labels for the one-day volume histogram. The top tick shows the maximum
 * volume, the bottom tick shows "0" and the middle tick shows half the maximum, each formatted by
 * BUtils.formatVolume at the given precision. All other ticks and axes are empty. maxVolume must
 * be set through setMaxVolume before drawing.
 */
package com.cyvivio.app.main.market.chart.adapter;

import com.cyvivio.app.main.market.chart.widget.chartview.Coordinates;
import com.cyvivio.app.main.market.chart.widget.chartview.Histogram;
import com.cyvivio.common.BUtils;
import com.velvono.util.NumberUtils;

import java.util.List;

/**
 * 一天量
 */

public class OneDayVolumeScaleAdapter extends Coordinates.CoordinateScaleAdapter<Histogram.HistogramBean> {
    private String maxVolume;
    private final int dec;
    public OneDayVolumeScaleAdapter(int dec) {
        this.dec = dec;
    }

    @Override
    public String getYLeftScaleString(List<Histogram.HistogramBean> values, int min, int size, int index, int count) {
        try {
            if (index == 0) {
                return getMaxVolume();
            }else if (index == count-1){
                return "0";
            } else if (index == count / 2) {
                // For example, "12000" becomes 6000.0, which is passed on as the string "6000.0".
                double middle = NumberUtils.toDouble(maxVolume) / 2;
                return BUtils.formatVolume(dec,middle+"");
            }
        } catch (Exception e) {
            // A failure in parsing or formatting is printed, and the tick gets an empty label.
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected int getYLeftScaleColor(List<Histogram.HistogramBean> values, int min, int size, int index, int count){
        return Integer.MAX_VALUE;
    }

    private String getMaxVolume(){
        return BUtils.formatVolume(dec,maxVolume);
    }

    @Override
    public String getXBottomScaleString(List<Histogram.HistogramBean> values, int min, int size, int index, int count) {
        return "";
    }

    @Override
    public String getYRightScaleString(List<Histogram.HistogramBean> values, int min, int size, int index, int count) {
        return "";
    }

    public void setMaxVolume(String maxVolume) {
        this.maxVolume = maxVolume;
    }
}
