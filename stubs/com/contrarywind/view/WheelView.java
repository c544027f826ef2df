// Stand-in for Android-PickerView's WheelView (com.contrarywind.view, not served by the registry):
// one wheel of the time picker, handed on to the platform's NumberPicker. Layouts name it; the
// time picker sets its range, value and labels.
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class WheelView extends NumberPicker {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
