// Stand-in for MPAndroidChart's BarLineScatterCandleBubbleData (com.github.mikephil.charting, not
// served by the registry): the data of charts with x and y axes.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class BarLineScatterCandleBubbleData<T extends DataSet<?>> extends ChartData<T> {

    protected BarLineScatterCandleBubbleData(List<T> dataSets) {
        super(dataSets);
    }
}
