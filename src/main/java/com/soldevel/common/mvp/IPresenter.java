/*
 * Presenter joining one view and one model; isAttach reports whether a view is attached.
 */
package com.soldevel.common.mvp;

public interface IPresenter<V extends IView, M extends IModel> {
    void attach(V view);

    void detach();

    boolean isAttach();

    void registerModel(M model);

    void showLoading();

    void hideLoading();
}
