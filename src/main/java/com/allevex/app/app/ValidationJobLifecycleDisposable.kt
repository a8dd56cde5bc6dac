package com.allevex.app.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

/** Removes the lifecycle observer and cancels the validation job together. */
class ValidationJobLifecycleDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val validationJob: Ref.ObjectRef<Job?>
) : DisposableEffectResult {
    /** Unregisters the observer and cancels the running validation job, if any. */
    override fun dispose() {
        // Removing the observer stops further lifecycle events.
        lifecycleOwner.lifecycle.removeObserver(observer)
        // Reads the Ref at disposal, so a job assigned after construction is still cancelled. A
        // null job is skipped.
        validationJob.element?.cancel()
    }
}
