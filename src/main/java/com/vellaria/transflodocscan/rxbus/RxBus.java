/*
 * Single shared bus: send pushes an event to whoever is subscribed to toObserverable at that
 * moment, and since a PublishSubject replays nothing, late subscribers miss earlier events. The
 * serialized wrapper lets send be called from several threads.
 */
package com.vellaria.transflodocscan.rxbus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Process-wide event bus: events sent are passed to every current subscriber.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void send(Object event) {
        mBus.onNext(event);
    }

    public Observable<Object> toObserverable() {
        return mBus;
    }
}
