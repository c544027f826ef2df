/*
 * Base for app dialogs: each constructor stores the context, sets the content view from the
 * subclass's getLayoutId, and sizes the window to fill its parent using the subclass's getGravity
 * and getAnimationStyle. Because this setup runs inside the constructor, those overrides execute
 * before the subclass's constructor body and field initializers, so they must not rely on subclass
 * state. show can hide the navigation bar when isHiddenNavigation is true, and every show applies
 * the status-bar colour. setCancelableType maps the int constants onto Dialog's cancel settings.
 */
package com.elnora.ydp.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.soldevel.common.util.Utils;
import com.elnora.ydp.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class GoodDialog extends Dialog {
    /**
     * 弹窗参数
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CancelableType {
    }

    public static final int DEFAULT = 0;
    /**
     * 是否能够点击外部 取消
     */
    public static final int IS_CANCELED_ON_TOUCH_OUTSIDE = 1;
    /**
     * 是否能够点击back 取消
     */
    public static final int IS_CANCELED_ON_KEYCODE_BACK = 2;
    /**
     * 外部, back 都不能取消 Dialog
     */
    public static final int NO_CANCELED = 3;

    /**
     * 弹窗监听
     */
    public interface OnDialogClickListener {
        /**
         * 确定(正面按钮) 监听
         */
        void onPositive();

        /**
         * 取消(反面按钮) 监听
         */
        void onNegative();
    }

    protected Context mContext;
    protected static final int ID_NULL = -1;
    /**
     * False unless a subclass sets it; show reads it both before and after super.show.
     */
    protected boolean isHiddenNavigation;

    protected GoodDialog(@NonNull Context context) {
        this(context, R.style.common_dialog_style);
    }

    protected GoodDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected GoodDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setContentView(getLayoutId());
        initWindow();
    }

    /**
     * Width and height fill the parent, and gravity and window animation come from the subclass
     * hooks. onWindowAttributesChanged passes the edited attributes back to the window.
     */
    private void initWindow() {
        Window window = this.getWindow();
        // 设置 dialog 窗口的尺寸、位置和动画
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = getGravity();
        lp.windowAnimations = getAnimationStyle();
        onWindowAttributesChanged(lp);
    }

    /**
     * 禁止弹框外 (off 里层  触徐或者 back键) 关闭 Dialog
     *
     * @param cancelableType
     */
    public void setCancelableType(@CancelableType int cancelableType) {
        // DEFAULT and any unlisted value change nothing. setCanceledOnTouchOutside(true) also
        // makes the dialog cancelable, IS_CANCELED_ON_KEYCODE_BACK leaves the outside-touch
        // setting as it was, and setCancelable(false) blocks both back and outside touches.
        if (cancelableType == IS_CANCELED_ON_TOUCH_OUTSIDE) {
            setCanceledOnTouchOutside(true);
        } else if (cancelableType == IS_CANCELED_ON_KEYCODE_BACK) {
            setCancelable(true);
        } else if (cancelableType == NO_CANCELED) {
            setCancelable(false);
        }
    }

    @Override
    public void show() {
        if (isHiddenNavigation) {
            // 暂时设为不可获取焦点，避免显示时弹出导航栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        super.show();

        // The focus flag is cleared only after the immersive flags are applied, so the window
        // regains input focus with the navigation bar already hidden.
        if (isHiddenNavigation) {
            // 隐藏 底部导航栏
            fullScreenImmersive(getWindow().getDecorView());

            // 恢复 焦点
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // Runs on every show, whether or not the navigation bar is hidden.
        Utils.initStatusBar(null, getWindow(), Utils.getStatusBarColor(mContext), true);
    }

    /**
     * 隐藏 底部导航栏
     *
     * @param view
     */
    private void fullScreenImmersive(View view) {
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY needs API 19, so older releases keep their system bars
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hidden 导航栏
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;// 粘性沉浸模式
            view.setSystemUiVisibility(uiOptions);
        }
    }

    @StyleRes
    protected int getAnimationStyle() {
        // initWindow reads this during construction, so an override must return a fixed style that
        // does not depend on subclass fields.
        return R.style.PopupAnimaFade;
    }

    /**
     * 获取布局id
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * 获取  dialog 显示的位置
     *
     * @return
     */
    protected abstract int getGravity();
}
