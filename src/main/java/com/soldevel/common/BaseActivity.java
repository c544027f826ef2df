/*
 * Builds a shared activity frame that subclasses fill in. onCreate sets a common base layout,
 * sizes a status-bar padding view, optionally inflates an action bar from a ViewStub, inflates the
 * subclass layout from getLayoutId into a container, and then hands off to onViewCreated.
 * Subclasses steer the frame by overriding the boolean and color hooks, which are read only during
 * onCreate, so changing them later has no effect. bindAutoDispose ties Rx subscriptions to the
 * activity's destruction.
 */
package com.soldevel.common;

import android.arch.lifecycle.Lifecycle;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevel.common.util.Utils;
import com.soldevel.logger.log.CommonLogger;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

public abstract class BaseActivity extends PermissionActivity {

    private static final String TAG = "BaseActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout must be set first, because every findViewById below and the subclass
        // inflation look up views inside it.
        setContentView(R.layout.common_activity_base);
        topBar = findViewById(R.id.topBar);
        bottomLine = findViewById(R.id.bottomLine);
        // statusBarPaddingView and bottomLine are looked up before initStatusBar and
        // initActionBar, which both use them; moving these lines after those calls would leave the
        // fields null when they are read.
        statusBarPaddingView = findViewById(R.id.statusBarPaddingView);
        initStatusBar();
        if (isShowActionBar()) {
            initActionBar();
        }

        // A return of -1 skips inflation and leaves the container empty; otherwise the subclass
        // layout is attached as a child of common_container, so onViewCreated can already find its
        // views.
        int layoutId = getLayoutId();
        if (layoutId != -1) {
            FrameLayout common_container = findViewById(R.id.common_container);
            View.inflate(this, layoutId, common_container);
        }
        onViewCreated(savedInstanceState);
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void onViewCreated(@Nullable Bundle savedInstanceState);

    protected View actionBar;

    protected View bottomLine;

    protected ImageView ivLeft;
    protected TextView tvTitle;
    protected ImageView ivRight;
    protected TextView tvRight;
    protected TextView tvLeft;

    protected View dot;

    protected View topBar;

    private void initActionBar() {
        ViewStub actionBarViewStub = findViewById(R.id.actionBarViewStub);
        // A ViewStub can be inflated only once and is replaced in the hierarchy afterwards;
        // onCreate reaches this at most once, so the action-bar fields stay null whenever
        // isShowActionBar returns false.
        final View viewStubRoot = actionBarViewStub.inflate();
        actionBar = viewStubRoot.findViewById(R.id.actionBar);
        ivLeft = viewStubRoot.findViewById(R.id.iv_left);
        tvTitle = viewStubRoot.findViewById(R.id.tv_title);
        ivRight = viewStubRoot.findViewById(R.id.iv_right);
        tvRight = viewStubRoot.findViewById(R.id.tv_right);
        tvLeft = viewStubRoot.findViewById(R.id.tv_left);
        dot =  viewStubRoot.findViewById(R.id.dot);
        // bottomLine is only ever made visible here and never hidden; when this returns false, or
        // no action bar is shown, it keeps the visibility given in the base layout.
        if(isShowBottomLine()){
            bottomLine.setVisibility(View.VISIBLE);
        }
        // With the default null title, a TextView shows empty text.
        tvTitle.setText(setTitleText());

    }

    protected boolean isUseImmersion() {
        return true;
    }
    @ColorInt
    protected int getStatusBarColor() {
        return Utils.getStatusBarColor(getContext());
    }

    /**
     * 是否显示actionBar
     */
    protected boolean isShowActionBar(){
        return false;
    }

    /**
     * 是否显示底部竖线
     */
    protected boolean isShowBottomLine(){
        return true;
    }

    /**
     * 设置actionBar标题
     */
    protected String setTitleText(){
        return null;
    }
    /**
     * 初始化沉浸式
     */
    protected void initStatusBar() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        int flag = lp.flags;
        // Acts only when the window already carries FLAG_TRANSLUCENT_STATUS, for example from the
        // theme; then content draws under the status bar, so the padding view takes the bar's
        // height to push the layout below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (flag & bits) == bits) {
            //如果有fitWindow 的view 统一在这里设置statusBarPaddingView。
            int statusBarHeight = Utils.getStatusBarHeight(this);
            CommonLogger.d(TAG, "initStatusBar: statusBarHeight=" + statusBarHeight);
            // LinearLayout params fit only if the padding view's parent in the base layout is a
            // LinearLayout.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarPaddingView.setLayoutParams(layoutParams);
            setVisible(statusBarPaddingView, View.VISIBLE);

            if (isUseImmersion()) {
                Utils.initStatusBar(statusBarPaddingView, getWindow(), getStatusBarColor(), true);
            }
        } else {
            setVisible(statusBarPaddingView, View.GONE);
        }
    }

    private View statusBarPaddingView;

    public View getStatusBarPaddingView(){
        return statusBarPaddingView;
    }

    protected final void setVisible(View view, int visible) {
        // Reading the current visibility first skips setVisibility calls that would change
        // nothing.
        int currentVisible = view.getVisibility();
        if (currentVisible != visible) {
            view.setVisibility(visible);
        }
    }

    /**
     * Returns a converter for an Rx stream's as(...) that disposes the subscription when this
     * activity reaches ON_DESTROY.
     */
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider
                .from(this, Lifecycle.Event.ON_DESTROY));
    }
}
