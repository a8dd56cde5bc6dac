package com.allevex.app.ui.screens.devices

import androidx.compose.runtime.Composer
import com.allevex.app.feature.devices.DeviceAgentOperations
import com.allevex.app.feature.devices.DeviceAppAction
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.navigation.AppDestination

/** Extracted from DeviceDetailScreen screen composable. */
internal class DeviceDetailLambda44(
    private val onBack: ((String) -> Unit)?,
    private val sessionsState: SessionsState,
    private val deviceId: String,
    private val destination: AppDestination?,
    private val onNavigate: ((AppDestination) -> Unit)?,
    private val onSessionClick: (String, Int, Int) -> Unit,
    private val onSessionMenu: (String, SessionMenuAction) -> Unit,
    private val onAction: (DeviceAppAction, String?) -> Unit,
    private val operations: DeviceAgentOperations,
    private val timestamp: Long,
    private val onStart: (AgentId, Int?, String) -> Unit,
    private val onRename: (String, String, String?, String?) -> Unit,
    private val changed: Int,
    private val changedOne: Int,
    private val changedTwo: Int,
) : (Composer, Int) -> Unit {
    /**
     * onBack and onNavigate may be null and are forwarded as-is. Any null handling belongs to
     * deviceDetailLambda44.
     */
    override fun invoke(p1: Composer, p2: Int) {
        // changed, changedOne and changedTwo are adjacent Ints. timestamp is the Long captured at
        // construction, not the time of this call.
        deviceDetailLambda44(
            onBack, sessionsState, deviceId, destination, onNavigate, onSessionClick, onSessionMenu, onAction, operations, timestamp, onStart, onRename, changed, changedOne, changedTwo, p1, p2)
    }
}
