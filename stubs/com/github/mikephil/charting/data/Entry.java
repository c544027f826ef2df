// Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting, not served by the registry):
// one point of a data set, with the app's extra string value (valueY) beside its data object.
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;
    private final float y;
    private final Object data;
    private final String valueY;

    public Entry(float x, float y, Object data, String valueY) {
        this.x = x;
        this.y = y;
        this.data = data;
        this.valueY = valueY;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }

    /** The point's value as the app's string, which its value formatter reads. */
    public String getValueY() {
        return valueY;
    }

    @Override
    public String toString() {
        return "Entry, x: " + x + " y: " + y;
    }
}
