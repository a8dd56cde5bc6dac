/*
 * Shared building blocks for the device screens: failure-to-text mapping, a toast helper and small
 * styled composables for sections, empty text, dividers and buttons. Each composable reads its
 * colors from LocalAAColors.current, so they follow whatever palette the surrounding theme
 * provides. failureText checks the three device agent exceptions first and sends any other error
 * to runtimeOperationErrorMessage with the caller's fallback string. Its result is a plain String
 * that can be handed to deviceDetailScreenShowToast as the message.
 */
package com.allevex.app.ui.screens.devices

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allevex.app.R
import com.allevex.app.feature.devices.DeviceAgentBusyException
import com.allevex.app.feature.devices.DeviceRuntimeMissingException
import com.allevex.app.feature.devices.DeviceRuntimeTypeUnavailableException
import com.allevex.app.ui.designsystem.AAToastVisuals
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.designsystem.noRippleClickable
import com.allevex.app.ui.designsystem.runtimeOperationErrorMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Agent failures with their own wording; anything else gets the runtime error text or [fallbackRes]. */
internal fun failureText(context: Context, error: Throwable, @StringRes fallbackRes: Int): String = when (error) {
    is DeviceAgentBusyException -> context.getString(R.string.device_agents_busy)
    is DeviceRuntimeMissingException -> context.getString(R.string.device_agents_instance_missing)
    is DeviceRuntimeTypeUnavailableException -> context.getString(R.string.device_agents_type_unavailable)
    else -> runtimeOperationErrorMessage(context, error, fallbackRes)
}

/** Replaces any visible toast with [message]. */
internal fun deviceDetailScreenShowToast(
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    message: String,
    isError: Boolean = false,
) {
    // showSnackbar suspends until the snackbar is dismissed or times out, so it has to run in a
    // coroutine; the toast is tied to the lifetime of the given scope.
    scope.launch {
        // SnackbarHostState shows one snackbar at a time and queues the rest, so the current one
        // is dismissed first to make the new message appear at once instead of waiting behind it.
        snackbarHostState.currentSnackbarData?.dismiss()
        // The message and error flag travel together in AAToastVisuals, so the host can style
        // error toasts differently.
        snackbarHostState.showSnackbar(AAToastVisuals(message, isError = isError))
    }
}

/** A titled block of the device screens with an optional control at the end of its header. */
@Composable
internal fun SectionBlock(title: String, headerTrailing: @Composable () -> Unit = {}, content: @Composable () -> Unit) {
    val c = LocalAAColors.current
    // The vertical padding of 10.dp spaces consecutive section blocks apart without callers adding
    // their own spacers.
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp)) {
        Row(modifier = Modifier.fillMaxWidth().padding(bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title all width not taken by the trailing control, so a long
            // title wraps instead of pushing the control off the row.
            Text(title, color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // With the default empty lambda, the header is just the title.
            headerTrailing()
        }
        content()
    }
}

@Composable
internal fun EmptyText(text: String) {
    // Muted 13sp text with a little vertical padding, used for "nothing here" messages such as the
    // empty device list.
    Text(text, color = LocalAAColors.current.muted, fontSize = 13.sp, modifier = Modifier.padding(vertical = 6.dp))
}

@Composable
internal fun DetailDivider() {
    // The Box has no content, so its 1dp full-width size and border color come only from the
    // modifier chain.
    androidx.compose.foundation.layout.Box(
        Modifier.fillMaxWidth().height(1.dp).background(LocalAAColors.current.border),
    )
}

/** A small rounded button with an icon, filled when [primary]. */
@Composable
internal fun SmallActionButton(icon: ImageVector, label: String, primary: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val c = LocalAAColors.current
    // One foreground color serves both the icon tint and the label, so they always contrast with
    // the same fill.
    val fg = if (primary) c.onPrimaryAction else c.ink
    // Modifier order matters: alpha comes first, so a disabled button fades as a whole to 0.5, and
    // clip comes before background so the fill is rounded. The click area is set before padding,
    // so the padding is tappable too. RoundedCornerShape(50) means 50 percent corners, which gives
    // a pill.
    Row(
        modifier = Modifier
            .alpha(if (enabled) 1f else 0.5f)
            .clip(RoundedCornerShape(50))
            .background(if (primary) c.primaryAction else c.secondaryActionSurface)
            .noRippleClickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The icon has no content description because the label beside it already says what the
        // button does.
        Icon(icon, contentDescription = null, tint = fg, modifier = Modifier.size(14.dp))
        Text(label, color = fg, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** A sheet's text button; [primary] fills it. */
@Composable
internal fun SheetTextButton(
    text: String,
    enabled: Boolean,
    primary: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val c = LocalAAColors.current
    // Here alpha comes after clip and background, so the fill is drawn outside the alpha layer and
    // only the content dims to 0.6 when disabled.
    TextButton(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier
            .clip(CircleShape)
            .background(if (primary) c.primaryAction else Color.Transparent)
            .alpha(if (enabled) 1f else 0.6f),
    ) {
        // An explicit text color overrides TextButton's own content color so the label contrasts
        // with the primary fill or the transparent background.
        Text(text, color = if (primary) c.onPrimaryAction else c.ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}
