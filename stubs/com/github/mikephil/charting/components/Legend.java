// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting, not served by the registry):
// the chart's legend, which the app turns off; these charts draw none.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
