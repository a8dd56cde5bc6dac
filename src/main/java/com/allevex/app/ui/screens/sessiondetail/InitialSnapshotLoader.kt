/*
 * Wraps loadInitialSnapshot as a suspend () -> Unit, so a coroutine can run the first snapshot
 * load without holding its eight arguments.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context

import androidx.compose.runtime.MutableState

import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.SessionDetailState
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentSession

import java.util.concurrent.atomic.AtomicBoolean

/**
 * refetchInFlight is the same AtomicBoolean instance the caller holds, so any flag change
 * loadInitialSnapshot makes is visible to every other holder. devices is the list captured at
 * construction.
 */
internal class InitialSnapshotLoader(
    private val sessionId: String,
    private val refetchInFlight: AtomicBoolean,
    private val controller: SessionDetailController,
    private val devices: List<AgentDevice>,
    private val appVisible: MutableState<Boolean>,
    private val sessionState: MutableState<SessionDetailState>,
    private val onSessionChanged: (AgentSession) -> Unit,
    private val context: Context,
) : suspend () -> Unit {
    /**
     * Must be called from a coroutine and suspends for as long as loadInitialSnapshot does.
     */
    override suspend fun invoke() = loadInitialSnapshot(
        sessionId = sessionId,
        refetchInFlight = refetchInFlight,
        controller = controller,
        devices = devices,
        appVisible = appVisible,
        sessionState = sessionState,
        onSessionChanged = onSessionChanged,
        context = context,
    )
}
