package com.allevex.app.ui.screens.devices

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.allevex.app.feature.devices.DeviceAgentPreviews
import com.allevex.app.feature.devices.DeviceRuntimeList
import com.allevex.app.model.AgentDevice

/**
 * Agent summaries of the online devices, loaded again when that set, [dependencyKey] or
 * [refreshSignal] changes.
 */
@Composable
fun rememberDeviceAgentPreviews(
    devices: List<AgentDevice>,
    dependencyKey: Any?,
    refreshSignal: Long,
    listDeviceRuntimes: suspend (String) -> Result<DeviceRuntimeList>,
): DeviceAgentPreviews {
    val previews = remember { mutableStateOf(DeviceAgentPreviews()) }
    val onlineIds = devices.filter { it.online }.mapTo(linkedSetOf()) { it.id }
    LaunchedEffect(onlineIds, dependencyKey, refreshSignal) {
        val generation = previews.value.generation + 1
        previews.value = previews.value.loading(generation, onlineIds)
        launchDeviceAgentPreviewLoads(onlineIds, listDeviceRuntimes, generation, previews)
    }
    return previews.value
}
