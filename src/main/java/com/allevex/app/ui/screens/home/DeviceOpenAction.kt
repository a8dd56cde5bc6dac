/*
 * Zero-argument click action that calls onOpenDevice with the device captured at construction.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.model.AgentDevice

internal class DeviceOpenAction(
    private val onOpenDevice: (AgentDevice) -> Unit,
    private val device: AgentDevice,
) : () -> Unit {
    override fun invoke() = onOpenDevice(device)
}
