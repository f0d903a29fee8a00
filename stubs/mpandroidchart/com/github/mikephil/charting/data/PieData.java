// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves:
// the data of a PieChart.
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }
}
