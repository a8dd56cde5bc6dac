package com.allevex.app.ui.screens.devices

import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.allevex.app.feature.devices.DeviceAgentPreviewState
import com.allevex.app.feature.devices.DeviceAgentOperations
import com.allevex.app.feature.devices.DeviceRuntimeList
import com.allevex.app.feature.devices.DeviceSetupCredential
import com.allevex.app.feature.sessions.SessionBatchUpdate
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentSession
import com.allevex.app.navigation.AppDestination

import com.allevex.app.feature.devices.DeviceAgentPreviews

// Screens NavHost names; the [devices] issue replaces this file.


@Composable
internal fun DeviceRow(device: AgentDevice, agentPreviewState: DeviceAgentPreviewState?, darkMode: Boolean, onOpen: () -> Unit) {
    Text(device.name, Modifier.clickable(onClick = onOpen))
}

@Composable
fun rememberDeviceAgentPreviews(
    devices: List<AgentDevice>,
    dependencyKey: Any?,
    refreshSignal: Long,
    listDeviceRuntimes: suspend (String) -> Result<DeviceRuntimeList>,
): DeviceAgentPreviews = DeviceAgentPreviews()

@Composable
fun DeviceConfirmDialog(title: String, body: String, confirm: String, dismiss: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
}

@Composable
fun DeviceAgentSetupSheet(
    devices: List<AgentDevice>,
    operations: DeviceAgentOperations,
    onCheckAgents: suspend () -> Result<Boolean>,
    onFinish: () -> Unit,
) {
}

@Composable
fun DeviceDetailScreen(
    navigate: (AppDestination) -> Unit,
    sessionsState: SessionsState,
    deviceId: String?,
    returnDestination: AppDestination,
    onOpenSession: (AgentSession) -> Unit,
    onRenameDevice: suspend (String, String) -> Result<AgentDevice>,
    onDeleteDevice: suspend (String) -> Result<Unit>,
    onPrepareDeviceSetup: suspend (String) -> Result<DeviceSetupCredential>,
    operations: DeviceAgentOperations,
    refreshSignal: Long,
    onBulkSetSessionsArchived: suspend (List<String>, Boolean) -> Result<SessionBatchUpdate>,
    onArchiveAllDeviceSessions: suspend (String, Boolean, String?) -> Result<List<AgentSession>>,
) {
}

@Composable
fun DevicesScreen(
    sessionsState: SessionsState,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    onOpenDevice: (AgentDevice) -> Unit,
    onBack: () -> Unit,
    deviceAgentPreviews: DeviceAgentPreviews,
    onOpenSetup: () -> Unit,
) {
}

@Composable
fun PairDeviceScanScreen(onBack: () -> Unit, onConnected: () -> Unit) {
}
