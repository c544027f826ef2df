// Stand-in for MPAndroidChart's PieData (com.github.mikephil.charting, not served by the
// registry): the one data set of a PieChart.
package com.github.mikephil.charting.data;

import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }
}
