/*
 * Function object that, when given a LazyListScope, calls devicesLazyItems with the device lists,
 * the expansion state, previews, dark-mode flag, open callback and selection state captured here,
 * passing the scope last.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.devices.DeviceAgentPreviews
import com.allevex.app.model.AgentDevice

class DevicesLazyItemsLambda(
    private val devices: List<AgentDevice>,
    private val filteredDevices: List<AgentDevice>,
    private val expandedState: MutableState<String?>,
    private val previews: DeviceAgentPreviews,
    private val darkMode: Boolean,
    private val onOpenDevice: (AgentDevice) -> Unit,
    private val selectedState: MutableState<String?>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        devicesLazyItems(devices, filteredDevices, expandedState, previews, darkMode, onOpenDevice, selectedState, scope)
    }
}
