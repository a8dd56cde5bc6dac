/*
 * Shows a paired device's files inside a frame that first resolves which device to use.
 * FilesScreen supplies the Files wording for the no-device, all-offline and device-offline cases,
 * and returns to Sessions on back. DeviceScreenFrame keeps the chosen device id in saveable state,
 * works out the current device from it on every composition, and offers a dropdown to change it.
 * The content lambda runs only for a resolved device that is online, and for Files it opens
 * FileBrowser with an empty path and the controller.
 */
package com.allevex.app.ui.screens.files

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.allevex.app.R
import com.allevex.app.feature.files.FilesController
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.model.AgentDevice
import com.allevex.app.navigation.AppDestination
import com.allevex.app.ui.designsystem.BackPill
import com.allevex.app.ui.designsystem.CheckGlyph
import com.allevex.app.ui.designsystem.DownGlyph
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.screens.sessiondetail.FileBrowser

/** A paired device's files: pick a device, browse from its root, preview files. */
@Composable
fun FilesScreen(
    navigate: (AppDestination) -> Unit,
    sessionsState: SessionsState,
    controller: FilesController,
    onOpenSetup: () -> Unit,
) {
    DeviceScreenFrame(
        sessionsState.devices, R.string.files_pair_first, R.string.files_all_devices_offline, R.string.files_device_offline,
        onBack = { navigate(AppDestination.Sessions) }, onOpenSetup = onOpenSetup,
    ) { device -> FileBrowser(device, "", null, controller, null) }
}

/**
 * The frame Files and Terminal share: back, a device picker (online devices first), and the
 * content for the chosen device; no devices, all offline or an offline choice say so.
 */
@Composable
internal fun DeviceScreenFrame(
    devices: List<AgentDevice>,
    pairFirst: Int,
    allOffline: Int,
    deviceOffline: Int,
    onBack: () -> Unit,
    onOpenSetup: () -> Unit,
    content: @Composable (AgentDevice) -> Unit,
) {
    val colors = LocalAAColors.current
    // Only the id is saved, not the device, so the choice survives recreation and is matched
    // against whatever device list arrives next.
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    var picking by rememberSaveable { mutableStateOf(false) }
    // The lookup tries the saved id if that device is still listed, then the first online device,
    // then the first device, and finally null. For example, with [A off, B on] and nothing picked,
    // B is used; picking A selects A even though it is offline; if A later leaves the list, B is
    // used again.
    val device = devices.firstOrNull { it.id == selectedId } ?: devices.firstOrNull { it.online } ?: devices.firstOrNull()
    Column(Modifier.fillMaxSize().background(colors.canvas).statusBarsPadding().padding(top = 8.dp)) {
        Row(Modifier.padding(horizontal = 12.dp)) {
            BackPill(stringResource(R.string.common_back), onBack)
            // The picker button appears only when some device resolved, so an empty list shows no
            // picker.
            if (device != null) {
                Box {
                    TextButton(onClick = { picking = true }) {
                        Text(device.name, color = colors.ink)
                        DownGlyph()
                    }
                    DropdownMenu(expanded = picking, onDismissRequest = { picking = false }) {
                        Text(stringResource(R.string.files_select_device), Modifier.padding(horizontal = 12.dp), color = colors.muted)
                        // The menu lists online devices first and marks the resolved device with a
                        // check, which may be a fallback the user never picked.
                        devices.sortedByDescending { it.online }.forEach {
                            DropdownMenuItem(
                                text = { Text(it.name, color = if (it.online) colors.ink else colors.muted) },
                                trailingIcon = if (it.id == device.id) ({ CheckGlyph() }) else null,
                                onClick = { selectedId = it.id; picking = false },
                            )
                        }
                    }
                }
            }
        }
        when {
            // Cases are checked in order: no device, then every device offline, then the chosen
            // one offline. So when all devices are offline, the all-offline message wins over the
            // per-device one.
            device == null -> {
                Text(stringResource(pairFirst), Modifier.padding(16.dp), color = colors.muted)
                // A setup action appears only in the no-device case; the offline cases show text
                // alone.
                TextButton(onClick = onOpenSetup, Modifier.padding(horizontal = 8.dp)) { Text(stringResource(R.string.common_setup)) }
            }
            devices.none { it.online } -> Text(stringResource(allOffline), Modifier.padding(16.dp), color = colors.muted)
            // The content is reached only when the resolved device is online.
            !device.online -> Text(stringResource(deviceOffline), Modifier.padding(16.dp), color = colors.muted)
            else -> content(device)
        }
    }
}
