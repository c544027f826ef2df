// Stand-in for MPAndroidChart's ColorTemplate (com.github.mikephil.charting, not served by the
// registry): ready-made chart colours.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Color;

public class ColorTemplate {

    /** Pale pastel colours. */
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(190, 240, 150), Color.rgb(255, 240, 150), Color.rgb(255, 205, 150),
            Color.rgb(150, 225, 255), Color.rgb(255, 150, 165)
    };

    /** The platform's Holo blue. */
    @SuppressWarnings("deprecation")
    public static int getHoloBlue() {
        return Resources.getSystem().getColor(android.R.color.holo_blue_light);
    }
}
