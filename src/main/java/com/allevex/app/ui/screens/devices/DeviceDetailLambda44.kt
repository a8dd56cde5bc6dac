package com.allevex.app.ui.screens.devices

import androidx.compose.runtime.Composer
import com.allevex.app.feature.devices.DeviceAgentOperations
import com.allevex.app.feature.devices.DeviceSetupCredential
import com.allevex.app.feature.sessions.SessionBatchUpdate
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentSession
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.navigation.AppDestination

/** Extracted from DeviceDetailScreen screen composable. */
internal class DeviceDetailLambda44(
    private val onBack: (AppDestination) -> Unit,
    private val sessionsState: SessionsState,
    private val deviceId: String?,
    private val destination: AppDestination,
    private val onNavigate: (AgentSession) -> Unit,
    private val onSessionClick: suspend (String, String) -> Result<AgentDevice>,
    private val onSessionMenu: suspend (String) -> Result<Unit>,
    private val onAction: suspend (String) -> Result<DeviceSetupCredential>,
    private val operations: DeviceAgentOperations,
    private val timestamp: Long,
    private val onStart: suspend (List<String>, Boolean) -> Result<SessionBatchUpdate>,
    private val onRename: suspend (String, Boolean, String?) -> Result<List<AgentSession>>,
    private val changed: Int,
    private val changedOne: Int,
    private val changedTwo: Int,
) : (Composer, Int) -> Unit {
    /**
     * Every captured value is forwarded as-is to deviceDetailLambda44.
     */
    override fun invoke(p1: Composer, p2: Int) {
        // changed, changedOne and changedTwo are adjacent Ints. timestamp is the Long captured at
        // construction, not the time of this call.
        deviceDetailLambda44(
            onBack, sessionsState, deviceId, destination, onNavigate, onSessionClick, onSessionMenu, onAction, operations, timestamp, onStart, onRename, changed, changedOne, changedTwo, p1, p2)
    }
}
