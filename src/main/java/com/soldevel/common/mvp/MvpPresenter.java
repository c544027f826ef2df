/*
 * Base presenter linking a view and a model: attach stores the view, detach clears it, and
 * registerModel stores the model. Lifecycle, Context and loading requests are forwarded to the
 * view only while one is attached. Otherwise the getters return null and the loading calls do
 * nothing, so calls that arrive after detach have no effect.
 */
package com.soldevel.common.mvp;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.support.annotation.Nullable;

public abstract class MvpPresenter<V extends IView, M extends IModel> implements IPresenter<V, M>, LifecycleOwner {
    protected V mView;
    protected M mModel;

    @Override
    public void attach(V view) {
        mView = view;
    }

    /**
     * Only the view is cleared; mModel stays registered across detach and a later attach.
     */
    @Override
    public void detach() {
        mView = null;
    }

    @Override
    public boolean isAttach() {
        return mView != null;
    }

    @Override
    public void registerModel(M model) {
        mModel = model;
    }

    @Nullable
    @Override
    public Lifecycle getLifecycle() {
        if (isAttach()) {
            return mView.getLifecycle();
        }
        return null;
    }

    @Nullable
    @Override
    public Context getContext() {
        if (isAttach()) {
            return mView.getContext();
        }
        return null;
    }

    @Override
    public void showLoading() {
        if (isAttach()) {
            mView.showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (isAttach()) {
            mView.hideLoading();
        }
    }
}
