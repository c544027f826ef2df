// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting, not served by the
// registry): an axis's range, label step and label formatter. Grid and axis lines are not drawn.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private float mGranularity = 1f;
    private boolean mGranularityEnabled;
    private boolean mDrawLabels = true;
    private ValueFormatter mValueFormatter;
    private Float mAxisMinimum;
    private Float mAxisMaximum;

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    /** The smallest step between two labels, when enabled. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    public float getGranularity() {
        return mGranularityEnabled ? mGranularity : 0f;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    /** Fixes the start of the axis; otherwise it starts at the data. */
    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public Float getAxisMinimum() {
        return mAxisMinimum;
    }

    /** Fixes the end of the axis; otherwise it ends at the data. */
    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public Float getAxisMaximum() {
        return mAxisMaximum;
    }
}
