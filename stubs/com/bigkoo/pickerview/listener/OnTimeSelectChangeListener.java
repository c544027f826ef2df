// Stand-in for Android-PickerView's OnTimeSelectChangeListener (com.bigkoo.pickerview, not served
// by the registry): told the picked date whenever a wheel turns.
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {

    void onTimeSelectChanged(Date date);
}
