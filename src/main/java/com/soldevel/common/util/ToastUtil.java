/*
 * Thin wrappers over ToastUtils.show; an int argument picks the string-resource overload, so a
 * number meant to be shown as text must be converted first.
 */
package com.soldevel.common.util;

import android.support.annotation.StringRes;

import com.hjq.toast.ToastUtils;

public class ToastUtil {
    public static void toast(CharSequence text) {
        ToastUtils.show(text);
    }

    public static void toast(@StringRes int id) {
        ToastUtils.show(id);
    }

    public static void toast(Object object) {
        ToastUtils.show(object);
    }
}
