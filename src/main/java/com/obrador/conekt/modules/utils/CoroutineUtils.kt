/*
 * Provides a LiveData extension whose wrapping observer detaches itself after forwarding the first
 * value.
 */
package com.obrador.conekt.modules.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Observes a [LiveData] until [Observer.onChanged] has been called ONCE.
 */
fun <T> LiveData<T>.observeOnce(lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
  observe(lifecycleOwner,
      object : Observer<T> {
        override fun onChanged(value: T) {
          observer.onChanged(value)
          // Runs after forwarding, so the caller still gets this value first.
          removeObserver(this)
        }
      }
  )
}
