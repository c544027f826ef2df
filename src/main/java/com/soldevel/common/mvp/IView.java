package com.soldevel.common.mvp;

/**
 * The screen side of MVP: a LifecycleOwner that can show and hide a loading indicator.
 */
public interface IView extends LifecycleOwner {
    void showLoading();

    void hideLoading();
}
