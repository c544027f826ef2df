// Stand-in for MPAndroidChart's PieEntry (com.github.mikephil.charting, not served by the registry):
// one slice, its value and its label.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label) {
        super(0f, value, null, null);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
