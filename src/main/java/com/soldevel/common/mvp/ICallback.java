package com.soldevel.common.mvp;

/**
 * Steps of one model request, in the order they are called: onSubscribe, then onNext with the
 * result or onError, then onComplete.
 */
public interface ICallback {
    void onSubscribe();

    void onNext(Object result);

    void onError();

    void onComplete();
}
