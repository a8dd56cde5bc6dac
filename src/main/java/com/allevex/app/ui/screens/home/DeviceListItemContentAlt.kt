/*
 * Composes one device row for a lazy list index like DeviceListItemContent, but always passes a
 * null agent preview state.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.allevex.app.model.AgentDevice
import com.allevex.app.ui.screens.devices.DeviceRow

class DeviceListItemContentAlt(
    private val items: List<AgentDevice>,
    private val darkMode: Boolean,
    private val onOpenDevice: (AgentDevice) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or List.get throws; scope is not read.
        val device = items[index]
        DeviceRow(
            device = device,
            agentPreviewState = null,
            darkMode = darkMode,
            onOpen = remember(onOpenDevice, device) { DeviceOpenActionAlt(onOpenDevice, device) },
        )
    }
}
