/*
 * Shows a card for acting on a session's native history, only when the session.native_history
 * capability is supported and its parameters hold a history map. Both actions go through the local
 * act function. The first button opens a confirmation dialog whose confirm runs act(false), and
 * the release button runs act(true) directly. act passes the history as a JSONObject, with the
 * interrupt flag, to the supplied handler. On success it reloads the session snapshot into the
 * shared state, and on failure it shows a localized error. While cliRunning is true, a further
 * button refreshes the live runtime domains and merges them into the state.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.allevex.app.R
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.SessionDetailState
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.designsystem.runtimeOperationErrorMessage
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The command-line Agent's own history of this session (capability session.native_history): continue it
 * here once the CLI has exited, or hand the session back to the CLI. Nothing shows without such a history.
 */
@Composable
internal fun NativeHistoryControls(sessionId: String, state: MutableState<SessionDetailState>, controller: SessionDetailController, handler: NativeHistoryActionHandler) {
    // Each early return renders nothing: a missing or unsupported capability, or a history
    // parameter that is not a map.
    val capability = state.value.capabilities.find("session.native_history")?.takeIf { it.supported } ?: return
    val history = capability.parameters["history"] as? Map<*, *> ?: return
    // Only an explicit Boolean true counts, so a missing value or the string "true" leaves
    // cliRunning false.
    val cliRunning = capability.parameters["cliRunning"] == true
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val colors = LocalAAColors.current
    // Null means no action is in flight and enables both action buttons. While it is non-null, it
    // picks the progress text: true gives the releasing message and false the preparing one.
    val running = remember { mutableStateOf<Boolean?>(null) } // the interrupt flag of the action under way
    val error = remember { mutableStateOf<String?>(null) }
    val confirm = remember { mutableStateOf(false) }
    // Clears any earlier error before starting. running returns to null after either outcome, so
    // the buttons enable again once the handler finishes.
    fun act(interrupt: Boolean) {
        running.value = interrupt
        error.value = null
        scope.launch {
            // The snapshot is reloaded from the state as it is when the handler returns. This
            // recomposition re-reads the capability, so the card disappears if the history is
            // gone.
            handler(JSONObject(history), interrupt).onSuccess { state.value = controller.loadSnapshot(sessionId, state.value, emptyList()) }.onFailure { error.value = runtimeOperationErrorMessage(context, it) }
            running.value = null
        }
    }
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
        Text(stringResource(R.string.native_history_title), color = colors.ink)
        Text(stringResource(R.string.native_history_browse_hint), color = colors.muted)
        // With the CLI still running this line shows the confirmation hint; otherwise it shows the
        // exited message.
        Text(stringResource(if (cliRunning) R.string.native_history_confirm_hint else R.string.native_history_cli_exited), color = colors.muted)
        Text(stringResource(R.string.native_history_release_hint), color = colors.muted)
        running.value?.let { Text(stringResource(if (it) R.string.native_history_releasing else R.string.native_history_preparing), color = colors.muted) }
        error.value?.let { Text(it, color = colors.errorText) }
        Row {
            // Opens the dialog instead of acting, so the non-interrupting action needs two taps.
            // Both action buttons stay disabled while running is non-null.
            TextButton(onClick = { confirm.value = true }, enabled = running.value == null, content = `ComposableSingletons$NativeHistoryControlsKt`.`lambda$-1353738510`)
            TextButton(onClick = { act(true) }, enabled = running.value == null) { Text(stringResource(R.string.native_history_release)) }
            // The check button has no enabled condition, so it can be pressed during an action.
            // requested is the state the refresh starts from, and state.value is read again after
            // the refresh for the merge.
            if (cliRunning) TextButton(onClick = {
                scope.launch { val requested = state.value; state.value = controller.mergeRuntimeLiveState(state.value, requested, controller.refreshRuntimeLiveDomains(sessionId, requested)) }
            }) { Text(stringResource(R.string.native_history_check)) }
        }
    }
    // Dismissing or cancelling only closes the dialog. Confirming closes it before act(false)
    // starts.
    if (confirm.value) AlertDialog(
        onDismissRequest = { confirm.value = false },
        title = `ComposableSingletons$NativeHistoryControlsKt`.`lambda$126049017`,
        text = { Text(stringResource(R.string.native_history_confirm_hint)) },
        confirmButton = { TextButton(onClick = { confirm.value = false; act(false) }, content = `ComposableSingletons$NativeHistoryControlsKt`.`lambda$-1353738510`) },
        dismissButton = { TextButton(onClick = { confirm.value = false }, content = `ComposableSingletons$NativeHistoryControlsKt`.`lambda$-577490956`) },
    )
}
