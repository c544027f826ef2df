// Stand-in for MPAndroidChart's ValueFormatter (com.github.mikephil.charting, not served by the
// registry): turns axis values and point values into label text. Axis labels come from
// getFormattedValue(value); point labels from getFormattedValue(y, entry), which the app overrides.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    public String getFormattedValue(float value, Entry entry) {
        return getFormattedValue(value);
    }
}
