// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting, not served by the
// registry): the chart's description text, which the app turns off; these charts draw none.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
