/*
 * Runs an Observable.OnSubscribe on a new thread and delivers its events on the Android main
 * thread through an internal observer. That observer forwards each event to the caller's observer,
 * looked up by operation key. Caller observers and the latest onNext value live in static maps
 * under that key, so they outlive any one Processor, and a fresh instance can read a cached result
 * with getPreviousResult. performOperation sets the key, clears old entries, registers the
 * observer, rebuilds the internal observer and then subscribes, in that order.
 */
package com.vellaria.transflodocscan.processor;

import androidx.collection.SimpleArrayMap;

import java.util.Random;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Proxy for separate calls into one dispatcher.
 *
 * @param <Result> - result object
 */
public class Processor<Result> {
    private static SimpleArrayMap<Long, Observer<Object>> sObservers = new SimpleArrayMap<>();
    private static SimpleArrayMap<Long, Object> sResults = new SimpleArrayMap<>();

    private Observer<Result> mInternalObserver;
    private Long mOperationKey;


    public Processor() {
        super();
        initInternalObserver();
    }

    private void clearOperation() {
        clearOperation(mOperationKey);
    }

    /**
     * Draws random non-negative keys and retries while one is already in the result cache.
     */
    public static long getId() {
        long res;
        do {
            res = Math.abs(new Random().nextLong());
        } while (sResults.containsKey(res));

        return res;
    }

    private void initInternalObserver() {
        final Long key = mOperationKey;
        mInternalObserver =  new Observer<Result>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onCompleted() {
                // The key is captured when the observer is created for an operation, so events
                // go to the key that operation was started with.
                if (sObservers.containsKey(key)) {
                    sObservers.get(key).onCompleted();
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onError(Throwable e) {
                if (sObservers.containsKey(key)) {
                    sObservers.get(key).onError(e);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onNext(Result result) {
                if (sObservers.containsKey(key)) {
                    sObservers.get(key).onNext(result);
                }
                // Cached even when no observer is registered, so a result that arrives after
                // unsubscribe can still be picked up later.
                sResults.put(key, result);
            }
        };
    }

    public void clearOperation(long operationKey) {
        sObservers.remove(operationKey);
        sResults.remove(operationKey);
    }

    public <T> T getPreviousResult(long operationKey, Class<T> klass) {
        if (sResults.containsKey(operationKey)) {
            // Throws ClassCastException if the cached value is not a klass.
            return klass.cast(sResults.get(operationKey));
        } else {
            return null;
        }
    }

    public <T> T getPreviousResult(Class<T> klass) {
        if (null == mOperationKey) {
            return null;
        }
        return getPreviousResult(mOperationKey, klass);
    }

    public void performOperation(long operationKey, Observable.OnSubscribe<Result> operation, Observer observer) {
        mOperationKey = operationKey;
        clearOperation();

        if (null != observer) {
            sObservers.put(operationKey, observer);
        }

        // Must run after mOperationKey is set; the observer built in the constructor holds a null
        // key.
        initInternalObserver();
        Observable.create(operation).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(mInternalObserver);
    }

    public void unsubscribe() {
        // Only stops delivery to the caller; the cached result stays until clearOperation.
        sObservers.remove(mOperationKey);
    }
}
