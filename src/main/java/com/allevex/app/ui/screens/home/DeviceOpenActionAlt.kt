/*
 * Zero-argument click action that calls onOpenDevice with the device captured at construction
 * time.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.model.AgentDevice

internal class DeviceOpenActionAlt(
    private val onOpenDevice: (AgentDevice) -> Unit,
    private val device: AgentDevice,
) : () -> Unit {
    override fun invoke() = onOpenDevice(device)
}
