/*
 * Model side of MVP: tied to one presenter, drives the loading indicator.
 */
package com.soldevel.common.mvp;

public interface IModel<P extends IPresenter> {
    void registerPresenter(P presenter);

    void showLoading();

    void hideLoading();
}
