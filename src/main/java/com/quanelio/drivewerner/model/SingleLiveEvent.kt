package com.quanelio.drivewerner.model

import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A lifecycle-aware observable that sends only new updates after subscription.
 *
 *
 * This LiveData only calls the observer if there's an explicit call to setValue() or call().
 *
 *
 * Note that only one observer is going to be notified of changes.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    /**
     * The flag is raised by setValue and cleared by the first delivery, so each value reaches an
     * observer at most once.
     */
    private val mPending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // This only warns. With several observers, whichever clears the flag first gets the value.
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // Observe the internal MutableLiveData
        super.observe(owner, Observer { t ->
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    @MainThread
    override fun setValue(t: T?) {
        // The flag is raised before super.setValue, which may notify observers straight away; they
        // must see it already set.
        mPending.set(true)
        super.setValue(t)
    }

    /**
     * Sets the value to null, for cases where T is Void.
     */
    @MainThread
    fun call() {
        // A null value is still delivered, because setValue raises the flag.
        value = null
    }

    companion object {
        private const val TAG = "SingleLiveEvent"
    }
}
