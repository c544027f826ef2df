/*
 * Keeps a view clear of the soft keyboard by listening to layout passes on the window's decor view
 * and raising the view's bottom padding by the hidden height plus an extra offset. The
 * constructors record the view's starting padding. enable() applies keyboardMode and registers the
 * listener once. onGlobalLayout() recomputes the hidden height and re-pads when it changes.
 * disable() restores the recorded padding, and cancel() unregisters the listener. The
 * mIsAddListener flag is shared by these three calls, so disable() and cancel() act only after
 * enable() has registered the listener.
 */
package com.elnora.ydp.util;

import android.graphics.Rect;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.soldevel.logger.log.CommonLogger;
import com.elnora.ydp.MyApplication;
import com.elnora.ydp.R;

public class FitsKeyboard implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = "FitsKeyboard";
    private View mView;
    private Window mWindow;
    private boolean mIsAddListener;
    private View mDecorView;
    /**
     * Applied by enable(); the adjust-resize flag makes the window shrink for the keyboard, which
     * is what moves the visible frame bottom that onGlobalLayout() measures.
     */
    public int keyboardMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

    /**
     * Last computed keyboard height, starting at 0, so an initial layout that measures 0 changes
     * nothing.
     */
    private int mTempKeyboardHeight;
    private View mChildView;

    /**
     * Padding captured at construction; it is the base added to on keyboard show and the value
     * disable() restores.
     */
    private int mPaddingLeft = 0;
    private int mPaddingTop = 0;
    private int mPaddingRight = 0;
    private int mPaddingBottom = 0;
    private View mContentView;
    /**
     * Extra pixels added on top of the keyboard height, only while the padding is raised.
     */
    private final int offsetHeight;

    /**
     * 构造函数
     *
     * @param view   view
     * @param window window
     */
    public FitsKeyboard(View view, Window window) {
        this.mView = view;
        this.mWindow = window;
        mDecorView = mWindow.getDecorView();
        mChildView = view;
        if (mChildView != null) {
            mPaddingLeft = mChildView.getPaddingLeft();
            mPaddingTop = mChildView.getPaddingTop();
            mPaddingRight = mChildView.getPaddingRight();
            mPaddingBottom = mChildView.getPaddingBottom();
        }
        CommonLogger.d(TAG, "FitsKeyboard: mPaddingBottom=" + mPaddingBottom);
        mContentView = mChildView;
        // Without an explicit offset, the common_dp_30 dimension is used, converted to pixels.
        offsetHeight = MyApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.common_dp_30);
    }

    /**
     * Same setup as the other constructor, but the caller supplies offsetHeight in pixels.
     */
    public FitsKeyboard(View view, Window window, int offsetHeight) {
        this.mView = view;
        this.mWindow = window;
        mDecorView = mWindow.getDecorView();
        mChildView = view;
        if (mChildView != null) {
            mPaddingLeft = mChildView.getPaddingLeft();
            mPaddingTop = mChildView.getPaddingTop();
            mPaddingRight = mChildView.getPaddingRight();
            mPaddingBottom = mChildView.getPaddingBottom();
        }
        CommonLogger.d(TAG, "FitsKeyboard: mPaddingBottom=" + mPaddingBottom);
        mContentView = mChildView;
        this.offsetHeight = offsetHeight;
    }

    /**
     * 启用
     */
    public void enable() {
        // Below KITKAT nothing is applied or registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWindow.setSoftInputMode(keyboardMode);
            // Guard so repeated enable() calls register the listener only once.
            if (!mIsAddListener) {
                mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
                mIsAddListener = true;
            }
        }
    }

    /**
     * 禁用
     */
    public void disable() {
        // Restores padding only while the listener is registered; it does not unregister it, which
        // is cancel()'s job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mIsAddListener) {
            if (mChildView != null) {
                mContentView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
            } else {
                mContentView.setPadding(mView.getPaddingLeft(), mView.getPaddingTop(), mView.getPaddingRight(), mView.getPaddingBottom());
            }

        }
    }

    /**
     * 取消监听
     */
    public void cancel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mIsAddListener) {
            mDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mIsAddListener = false;
        }
    }

    /**
     * 是否存在fitsSystemWindows
     *
     * @param view view
     * @return boolean
     */
    public static boolean checkFitsSystemWindows(View view) {
        // Checks the view itself, then only its direct children, descending further only into
        // DrawerLayout children; a deeper fitsSystemWindows view under any other container is not
        // found.
        if (view == null) return false;
        if (view.getFitsSystemWindows()) return true;
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            View childView;
            for (int i = 0; i < count; i++) {
                childView = viewGroup.getChildAt(i);
                if (childView instanceof DrawerLayout && checkFitsSystemWindows(childView))
                    return true;
                if (childView.getFitsSystemWindows()) return true;
            }
        }
        return false;
    }

    /**
     * 当 布局发生改变时 调用方法
     */
    @Override
    public void onGlobalLayout() {
        // 用于存储屏幕尺寸
        Rect rect = new Rect();
        // 获取整个布局区域大小（就是手机可供应用显示的尺寸，去掉TitleBar等View）
        mDecorView.getWindowVisibleDisplayFrame(rect);
        // Fixed at 0, so every subtraction and comparison against it below reduces to a plain sign
        // check on keyboardHeight.
        int bottomNavigationBarHeight = 0;
        //计算 布局不可见的尺寸
        int keyboardHeight = mContentView.getHeight() - rect.bottom - bottomNavigationBarHeight;

        // Padding is only touched when the height differs from the last pass, so ordinary layouts
        // with the keyboard steady cost just the measurement.
        if (keyboardHeight != mTempKeyboardHeight) {
            mTempKeyboardHeight = keyboardHeight;
            // When the content view or a direct child already fits system windows, no padding is
            // applied and only the cached height is updated.
            if (!checkFitsSystemWindows(mWindow.getDecorView().findViewById(android.R.id.content))) {
                if (mChildView != null) {
                    // With the keyboard shown this is original bottom padding + keyboard +
                    // offsetHeight, e.g. 40 + 800 + 90 = 930. Otherwise it is the original bottom
                    // padding.
                    int bottom = keyboardHeight > bottomNavigationBarHeight ? mPaddingBottom + keyboardHeight : mPaddingBottom;
                    CommonLogger.d(TAG, "onGlobalLayout: bottom11=" + bottom +",keyboardHeight=" + keyboardHeight);
                    // The offset is added only when the padding grew; with the keyboard hidden,
                    // bottom equals mPaddingBottom and the original padding is restored exactly.
                    if (bottom != mPaddingBottom) {
                        bottom = bottom + offsetHeight;
                    }
                    mContentView.setPadding(mPaddingLeft,
                        mPaddingTop,
                        mPaddingRight, bottom);
                } else {
                    // With the navigation height at 0, a positive keyboardHeight becomes the
                    // padding, and otherwise the view keeps its current bottom padding.
                    int bottom = mView.getPaddingBottom();
                    bottom = (keyboardHeight -= bottomNavigationBarHeight) > bottomNavigationBarHeight ? bottomNavigationBarHeight + keyboardHeight : bottom;
                    CommonLogger.d(TAG, "onGlobalLayout: bottom222=" + bottom +",keyboardHeight=" + keyboardHeight);
                    mContentView.setPadding(mView.getPaddingLeft(), mView.getPaddingTop(), mView.getPaddingRight(),
                        bottom);
                }
            } else {
                // Has no effect on padding, since the view is left unchanged in this branch.
                keyboardHeight -= bottomNavigationBarHeight;
            }
        }
    }
}
