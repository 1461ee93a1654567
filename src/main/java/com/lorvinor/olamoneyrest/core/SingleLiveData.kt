/*
 * A LiveData that hands each set or posted value to an observer only once. Every write raises
 * mPending, and the wrapped observer delivers only if it can clear that flag. A re-subscribing
 * observer therefore does not get the same value again, and with two observers only the first to
 * run receives it.
 */
package com.lorvinor.olamoneyrest.core

import android.util.Log

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveData<T> : MutableLiveData<T>() {

    private val mPending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T?>) {
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }
        super.observe(owner, Observer { o ->
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(o)
            }
        })
    }

    @MainThread
    public override fun setValue(t: T?) {
        mPending.set(true)
        super.setValue(t)
    }

    public override fun postValue(value: T?) {
        mPending.set(true)
        super.postValue(value)
    }

    fun call() {
        // Raises the flag with a null value, for events that carry no data.
        setValue(null)
    }

    companion object {
        private val TAG = "SingleLiveEvent"
    }
}
