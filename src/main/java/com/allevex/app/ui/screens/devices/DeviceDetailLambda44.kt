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
    private val onOpenSession: (AgentSession) -> Unit,
    private val onRenameDevice: suspend (String, String) -> Result<AgentDevice>,
    private val onDeleteDevice: suspend (String) -> Result<Unit>,
    private val onPrepareDeviceSetup: suspend (String) -> Result<DeviceSetupCredential>,
    private val operations: DeviceAgentOperations,
    private val agentSetupRefreshSignal: Long,
    private val onBulkSetSessionsArchived: suspend (List<String>, Boolean) -> Result<SessionBatchUpdate>,
    private val onArchiveAllDeviceSessions: suspend (String, Boolean, String?) -> Result<List<AgentSession>>,
    private val changed: Int,
    private val changedOne: Int,
    private val changedTwo: Int,
) : (Composer, Int) -> Unit {
    /**
     * Every captured value is forwarded as-is to deviceDetailLambda44.
     */
    override fun invoke(composer: Composer, changedFlags: Int) {
        // changed, changedOne and changedTwo are adjacent Ints. agentSetupRefreshSignal is the Long
        // captured at construction, not read at the time of this call.
        deviceDetailLambda44(
            onBack, sessionsState, deviceId, destination, onOpenSession, onRenameDevice, onDeleteDevice, onPrepareDeviceSetup, operations, agentSetupRefreshSignal, onBulkSetSessionsArchived, onArchiveAllDeviceSessions, changed, changedOne, changedTwo, composer, changedFlags)
    }
}
