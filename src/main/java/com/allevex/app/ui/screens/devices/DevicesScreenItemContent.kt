/*
 * Builds the row content for a lazy devices list. Each index selects a device from items and looks
 * up that device's agent preview by its ID. It then renders a DeviceRow with a click callback that
 * opens that device.
 */
package com.allevex.app.ui.screens.devices

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.allevex.app.feature.devices.DeviceAgentPreviews
import com.allevex.app.model.AgentDevice

fun devicesScreenItemContent(
    items: List<AgentDevice>,
    agentPreviews: DeviceAgentPreviews,
    darkMode: Boolean,
    onOpenDevice: (AgentDevice) -> Unit,
): @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    val device = items[index]
    val agentPreviewState = agentPreviews.byDeviceId[device.id]
    val onClick = remember(onOpenDevice, device) { { onOpenDevice(device) } }
    DeviceRow(
        device,
        agentPreviewState,
        darkMode,
        onClick,
    )
}
