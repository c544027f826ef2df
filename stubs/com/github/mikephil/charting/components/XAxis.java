// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting, not served by the registry):
// the x axis, whose labels the line chart draws below the line.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /** Labels are drawn at the bottom, the one place offered. */
    public void setPosition(XAxisPosition position) {
    }
}
