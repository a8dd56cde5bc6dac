/*
 * Composes one device row for a lazy list index. It reads the device at that index from items,
 * looks up that device's agent preview state in agentPreviews.byDeviceId by the device id, and
 * passes DeviceRow a remembered action that calls onOpenDevice with that device.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.allevex.app.feature.devices.DeviceAgentPreviews
import com.allevex.app.model.AgentDevice
import com.allevex.app.ui.screens.devices.DeviceRow

class DeviceListItemContent(
    private val items: List<AgentDevice>,
    private val agentPreviews: DeviceAgentPreviews,
    private val darkMode: Boolean,
    private val onOpenDevice: (AgentDevice) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie in 0 until items.size, or List.get throws IndexOutOfBoundsException;
        // scope is not read.
        val device = items[index]
        DeviceRow(
            device = device,
            agentPreviewState = agentPreviews.byDeviceId[device.id],
            darkMode = darkMode,
            onOpen = remember(onOpenDevice, device) { DeviceOpenAction(onOpenDevice, device) },
        )
    }
}
