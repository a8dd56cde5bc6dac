package com.allevex.app.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Unregisters a lifecycle observer when the effect is disposed. */
class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    /** Removes the observer from the captured LifecycleOwner. */
    override fun dispose() {
        // Must target the LifecycleOwner the observer was added to, or it stays registered.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
