/*
 * Cleanup result for a Compose disposable effect: on dispose it clears both in-flight flags and
 * detaches the lifecycle observer from its owner.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.atomic.AtomicBoolean

internal class DisposeSessionObserver(
    private val refetchInFlight: AtomicBoolean,
    private val olderInFlight: AtomicBoolean,
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Both flags end false here whether or not the work they tracked has finished.
        refetchInFlight.set(false)
        olderInFlight.set(false)
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
