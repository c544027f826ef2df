package com.elnora.ydp.util;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.view.View;

public class UiHelper {

    /**
     * Calls setVisibility only when the value changes; a null view is skipped.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Gives the view a solid background with the four corner radii in pixels (top-left, top-right,
     * bottom-right, bottom-left) and a stroke; a stroke width of 0 draws none.
     */
    public static void drawBg(View view, @ColorInt int color, int topLeft, int topRight, int bottomRight,
                              int bottomLeft, int strokeWidth, @ColorInt int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
        drawable.setColor(color);
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        view.setBackground(drawable);
    }
}
