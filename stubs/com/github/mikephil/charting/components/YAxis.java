// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting, not served by the registry):
// a value axis, which the app turns off; the line chart fits its values to its height itself.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
