// Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting, not served by the
// registry): the line series of a LineChart.
package com.github.mikephil.charting.data;

import java.util.Arrays;

public class LineData extends BarLineScatterCandleBubbleData<LineDataSet> {

    public LineData(LineDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }
}
