// Stand-in for Android-PickerView's TimePickerBuilder (com.bigkoo.pickerview, not served by the
// registry): collects a time picker's settings and builds it.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    private final Context context;
    private int layoutRes;
    private CustomListener customListener;
    private OnTimeSelectChangeListener changeListener;
    private boolean[] type = {true, true, true, false, false, false};
    private String[] labels = {"", "", "", "", "", ""};
    private ViewGroup decorView;
    private int textSize = 18;
    private Calendar date = Calendar.getInstance();
    private Calendar rangeStart;
    private Calendar rangeEnd;

    /** The select listener answers a confirm button of the picker's own, which it doesn't have. */
    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
    }

    /** The layout holds the WheelViews for year, month, day, hour, minute and second, in that order. */
    public TimePickerBuilder setLayoutRes(int res, CustomListener listener) {
        layoutRes = res;
        customListener = listener;
        return this;
    }

    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
        changeListener = listener;
        return this;
    }

    /** Which of year, month, day, hour, minute and second have a wheel shown. */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    /** The picker is always placed in the decor view, never in a dialog of its own. */
    public TimePickerBuilder isDialog(boolean isDialog) {
        return this;
    }

    public TimePickerBuilder setDecorView(ViewGroup decorView) {
        this.decorView = decorView;
        return this;
    }

    /** In dp. */
    public TimePickerBuilder setContentTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    /** The platform wheel spaces its items itself. */
    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        rangeStart = startDate;
        rangeEnd = endDate;
        return this;
    }

    /** Placed in the decor view, the picker has no outside to tap. */
    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, layoutRes, customListener, changeListener, type, labels,
                decorView, textSize, date, rangeStart, rangeEnd);
    }
}
