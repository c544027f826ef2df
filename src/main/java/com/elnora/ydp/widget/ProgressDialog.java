package com.elnora.ydp.widget;

import android.content.Context;

/**
 * The app's loading dialog: a spinner with an optional message that a tap beside it does not
 * close.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }
}
