/*
 * Renders the agents part of a device detail screen from a DeviceAgentsState and an online flag.
 * It keeps no state of its own beyond switch animations, and every user action leaves through a
 * callback. DeviceAgentsSection picks one of three bodies: the loaded lists, a load failure with
 * retry, or a spinner row. Once loaded, it draws configured runtimes through ConfiguredAgentRow,
 * then addable types through AvailableAgents and AddableAgentRow. One idle flag, true only when
 * nothing is busy, loading or discovering, gates nearly every control. Per-row spinners come from
 * matching state.busyId against a runtime id or a type string.
 */
package com.allevex.app.ui.screens.devices

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allevex.app.R
import com.allevex.app.feature.devices.DeviceAgentsState
import com.allevex.app.feature.devices.DeviceRuntime
import com.allevex.app.feature.devices.DeviceRuntimeStatus
import com.allevex.app.feature.devices.DeviceRuntimeType
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.designsystem.noRippleClickable
import com.allevex.app.ui.designsystem.runtimeErrorText
import com.composables.icons.lucide.Ellipsis
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.RefreshCw
import com.composables.icons.lucide.WifiOff

// Error codes shown muted rather than as errors, since the runtime is just not running.
private val notRunningErrorCodes = setOf(
    "runtime_unavailable",
    "runtime_not_started",
    "runtime_not_configured",
    "connector_offline",
)

/**
 * Callbacks are handed the row's runtime or type, so callers need not track which row was tapped.
 * Body order matters: loaded wins over loadFailed, and any other state shows the spinner row,
 * including a discovery that runs before the first load. The offline notice sits above whichever
 * body is chosen.
 */
@Composable
fun DeviceAgentsSection(
    state: DeviceAgentsState,
    online: Boolean,
    onDiscover: () -> Unit,
    onRetry: () -> Unit,
    onQuickAdd: (DeviceRuntimeType) -> Unit,
    onConfigureType: (DeviceRuntimeType) -> Unit,
    onConfigure: (DeviceRuntime) -> Unit,
    onMore: (DeviceRuntime) -> Unit,
    onSetActive: (DeviceRuntime, Boolean) -> Unit,
) {
    // Example: discovering=true makes idle false. That disables the discover button, both pills on
    // every addable row, row taps, switches and more buttons all at once.
    val idle = !state.busy && !state.loading && !state.discovering
    // The discover button shows its own spinner from state.discovering and needs both online and
    // idle to be tappable.
    SectionBlock(
        title = stringResource(R.string.device_detail_agents_section),
        headerTrailing = {
            AgentDiscoverButton(
                busy = state.discovering,
                enabled = online && idle,
                onClick = onDiscover,
            )
        },
        content = {
            if (!online) AgentOfflineNotice()
            if (state.loaded) {
                // An empty configured list shows one placeholder line and still falls through to
                // the available list below.
                if (state.configuredRuntimes.isEmpty()) {
                    EmptyText(stringResource(R.string.device_runtime_no_configured))
                } else {
                    // Only the row whose id equals busyId gets a spinner and loses its switch and
                    // more button. Other rows are blocked only through idle.
                    state.configuredRuntimes.forEachIndexed { index, runtime ->
                        ConfiguredAgentRow(
                            runtime = runtime,
                            busy = state.busyId == runtime.id,
                            idle = idle,
                            online = online,
                            onConfigure = { onConfigure(runtime) },
                            onMore = { onMore(runtime) },
                            onSetActive = { enabled -> onSetActive(runtime, enabled) },
                        )
                        // Dividers go only between rows, so three runtimes get two dividers.
                        if (index != state.configuredRuntimes.lastIndex) DetailDivider()
                    }
                }

                // Available types always follow the configured list once loaded, even when nothing
                // is configured. Their buttons use the same online && idle gate as discovery.
                AvailableAgents(
                    state = state,
                    enabled = online && idle,
                    onQuickAdd = onQuickAdd,
                    onConfigure = onConfigureType,
                )
            } else if (state.loadFailed) {
                // Uses loadErrorMessage when present and falls back to a generic failure string
                // when it is null.
                Text(
                    text = state.loadErrorMessage ?: stringResource(R.string.device_runtime_load_failed),
                    modifier = Modifier.padding(vertical = 8.dp),
                    color = LocalAAColors.current.errorText,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 17.sp,
                )
                // Retry is disabled only while loading. It ignores online and idle, so it stays
                // tappable while offline.
                SmallActionButton(
                    icon = Lucide.RefreshCw,
                    label = stringResource(R.string.common_retry),
                    primary = false,
                    enabled = !state.loading,
                    onClick = onRetry,
                )
            } else {
                // The fixed 56dp height keeps the placeholder the same size whether it reads
                // discovering or loading.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                    )
                    // Discovery takes precedence in the label: if discovering and loading are both
                    // set, the text says discovering.
                    EmptyText(
                        text = stringResource(
                            if (state.discovering) R.string.device_agents_discovering
                            else R.string.device_runtime_loading
                        )
                    )
                }
            }
        },
    )
}

/**
 * Lists runtime types that can still be added, under a muted heading that is shown even when the
 * list is empty.
 */
@Composable
private fun AvailableAgents(
    state: DeviceAgentsState,
    enabled: Boolean,
    onQuickAdd: (DeviceRuntimeType) -> Unit,
    onConfigure: (DeviceRuntimeType) -> Unit,
) {
    val addable = state.addableTypes
    val c = LocalAAColors.current
    Text(
        text = stringResource(R.string.device_agents_available),
        modifier = Modifier.padding(top = 14.dp, bottom = 2.dp),
        color = c.muted,
        fontSize = 12.5.sp,
        fontWeight = FontWeight.Bold,
    )
    // With nothing addable, inventory.knownTypes separates two cases. No known types means none
    // were found; otherwise every known type counts as already added.
    if (addable.isEmpty()) {
        EmptyText(
            stringResource(
                if (state.inventory.knownTypes.isEmpty()) R.string.device_agents_none_found
                else R.string.device_agents_all_added
            )
        )
        // The early return skips the row loop but leaves the heading above in place.
        return
    }
    // busyId is compared with type.type here and with runtime.id in configured rows, so one field
    // marks either kind of row as busy.
    addable.forEachIndexed { index, type ->
        AddableAgentRow(
            type = type,
            busy = state.busyId == type.type,
            enabled = enabled,
            onQuickAdd = { onQuickAdd(type) },
            onConfigure = { onConfigure(type) },
        )
        if (index != addable.lastIndex) DetailDivider()
    }
}

/**
 * One configured runtime: status dot, name, a summary line, an optional error line, then the
 * switch and a more-actions button.
 */
@Composable
private fun ConfiguredAgentRow(
    runtime: DeviceRuntime,
    busy: Boolean,
    idle: Boolean,
    online: Boolean,
    onConfigure: () -> Unit,
    onMore: () -> Unit,
    onSetActive: (Boolean) -> Unit,
) {
    val c = LocalAAColors.current
    val context = LocalContext.current
    // The label follows runtimeStatusLabel's precedence, where presence, configuration and the
    // active flag are checked before status.
    val status = runtimeStatusLabel(runtime)
    // The error line is suppressed while Starting or Running, even if runtime.error is set.
    val error = if (runtime.error != null &&
        runtime.status != DeviceRuntimeStatus.Starting &&
        runtime.status != DeviceRuntimeStatus.Running
    ) {
        // The text is built from errorCode and errorMessage; runtime.error only decides whether
        // the line appears at all.
        runtimeErrorText(context, runtime.errorCode, runtime.errorMessage)
    } else null
    // A code in notRunningErrorCodes mutes both the summary and the error line. A null errorCode
    // is never in the set, so this stays false.
    val isNotRunning = runtime.errorCode in notRunningErrorCodes
    // A tap anywhere on the row opens configuration when idle and online. Unlike the switch and
    // more button, it does not check this row's busy flag.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 72.dp)
            .noRippleClickable(enabled = idle && online, onClick = onConfigure)
            .padding(vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A spinner replaces the colored dot while this row is busy.
        RuntimeStatusIndicator(runtime = runtime, busy = busy)
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = runtime.labels.primary,
                color = c.ink,
                fontSize = 16.5.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Non-null parts are joined with a middle dot, and phaseMessage is added only while
            // Starting. For example, a null secondary and status "Running" give just "Running".
            // The color is the error color only for Error status whose code is not a not-running
            // code.
            Text(
                text = listOfNotNull(
                    runtime.labels.secondary,
                    status,
                    runtime.phaseMessage?.takeIf { runtime.status == DeviceRuntimeStatus.Starting },
                ).joinToString(" · "),
                color = if (runtime.status == DeviceRuntimeStatus.Error && !isNotRunning) c.errorText else c.muted,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Shows up to two lines of error text, ellipsized beyond that.
            if (error != null) {
                Text(
                    text = error,
                    color = if (isNotRunning) c.muted else c.errorText,
                    fontSize = 11.5.sp,
                    lineHeight = 15.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Switching off is allowed for any active runtime, while switching on needs
            // canActivate and online. Both also need this row not busy and the section idle.
            // Example: active=true while offline leaves the switch enabled, so it can still be
            // turned off.
            AgentSwitch(
                checked = runtime.active,
                enabled = !busy && idle && (runtime.active || (runtime.canActivate && online)),
                onCheckedChange = onSetActive,
            )
            // The accessibility label carries the runtime's primary label, because the icon below
            // has a null contentDescription.
            val moreLabel = stringResource(R.string.device_agents_more_actions, runtime.labels.primary)
            // More actions stay available offline, gated only by busy and idle, unlike the row
            // tap.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .semantics { contentDescription = moreLabel }
                    .noRippleClickable(enabled = !busy && idle, onClick = onMore),
                contentAlignment = Alignment.Center,
            ) {
                // The icon drops to half alpha under exactly the condition that disables the
                // click.
                Icon(
                    imageVector = Lucide.Ellipsis,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = c.muted.copy(alpha = if (!busy && idle) 1f else 0.5f),
                )
            }
        }
    }
}

/**
 * One addable type: a name with an optional recommended badge and a reason or description, then
 * Configure and Quick add pills.
 */
@Composable
private fun AddableAgentRow(
    type: DeviceRuntimeType,
    busy: Boolean,
    enabled: Boolean,
    onQuickAdd: () -> Unit,
    onConfigure: () -> Unit,
) {
    val c = LocalAAColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Reason takes precedence over description; if both are null, no second line is drawn.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // weight(1f, fill = false) lets a long name shrink and ellipsize to leave room for
                // the badge, without stretching a short name.
                Text(
                    text = type.displayName,
                    modifier = Modifier.weight(1f, fill = false),
                    color = c.ink,
                    fontSize = 15.5.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (type.recommended) {
                    Text(
                        text = stringResource(R.string.device_agents_recommended),
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(c.subtle)
                            .padding(horizontal = 7.dp, vertical = 2.dp),
                        color = c.muted,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                    )
                }
            }
            (type.reason ?: type.description)?.let { desc ->
                Text(
                    text = desc,
                    color = c.muted,
                    fontSize = 11.5.sp,
                    lineHeight = 15.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Both pills share one enabled flag; only Quick add reflects the busy state.
        AgentPillButton(
            label = stringResource(R.string.device_agents_configure),
            primary = false,
            enabled = enabled,
            onClick = onConfigure,
        )
        // While busy, loading keeps this pill opaque but refuses clicks; see AgentPillButton.
        AgentPillButton(
            label = stringResource(R.string.device_agents_quick_add),
            primary = true,
            enabled = enabled,
            loading = busy,
            onClick = onQuickAdd,
        )
    }
}

/**
 * Purely informational and shown above the body when offline; the controls are disabled by their
 * own online checks.
 */
@Composable
private fun AgentOfflineNotice() {
    val c = LocalAAColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 2.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(
            imageVector = Lucide.WifiOff,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = c.muted,
        )
        Text(
            text = stringResource(R.string.device_agents_offline),
            modifier = Modifier.weight(1f),
            color = c.muted,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 17.sp,
        )
    }
}

/**
 * A circular header button whose accessibility label switches to the discovering text while busy.
 */
@Composable
private fun AgentDiscoverButton(
    busy: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val c = LocalAAColors.current
    val label = stringResource(
        if (busy) R.string.device_agents_discovering else R.string.device_agents_discover
    )
    Box(
        modifier = Modifier
            .size(34.dp)
            .clip(CircleShape)
            .semantics { contentDescription = label }
            .noRippleClickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // While busy it shows a spinner. The caller's enabled is then false as well, because idle
        // excludes discovering.
        if (busy) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = c.muted,
                strokeWidth = 2.dp,
            )
        } else {
            // The refresh icon drops to 0.45 alpha when disabled.
            Icon(
                imageVector = Lucide.RefreshCw,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = c.muted.copy(alpha = if (enabled) 1f else 0.45f),
            )
        }
    }
}

/**
 * A rounded text action with three looks: enabled, disabled and loading.
 */
@Composable
internal fun AgentPillButton(
    label: String,
    primary: Boolean,
    enabled: Boolean,
    loading: Boolean = false,
    onClick: () -> Unit,
) {
    val c = LocalAAColors.current
    // Each primary and dark-theme combination gets a fixed fill; only the non-primary dark case
    // takes the theme's subtle color.
    val bg = when {
        primary && c.isDark -> Color(0xFFE4E4E7)
        primary -> Color(0xFF181816)
        c.isDark -> c.subtle
        else -> Color(0xFFECECE9)
    }
    // Primary text uses a fixed color paired with its fixed fill in each theme; secondary text
    // uses the theme ink.
    val fg = when {
        primary && c.isDark -> Color(0xFF181816)
        primary -> Color.White
        else -> c.ink
    }
    // Loading keeps full fill alpha even when enabled is false, and clicks are refused whenever
    // loading. Example: enabled=false, loading=true gives an opaque pill with a spinner.
    // enabled=false, loading=false gives a 0.45 alpha fill with text at 0.6.
    Box(
        modifier = Modifier
            .height(32.dp)
            .clip(CircleShape)
            .background(bg.copy(alpha = if (enabled || loading) 1f else 0.45f))
            .noRippleClickable(enabled = enabled && !loading, onClick = onClick)
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The spinner replaces the label, and the width follows the content, so the pill narrows
        // while loading.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(14.dp),
                color = fg,
                strokeWidth = 1.6.dp,
            )
        } else {
            Text(
                text = label,
                color = fg.copy(alpha = if (enabled) 1f else 0.6f),
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
        }
    }
}

/**
 * The 14dp slot keeps row layout steady when swapping between the 14dp spinner and the 8dp dot.
 */
@Composable
private fun RuntimeStatusIndicator(
    runtime: DeviceRuntime,
    busy: Boolean,
) {
    val c = LocalAAColors.current
    Box(
        modifier = Modifier.size(14.dp),
        contentAlignment = Alignment.Center,
    ) {
        if (busy) {
            CircularProgressIndicator(
                modifier = Modifier.size(14.dp),
                color = c.muted,
                strokeWidth = 1.5.dp,
            )
        } else {
            // The first match wins, so status colors outrank the active flag. Any status other
            // than Running, Error, Starting or Stopping falls back to active. Example: active=true
            // with Stopped shows runtimeActive.
            val color = when {
                runtime.status == DeviceRuntimeStatus.Running -> c.runtimeRunning
                runtime.status == DeviceRuntimeStatus.Error -> c.errorIcon
                runtime.status == DeviceRuntimeStatus.Starting ||
                    runtime.status == DeviceRuntimeStatus.Stopping -> c.runtimeTransitioning
                runtime.active -> c.runtimeActive
                else -> c.runtimeInactive
            }
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(color),
            )
        }
    }
}

/**
 * A custom switch built from boxes, in which track, border, thumb color and thumb position animate
 * together over 150 ms when checked flips.
 */
@Composable
internal fun AgentSwitch(
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    val c = LocalAAColors.current
    val trackColor by animateColorAsState(
        targetValue = if (checked) c.runtimeSwitchCheckedTrack else c.runtimeSwitchUncheckedTrack,
        animationSpec = tween(durationMillis = 150),
        label = "runtime-switch-track",
    )
    // The border matches the checked track color and turns transparent when unchecked.
    val borderColor by animateColorAsState(
        targetValue = if (checked) c.runtimeSwitchCheckedTrack else Color.Transparent,
        animationSpec = tween(durationMillis = 150),
        label = "runtime-switch-border",
    )
    val thumbColor by animateColorAsState(
        targetValue = if (checked) c.runtimeSwitchCheckedThumb else c.runtimeSwitchUncheckedThumb,
        animationSpec = tween(durationMillis = 150),
        label = "runtime-switch-thumb",
    )
    // The 32dp track minus the 16dp thumb minus a 2dp margin gives the checked offset of 14dp.
    // Unchecked sits at the 2dp margin.
    val thumbOffset by animateDpAsState(
        targetValue = if (checked) 14.dp else 2.dp,
        animationSpec = tween(durationMillis = 150),
        label = "runtime-switch-thumb-offset",
    )

    // Alpha comes before clip and dims the whole switch to half when disabled. toggleable gives
    // the switch role and calls onCheckedChange with the opposite of checked. It never flips
    // checked itself, so the caller's state must change for the switch to move.
    Box(
        modifier = Modifier
            .size(width = 32.dp, height = 20.dp)
            .alpha(if (enabled) 1f else 0.5f)
            .clip(RoundedCornerShape(16.dp))
            .background(trackColor)
            .border(
                width = 2.dp,
                color = borderColor,
                shape = RoundedCornerShape(16.dp),
            )
            .toggleable(
                value = checked,
                enabled = enabled,
                role = Role.Switch,
                onValueChange = onCheckedChange,
            ),
    ) {
        // The lambda form of offset reads the animated Dp during layout. The fixed 2dp y offset
        // centers the 16dp thumb in the 20dp track.
        Box(
            modifier = Modifier
                .offset { IntOffset(thumbOffset.roundToPx(), 2.dp.roundToPx()) }
                .size(16.dp)
                .shadow(elevation = 1.dp, shape = CircleShape)
                .clip(CircleShape)
                .background(thumbColor),
        )
    }
}

/**
 * Returns the first matching label, so flags outrank status. Example: present and configured but
 * active=false with Running gives the not-started text. Any status not listed falls to the unknown
 * string.
 */
@Composable
private fun runtimeStatusLabel(runtime: DeviceRuntime): String = when {
    !runtime.present -> stringResource(R.string.device_runtime_not_present)
    !runtime.configured -> stringResource(R.string.device_runtime_not_configured)
    !runtime.active -> stringResource(R.string.device_agents_not_started)
    runtime.status == DeviceRuntimeStatus.Stopped -> stringResource(R.string.device_runtime_stopped)
    runtime.status == DeviceRuntimeStatus.Discovering -> stringResource(R.string.device_runtime_discovering)
    runtime.status == DeviceRuntimeStatus.Available -> stringResource(R.string.device_runtime_available)
    runtime.status == DeviceRuntimeStatus.Unavailable -> stringResource(R.string.device_runtime_unavailable)
    runtime.status == DeviceRuntimeStatus.Validating -> stringResource(R.string.device_runtime_validating)
    runtime.status == DeviceRuntimeStatus.Starting -> stringResource(R.string.device_runtime_starting)
    runtime.status == DeviceRuntimeStatus.Running -> stringResource(R.string.device_runtime_running)
    runtime.status == DeviceRuntimeStatus.Stopping -> stringResource(R.string.device_runtime_stopping)
    runtime.status == DeviceRuntimeStatus.Error -> stringResource(R.string.device_runtime_error)
    else -> stringResource(R.string.device_runtime_unknown)
}
