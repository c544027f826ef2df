/*
 * Stand-in for ToastUtils of the Toast library com.hjq.toast (not served by the registry): only the
 * members the app calls. Each toast hands on to android.widget.Toast on the main thread, so it may be
 * called from any thread.
 */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {

    private static Application sApplication;
    private static Handler sHandler;
    private static Toast sToast;

    public static void init(Application application) {
        sApplication = application;
        sHandler = new Handler(Looper.getMainLooper());
    }

    public static void show(final CharSequence text) {
        if (sApplication == null || text == null || text.length() == 0) {
            return;
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // A new toast replaces the one still showing.
                if (sToast != null) {
                    sToast.cancel();
                }
                sToast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
                sToast.show();
            }
        });
    }

    public static void show(int id) {
        if (sApplication != null) {
            show(sApplication.getText(id));
        }
    }

    public static void show(Object object) {
        show(object == null ? "null" : object.toString());
    }
}
