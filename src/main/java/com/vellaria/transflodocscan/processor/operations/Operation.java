/*
 * Adapts one blocking unit of work to an RxJava Observable.OnSubscribe, so each subscription runs
 * doWork once, emits its single result and then completes.
 */
package com.vellaria.transflodocscan.processor.operations;

import android.content.Context;

import com.vellaria.transflodocscan.errors.JustThrowable;

import rx.Observable;
import rx.Subscriber;

public abstract class Operation<T> implements Observable.OnSubscribe<T> {
    protected final Context mContext;

    public Operation(Context context) {
        mContext = context;
    }

    @Override
    public void call(Subscriber<? super T> subscriber) {
        // Only JustThrowable is routed to onError; any other exception leaves call uncaught.
        try {
            subscriber.onNext(doWork());
            subscriber.onCompleted();
        } catch (JustThrowable e) {
            subscriber.onError(e);
        }
    }

    protected abstract T doWork() throws JustThrowable;
}
