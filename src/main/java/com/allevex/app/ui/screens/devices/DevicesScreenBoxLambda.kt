/*
 * Packages the devices screen box content as a Function3 object, so it can stand in for a BoxScope
 * composable lambda taking a scope, a composer and a changed value. Invoking it forwards those
 * three arguments, together with the captured screen values, to devicesScreenBox.
 */
package com.allevex.app.ui.screens.devices

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer

import com.allevex.app.feature.devices.DeviceAgentPreviews
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.model.AgentDevice

/**
 * The captured values are fixed at construction, so showing new devices or previews needs a new
 * instance.
 */
class DevicesScreenBoxLambda(
    private val state: SessionsState,
    private val darkMode: Boolean,
    private val onAction: () -> Unit,
    private val devices: List<AgentDevice>,
    private val agentPreviews: DeviceAgentPreviews,
    private val onOpenDevice: (AgentDevice) -> Unit,
) : Function3<BoxScope, Composer?, Int, Unit> {
    override operator fun invoke(
        scope: BoxScope,
        composer: Composer?,
        changed: Int,
    ) = devicesScreenBox(
        state = state,
        darkMode = darkMode,
        onAction = onAction,
        devices = devices,
        agentPreviews = agentPreviews,
        onOpenDevice = onOpenDevice,
        scope = scope,
        composer = composer,
        changed = changed,
    )
}
