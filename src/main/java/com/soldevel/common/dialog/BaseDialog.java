package com.soldevel.common.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;

import com.elnora.ydp.widget.GoodDialog;

/**
 * The common dialogs' base. GoodDialog is this class under the app's name and holds all of it
 * (layout, window, cancelable types, OnDialogClickListener); only the constructors are here.
 */
public abstract class BaseDialog extends GoodDialog {

    protected BaseDialog(@NonNull Context context) {
        super(context);
    }

    protected BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
