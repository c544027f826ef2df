// Stand-in for Android-PickerView's OnTimeSelectListener (com.bigkoo.pickerview, not served by the
// registry): would be told the date on the picker's own confirm button. The picker here is always
// given a custom layout whose confirm button, if any, is the caller's, so nothing calls it.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
