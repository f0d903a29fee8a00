// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
// what a chart shows: one data set, and how its values are written.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class ChartData<D extends DataSet<?>> {

    private final D dataSet;
    private boolean drawValues = true;
    private int valueTextColor = Color.BLACK;
    private List<Integer> valueTextColors;

    protected ChartData(D dataSet) {
        this.dataSet = dataSet;
    }

    public D getDataSet() {
        return dataSet;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
        valueTextColors = null;
    }

    /** Entry i's value is written in colour i modulo count. */
    public void setValueTextColors(List<Integer> colors) {
        valueTextColors = colors == null || colors.isEmpty() ? null : colors;
    }

    public int getValueTextColor(int index) {
        return valueTextColors == null ? valueTextColor : valueTextColors.get(index % valueTextColors.size());
    }
}
