package com.vellaria.transflodocscan.processor;

import rx.Observer;

/**
 * Observer with empty callbacks, so subclasses override only the ones they need.
 */
public class SimpleObserver<T> implements Observer<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
