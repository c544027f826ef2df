package com.soldevel.pageview.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewCompat;

import java.lang.ref.WeakReference;

/**
 * Drives a PageView's auto-advance on the main thread. Message 0 (re)starts the timer, message 1
 * turns to the next page; each schedules the next turn after the interval, while the view is
 * attached.
 */
public class PageHandler extends Handler {

    public static final int MSG_START = 0;
    static final int MSG_NEXT = 1;
    static final long INTERVAL = 3000;

    private final WeakReference<PageView> mPageView;

    PageHandler(PageView pageView) {
        super(Looper.getMainLooper());
        mPageView = new WeakReference<>(pageView);
    }

    @Override
    public void handleMessage(Message msg) {
        PageView pageView = mPageView.get();
        if (pageView == null || !ViewCompat.isAttachedToWindow(pageView)) {
            return;
        }
        if (msg.what == MSG_NEXT) {
            pageView.showNextPage();
        }
        removeMessages(MSG_NEXT);
        sendEmptyMessageDelayed(MSG_NEXT, INTERVAL);
    }

    void stop() {
        removeCallbacksAndMessages(null);
    }
}
