// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview, not served by the
// registry): a date and time picker on the WheelViews of its custom layout, kept within a range.
// Every wheel turn reports the picked date to the change listener.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final View mRootView;
    private final ViewGroup mDecorView;
    private final WheelView[] mWheels = new WheelView[FIELDS.length];
    private final OnTimeSelectChangeListener mChangeListener;
    private final String[] mLabels;
    private Calendar mRangeStart;
    private Calendar mRangeEnd;
    private Calendar mSelected;

    /**
     * Inflates the layout and takes its WheelViews, in layout order, for year, month, day, hour,
     * minute and second; those whose type is off are hidden.
     */
    public TimePickerView(Context context, int layoutRes, CustomListener customListener,
                          OnTimeSelectChangeListener changeListener, boolean[] type, String[] labels,
                          ViewGroup decorView, int textSize, Calendar date, Calendar rangeStart, Calendar rangeEnd) {
        mDecorView = decorView;
        mChangeListener = changeListener;
        mLabels = labels;
        mRootView = LayoutInflater.from(context).inflate(layoutRes, decorView, false);
        List<WheelView> found = new ArrayList<>();
        findWheels(mRootView, found);
        for (int i = 0; i < FIELDS.length && i < found.size(); i++) {
            final int index = i;
            WheelView wheel = found.get(i);
            mWheels[i] = wheel;
            wheel.setVisibility(type[i] ? View.VISIBLE : View.GONE);
            if (Build.VERSION.SDK_INT >= 29) {
                wheel.setTextSize(textSize * context.getResources().getDisplayMetrics().density);
            }
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    int[] values = getValues(mSelected);
                    values[index] = newVal;
                    apply(values);
                    if (mChangeListener != null) {
                        mChangeListener.onTimeSelectChanged(mSelected.getTime());
                    }
                }
            });
        }
        setDate(date, rangeStart, rangeEnd);
        if (customListener != null) {
            customListener.customLayout(mRootView);
        }
    }

    private static void findWheels(View view, List<WheelView> found) {
        if (view instanceof WheelView) {
            found.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findWheels(group.getChildAt(i), found);
            }
        }
    }

    private static int[] getValues(Calendar calendar) {
        int[] values = new int[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = calendar.get(FIELDS[i]);
        }
        return values;
    }

    /** Attaches the picker to its decor view; it has no animation of its own. */
    public void show(boolean withAnim) {
        if (mRootView.getParent() == null) {
            mDecorView.addView(mRootView);
        }
    }

    /** Moves the wheels to selected, within the new range from rangeStart to rangeEnd. */
    public void setDate(Calendar selected, Calendar rangeStart, Calendar rangeEnd) {
        mRangeStart = rangeStart;
        mRangeEnd = rangeEnd;
        apply(getValues(selected));
    }

    /**
     * Sets the date from the field values, each kept within its range. A field's range is the
     * whole of it, except where every field above it stands at the start (or end) of the picker's
     * range: then it begins (or ends) where that range does.
     */
    private void apply(int[] values) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int min = atStart ? mRangeStart.get(field) : calendar.getActualMinimum(field);
            int max = atEnd ? mRangeEnd.get(field) : calendar.getActualMaximum(field);
            int value = Math.max(min, Math.min(max, values[i]));
            calendar.set(field, value);
            atStart &= value == min;
            atEnd &= value == max;
            WheelView wheel = mWheels[i];
            if (wheel != null) {
                // Each value is shown with its label, months from 1 as people count them.
                String[] shown = new String[max - min + 1];
                for (int v = min; v <= max; v++) {
                    shown[v - min] = (field == Calendar.MONTH ? v + 1 : v) + mLabels[i];
                }
                wheel.setDisplayedValues(null);
                wheel.setMinValue(0);
                wheel.setMaxValue(max);
                wheel.setMinValue(min);
                wheel.setDisplayedValues(shown);
                wheel.setValue(value);
                wheel.setWrapSelectorWheel(false);
            }
        }
        mSelected = calendar;
    }
}
