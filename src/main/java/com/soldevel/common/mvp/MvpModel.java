/*
 * Base model that keeps the presenter given to registerPresenter and forwards showLoading and
 * hideLoading to it; before registration both calls do nothing.
 */
package com.soldevel.common.mvp;

public abstract class MvpModel<P extends IPresenter> implements IModel<P> {
    protected P mPresenter;

    @Override
    public void registerPresenter(P presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoading() {
        if (checkNotNull()) {
            mPresenter.showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (checkNotNull()) {
            mPresenter.hideLoading();
        }
    }

    /**
     * Returns false until registerPresenter has stored a non-null presenter, and again if a later
     * call passes null.
     */
    public boolean checkNotNull() {
        return mPresenter != null;
    }
}
