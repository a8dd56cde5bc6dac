/*
 * Lists the account's devices and opens one on tap, with a header holding back, title, a refresh
 * control and an add-device action. DevicesScreen sorts the devices and builds the header, then
 * hands the remaining height to a Box whose content is built from the sorted list, the previews
 * and the callbacks. devicesScreenBox chooses between a loading or empty state with an add button
 * and a LazyColumn with one item per device. DeviceRow turns a device and its optional Agent
 * preview state into one tappable line with an icon and a status caption.
 */
package com.allevex.app.ui.screens.devices

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allevex.app.R
import com.allevex.app.feature.devices.DeviceAgentPreviewState
import com.allevex.app.feature.devices.DeviceAgentPreviews
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.model.AgentDevice
import com.allevex.app.ui.designsystem.BackPill
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.designsystem.ScreenScaffold
import com.allevex.app.ui.designsystem.noRippleClickable
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.RefreshCw

/** The account's devices, online ones first, with each one's running Agents. */
@Composable
fun DevicesScreen(
    sessionsState: SessionsState,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    onOpenDevice: (AgentDevice) -> Unit,
    onBack: () -> Unit,
    deviceAgentPreviews: DeviceAgentPreviews,
    onOpenSetup: () -> Unit,
) {
    val colors = LocalAAColors.current
    // Booleans sort false before true, so descending order puts online devices first. The sort is
    // stable, so each group keeps its incoming order: [A off, B on, C off, D on] becomes [B, D, A,
    // C].
    val devices = sessionsState.devices.sortedByDescending { it.online }
    ScreenScaffold {
        Column(Modifier.fillMaxSize().padding(horizontal = 20.dp).padding(top = 56.dp, bottom = 20.dp)) {
            BackPill(stringResource(R.string.common_back), onBack)
            // The title's weight(1f) pushes the refresh control and the add action to the end of
            // the row.
            Row(Modifier.fillMaxWidth().padding(vertical = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.devices_title), color = colors.ink, fontSize = 26.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                val refreshLabel = stringResource(R.string.common_retry)
                // While a refresh runs, the spinner replaces the icon, so there is nothing to tap
                // to start a second refresh.
                if (isRefreshing) {
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                } else {
                    // The icon's own description is null, and the semantics modifier supplies the
                    // retry label instead, so screen readers still announce the tappable control.
                    Icon(
                        Lucide.RefreshCw, contentDescription = null, tint = colors.muted,
                        modifier = Modifier.size(20.dp).semantics { contentDescription = refreshLabel }.noRippleClickable(onClick = onRefresh),
                    )
                }
                Text(
                    stringResource(R.string.devices_add_new), color = colors.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(start = 16.dp).noRippleClickable(onClick = onOpenSetup),
                )
            }
            // weight(1f) gives the Box all height left under the header, so a long list scrolls
            // inside it while the header stays put.
            @Suppress("UNCHECKED_CAST")
            Box(
                Modifier.weight(1f).fillMaxWidth(),
                content = DevicesScreenBoxLambda(sessionsState, colors.isDark, onOpenSetup, devices, deviceAgentPreviews, onOpenDevice)
                    as @Composable BoxScope.() -> Unit,
            )
        }
    }
}

/** The list, or the empty state with its add-device action. */
fun devicesScreenBox(
    state: SessionsState,
    darkMode: Boolean,
    onAction: () -> Unit,
    devices: List<AgentDevice>,
    agentPreviews: DeviceAgentPreviews,
    onOpenDevice: (AgentDevice) -> Unit,
    scope: BoxScope,
    composer: Composer?,
    changed: Int,
) {
    // With no devices, the block shows a spinner while loading, otherwise the empty text, and in
    // both cases a primary add-device button. The error message is drawn only while the list is
    // empty, so an error is not shown over devices that did load.
    val content: @Composable () -> Unit = {
        val colors = LocalAAColors.current
        if (devices.isEmpty()) {
            Column(Modifier.fillMaxWidth().padding(top = 40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                if (state.isLoading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                else EmptyText(stringResource(R.string.devices_empty))
                SheetTextButton(stringResource(R.string.devices_add_new), enabled = true, primary = true, onClick = onAction)
            }
        } else {
            // Items are spaced 4.dp apart; each row also adds its own 12.dp vertical padding.
            LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // There is one item per device in sorted order, and the key, content type and item
                // content are all built from that same list.
                items(
                    count = devices.size,
                    key = DevicesScreenItemKey({ it.id }, devices),
                    contentType = DevicesScreenContentType(DevicesScreenDefaultKey, devices),
                    itemContent = devicesScreenItemContent(devices, agentPreviews, darkMode, onOpenDevice),
                )
            }
        }
        if (state.errorMessage != null && devices.isEmpty()) Text(state.errorMessage, color = colors.errorText, fontSize = 13.sp)
    }
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit)(composer!!, 0)
}

/** One device: platform icon, name, online state and how many of its Agents run. */
@Composable
internal fun DeviceRow(
    device: AgentDevice,
    agentPreviewState: DeviceAgentPreviewState?,
    darkMode: Boolean,
    onOpen: () -> Unit,
) {
    val colors = LocalAAColors.current
    // A null preview state yields no Agent text, and listOfNotNull then drops it from the caption.
    val agents = when (agentPreviewState) {
        is DeviceAgentPreviewState.Loaded ->
            pluralStringResource(R.plurals.devices_agents_online, agentPreviewState.onlineAgentCount, agentPreviewState.onlineAgentCount)
        DeviceAgentPreviewState.Loading -> stringResource(R.string.devices_agent_status_loading)
        DeviceAgentPreviewState.Unavailable -> stringResource(R.string.devices_agent_status_unavailable)
        null -> null
    }
    // The tap area sits outside the padding, so the whole padded row responds to onOpen.
    Row(
        Modifier.fillMaxWidth().noRippleClickable(onClick = onOpen).padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The icon resource depends on the device OS, its online flag and dark mode, so the same
        // device can show a different image when it goes offline.
        Image(painterResource(deviceIconRes(device.os, device.online, darkMode)), contentDescription = null, modifier = Modifier.size(36.dp))
        Column(Modifier.weight(1f)) {
            // Long device names stay on one line and end in an ellipsis, so every row keeps the
            // same height.
            Text(device.name, color = colors.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The caption is the online or offline label, followed by " · " and the Agent text
            // when there is one; otherwise it is just the label.
            Text(
                listOfNotNull(stringResource(if (device.online) R.string.devices_online else R.string.devices_offline), agents).joinToString(" · "),
                color = colors.muted, fontSize = 12.5.sp,
            )
        }
    }
}
