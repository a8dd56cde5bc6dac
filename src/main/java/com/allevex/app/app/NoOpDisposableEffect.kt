package com.allevex.app.app

import androidx.compose.runtime.DisposableEffectResult

/** Effect result with nothing to clean up. */
class NoOpDisposableEffect : DisposableEffectResult {
    /**
     * Nothing was registered, so disposal has nothing to undo.
     */
    override fun dispose() = Unit
}
