/*
 * Adds two observation helpers: observe subscribes a lambda to any LiveData for a lifecycle owner,
 * and observeOnce wraps the lambda in a self-removing observer.
 */
package com.lorvinor.olamoneyrest.presentation.extension.observe

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun <T, L : LiveData<T>> LifecycleOwner.observe(liveData: L, body: (T?) -> Unit) {
    liveData.observe(this, Observer<T>(body))
}

// Delivers the first value only, then detaches the observer.
fun <T> LiveData<T>.observeOnce(lifecycleOwner: LifecycleOwner, observer: (T?) -> Unit) = observe(lifecycleOwner, object : Observer<T> {
    override fun onChanged(t: T?) {
        observer(t)
        // Removes only this anonymous observer; any other observers stay attached.
        removeObserver(this)
    }

})
