package com.elnora.ydp;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.soldevel.common.PermissionFragment;

/**
 * Base of the app's fragments. The layout is bound before init runs. onVisible and onInvisible
 * follow what the user sees: resume and pause, hide and show, and the page hint of a ViewPager.
 */
public abstract class AppFragment extends PermissionFragment {

    protected View mRootView;
    protected boolean mFlag;
    private Unbinder mUnbinder;
    private boolean isShown;
    private boolean isFirstVisible = true;

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void init();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, view);
        // A new view is visible for the first time again.
        isFirstVisible = true;
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchVisible(getUserVisibleHint() && !isHidden());
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchVisible(isResumed() && getUserVisibleHint() && !hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A ViewPager may set the hint before the view exists; onResume picks it up then.
        dispatchVisible(isResumed() && isVisibleToUser && !isHidden());
    }

    private void dispatchVisible(boolean visible) {
        if (visible == isShown) {
            return;
        }
        isShown = visible;
        if (visible) {
            boolean first = isFirstVisible;
            isFirstVisible = false;
            onVisible(first);
        } else {
            onInvisible();
        }
    }

    protected void onVisible(boolean isFirstVisible) {
    }

    protected void onInvisible() {
    }

    /**
     * Called by MainFragment when its page is selected.
     */
    public void lazyLoad(boolean isRefresh) {
    }

    public boolean getFlag() {
        return mFlag;
    }

    public void setFlag(boolean flag) {
        mFlag = flag;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }
}
