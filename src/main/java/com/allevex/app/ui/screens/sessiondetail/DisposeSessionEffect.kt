/*
 * Ends a Compose disposable effect by stopping the remote terminal foreground service, but only
 * when a session id was present.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import com.allevex.app.feature.terminal.RemoteTerminalForegroundService

internal class DisposeSessionEffect(private val sessionId: String?, private val context: Context) : DisposableEffectResult {
    override fun dispose() {
        if (sessionId != null) RemoteTerminalForegroundService.stop(context)
    }
}
