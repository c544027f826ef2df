// Stand-in for MPAndroidChart's PieDataSet (com.github.mikephil.charting, not served by the
// registry): the slices of a pie, coloured in turn from its colours.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }
}
