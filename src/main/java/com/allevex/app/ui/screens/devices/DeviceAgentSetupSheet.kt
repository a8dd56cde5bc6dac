/*
 * Shows a bottom sheet where the user sets up agents on one of the given devices and then confirms
 * that setup is finished. The selected device's id and online flag feed a controller, whose state
 * drives the agents panel and tells the sheet whether it is busy. The Done button and sheet
 * dismissal both go through finish(), which closes at once when the controller's inventory has a
 * configured runtime. Otherwise it asks onCheckAgents and either calls onFinish or opens a
 * reminder dialog. While a check runs or the controller is busy, dismissal, the device chooser and
 * the Done button are all disabled.
 */
package com.allevex.app.ui.screens.devices

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.allevex.app.R
import com.allevex.app.feature.devices.DeviceAgentOperations
import com.allevex.app.model.AgentDevice
import com.allevex.app.ui.designsystem.AABottomSheet
import com.allevex.app.ui.designsystem.AAToastHost
import com.allevex.app.ui.designsystem.AAToastVisuals
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.designsystem.noRippleClickable

import kotlinx.coroutines.launch

@Composable
fun DeviceAgentSetupSheet(
    devices: List<AgentDevice>,
    operations: DeviceAgentOperations,
    onCheckAgents: suspend () -> Result<Boolean>,
    onFinish: () -> Unit,
) {
    // With an empty device list the composable returns before creating any state, so nothing is
    // drawn.
    val firstDevice = devices.firstOrNull() ?: return
    val colors = LocalAAColors.current
    val scope = rememberCoroutineScope()
    val toastState = remember { SnackbarHostState() }
    // Starts on the first device and keeps the choice across recompositions.
    var selectedId by remember { mutableStateOf(firstDevice.id) }
    // If the remembered id is no longer in the list, the sheet shows the first device, but
    // selectedId itself is left unchanged.
    val selectedDevice = devices.firstOrNull { it.id == selectedId } ?: firstDevice
    // The controller receives the selected device's id and online flag, so choosing another chip
    // passes a different connectorId.
    val controller = rememberDeviceAgentsController(
        connectorId = selectedDevice.id,
        online = selectedDevice.online,
        operations = operations,
        discoverOnOpen = true,
    )
    val state by controller.state.collectAsState()
    var checking by remember { mutableStateOf(false) }
    var showReminder by remember { mutableStateOf(false) }
    // Idle is false while the sheet's own check runs or while the controller reports busy.
    val idle = !checking && !state.busy
    // For example, with no configured runtime, a tap sets checking to true, and any further taps
    // return at the idle guard until the check ends.
    fun finish() {
        if (!idle) return
        // A runtime already known from the inventory closes the sheet without calling
        // onCheckAgents.
        if (state.inventory.hasConfiguredRuntime) {
            onFinish()
            return
        }
        // Set before launching, so the button label changes and the controls lock for the whole
        // suspend call.
        checking = true
        scope.launch {
            // A failed check is treated as "agents present" so the sheet can still close
            val hasRuntime = onCheckAgents().getOrDefault(true)
            // Cleared before branching, so the controls are enabled again whether the sheet closes
            // or the reminder opens.
            checking = false
            if (hasRuntime) {
                onFinish()
            } else {
                showReminder = true
            }
        }
    }

    AABottomSheet(
        title = stringResource(R.string.agent_setup_title),
        onDismiss = { finish() },
        dismissEnabled = idle,
        scrollable = false,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            AAToastHost(toastState)
            // Picks the online or waiting string and fills in the selected device's name.
            Text(
                stringResource(
                    if (selectedDevice.online) R.string.agent_setup_online else R.string.agent_setup_waiting,
                    selectedDevice.name,
                ),
                color = colors.inkSoft,
                fontSize = 14.sp,
                lineHeight = 20.sp,
            )
            Text(
                stringResource(R.string.agent_setup_hint),
                color = colors.muted,
                fontSize = 12.5.sp,
                lineHeight = 17.sp,
            )
            // The chooser appears only when there are at least two devices to choose between.
            if (devices.size > 1) {
                DeviceChooser(
                    devices = devices,
                    selectedId = selectedDevice.id,
                    enabled = idle,
                    onSelect = { selectedId = it },
                )
            }
            // A spinner row is shown only while the selected device is offline.
            if (!selectedDevice.online) {
                Row(
                    modifier = Modifier.fillMaxWidth().height(40.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                    Text(
                        stringResource(R.string.device_pairing_waiting_online),
                        color = colors.muted,
                        fontSize = 13.sp,
                    )
                }
            }
            DeviceAgentsPanel(
                controller = controller,
                online = selectedDevice.online,
                onMessage = { message, isError ->
                    scope.launch {
                        // SnackbarHostState shows one snackbar at a time and queues the rest, so
                        // the current one is dismissed first and the newest message appears
                        // immediately.
                        toastState.currentSnackbarData?.dismiss()
                        toastState.showSnackbar(AAToastVisuals(message = message, isError = isError))
                    }
                },
                scope = scope,
            )
            SheetTextButton(
                text = stringResource(if (checking) R.string.common_checking else R.string.common_done),
                enabled = idle,
                primary = true,
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                onClick = { finish() },
            )
        }
    }
    // Confirming hides the dialog and finishes the sheet. Dismissing only hides the dialog and
    // leaves the sheet open.
    if (showReminder) {
        DeviceConfirmDialog(
            title = stringResource(R.string.agent_reminder_title),
            body = stringResource(R.string.agent_reminder_description),
            confirm = stringResource(R.string.agent_reminder_add),
            dismiss = stringResource(R.string.agent_reminder_skip),
            onConfirm = {
                showReminder = false
                onFinish()
            },
            onDismiss = { showReminder = false },
        )
    }
}

/**
 * Draws a horizontally scrolling row of pill-shaped chips that acts as a single-choice group. It
 * reports the tapped device's id through onSelect.
 */
@Composable
private fun DeviceChooser(
    devices: List<AgentDevice>,
    selectedId: String,
    enabled: Boolean,
    onSelect: (String) -> Unit,
) {
    val colors = LocalAAColors.current
    val chooseLabel = stringResource(R.string.agent_setup_choose_device)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .semantics { contentDescription = chooseLabel },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for (device in devices) {
            // At most one chip is selected, since the parent passes the id of a single device.
            val selected = device.id == selectedId
            Box(
                modifier = Modifier
                    .height(34.dp)
                    .clip(CircleShape)
                    .background(
                        if (selected && colors.isDark) Color(0xFFE4E4E7)
                        else if (selected) Color(0xFF181816)
                        else Color.Transparent,
                    )
                    .border(1.dp, if (selected) Color.Transparent else colors.border, CircleShape)
                    .semantics {
                        // Exposes each chip to accessibility services as a radio button with its
                        // selected state.
                        role = Role.RadioButton
                        this.selected = selected
                    }
                    .noRippleClickable(enabled = enabled && !selected) { onSelect(device.id) }
                    .padding(horizontal = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Long device names are cut to one line with an ellipsis, so every chip keeps the
                // 34dp height.
                Text(
                    device.name,
                    color = when {
                        selected && colors.isDark -> Color(0xFF181816)
                        selected -> Color.White
                        else -> colors.ink
                    },
                    fontSize = 13.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
