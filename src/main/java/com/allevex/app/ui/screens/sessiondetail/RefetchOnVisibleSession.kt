/*
 * Reloads the initial snapshot for a session only while it is still the shown session and the app
 * is visible. The load runs on the main dispatcher and receives the shared in-flight flag and
 * Compose state holders.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.SessionDetailState
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

internal suspend fun refetchOnVisibleSession(
    sessionId: String,
    id: String,
    appVisible: MutableState<Boolean>,
    initialLoadInFlight: AtomicBoolean,
    controller: SessionDetailController,
    devices: List<AgentDevice>,
    stateRef: MutableState<SessionDetailState>,
    onSessionDeviceResolved: (AgentSession) -> Unit,
    appContext: Context,
) {
    // Returns early when the requested session no longer matches the current id or the app is
    // hidden, so stale or background calls load nothing.
    if (sessionId != id || !appVisible.value) return
    // Main.immediate runs inline when already on the main thread and dispatches otherwise.
    withContext(Dispatchers.Main.immediate) {
        loadInitialSnapshot(
            sessionId,
            initialLoadInFlight,
            controller,
            devices,
            appVisible,
            stateRef,
            onSessionDeviceResolved,
            appContext,
        )
    }
}
