/*
 * Shares a session, or one reply in it, as a link. requestShare stores the reply's item ids and
 * sets the shared scope state, and SessionShareDialog shows only while that scope is not None. The
 * dialog body lists Reply and Entire session as radio rows, with Cancel and Create buttons. The
 * create action turns on a creating flag and asks the controller for the link in a coroutine. On
 * success it closes the dialog and hands the URL to the system share chooser, and on failure it
 * shows a snackbar.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.allevex.app.R
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.createShare
import com.allevex.app.ui.designsystem.AlleVexColors
import com.allevex.app.ui.designsystem.LocalAAColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** What a share link shows; None while no share is asked for. */
enum class SessionShareScope { None, EntireSession, Reply }

/**
 * Copies the text to the clipboard at once, then shows the copied snackbar in a coroutine, because
 * showSnackbar suspends until the snackbar goes away.
 */
internal fun copyMessageText(clipboard: ClipboardManager, context: Context, scope: CoroutineScope, snackbarHostState: SnackbarHostState, text: String) {
    clipboard.setText(AnnotatedString(text))
    scope.launch { snackbarHostState.showSnackbar(context.getString(R.string.common_copied)) }
}

/** Opens the share dialog: for a reply when item ids are given, otherwise for the whole session. */
internal fun requestShare(sessionId: String, shareScope: MutableState<SessionShareScope>, pendingShareItemIds: MutableState<List<String>>, itemIds: List<String>) {
    // The ids are stored before the scope, so they are already there when the scope leaves None.
    // For example, [] gives EntireSession and ["r1"] gives Reply.
    pendingShareItemIds.value = itemIds
    shareScope.value = if (itemIds.isEmpty()) SessionShareScope.EntireSession else SessionShareScope.Reply
}

/** Share dialog body: onSelectScope picks the scope, onCreate creates the link, onCancel cancels; creating is true while creating. */
internal fun sessionDetailScreenLambda16(
    shape: RoundedCornerShape, colors: AlleVexColors, shareScope: SessionShareScope, creating: Boolean,
    onSelectScope: Function1<*, *>, onCreate: Function0<*>, onCancel: Function0<*>, composer: Composer, changed: Int,
): Any? {
    // The untyped callback is called with the scope that a row stands for.
    @Suppress("UNCHECKED_CAST")
    val select = onSelectScope as (SessionShareScope) -> Any?
    val content: @Composable () -> Unit = {
        Column(Modifier.clip(shape).background(colors.dialogSurface).padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(stringResource(R.string.session_share_dialog_title), color = colors.ink, style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.session_share_dialog_body), color = colors.inkSoft)
            // Each triple holds a scope with its label and description strings, and Reply is
            // listed first.
            listOf(
                Triple(SessionShareScope.Reply, R.string.session_share_reply, R.string.session_share_reply_description),
                Triple(SessionShareScope.EntireSession, R.string.session_share_entire_session, R.string.session_share_entire_session_description),
            ).forEach { (scope, label, description) ->
                Row(Modifier.fillMaxWidth().clickable { select(scope) }, verticalAlignment = Alignment.CenterVertically) {
                    // Tapping the radio button or anywhere on its row sends the same scope to the
                    // picker.
                    RadioButton(selected = shareScope == scope, onClick = { select(scope) })
                    Column {
                        Text(stringResource(label), color = colors.ink)
                        Text(stringResource(description), color = colors.inkSoft, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            Row(Modifier.align(Alignment.End)) {
                TextButton(onClick = { onCancel() }) { Text(stringResource(R.string.common_cancel)) }
                // Disabled while a link is being made, so a second tap cannot start a second
                // request.
                TextButton(onClick = { onCreate() }, enabled = !creating) {
                    Text(stringResource(if (creating) R.string.session_share_creating else R.string.session_share_create))
                }
            }
        }
    }
    // Runs the content at once with the given composer and 0 as its changed flags; the function
    // always returns null.
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit)(composer, 0)
    return null
}

/**
 * Share dialog's create action: reply tells a reply share (itemIds are its ids), creatingState is the creating flag,
 * shareScope the share scope, closed once the link (handed to onCreated) exists.
 */
internal fun sessionDetailScreenLambda23(
    reply: Boolean, creatingState: MutableState<*>, sessionId: String, scope: CoroutineScope, shareScope: MutableState<*>,
    controller: SessionDetailController, itemIds: List<*>, onCreated: Function1<*, *>, context: Context, snackbarHostState: SnackbarHostState,
): Any? {
    @Suppress("UNCHECKED_CAST")
    val creating = creatingState as MutableState<Boolean>
    // Set before the coroutine starts, so Create is disabled on the next recomposition.
    creating.value = true
    return scope.launch {
        // A reply share sends "reply" and only the last item id, so ["a","b"] gives "b". A session
        // share sends "session" and null, whatever ids were passed.
        controller.createShare(sessionId, if (reply) "reply" else "session", itemIds.lastOrNull()?.toString()?.takeIf { reply })
            .onSuccess { url ->
                @Suppress("UNCHECKED_CAST")
                (shareScope as MutableState<SessionShareScope>).value = SessionShareScope.None
                @Suppress("UNCHECKED_CAST")
                (onCreated as (String) -> Any?)(url)
            }
            .onFailure { snackbarHostState.showSnackbar(context.getString(R.string.session_share_failed)) }
        // Reached after both success and failure, which turns Create back on if the dialog is
        // still shown.
        creating.value = false
    }
}

/** Shown while a share is asked for; creates the link through the server and hands it to the share sheet. */
@Composable
fun SessionShareDialog(
    sessionId: String,
    controller: SessionDetailController,
    shareScope: MutableState<SessionShareScope>,
    pendingShareItemIds: MutableState<List<String>>,
    snackbarHostState: SnackbarHostState,
) {
    // Because this returns before remember, the creating flag is dropped when the dialog closes
    // and starts false when it opens again.
    if (shareScope.value == SessionShareScope.None) return
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val creating = remember { mutableStateOf(false) }
    // Used by Cancel, by dismissing the dialog and after a link is made. It also clears the ids,
    // so a later whole-session share does not reuse a reply's ids.
    val dismiss = {
        shareScope.value = SessionShareScope.None
        pendingShareItemIds.value = emptyList()
    }
    // The reply flag and the ids are read from the current states at composition time.
    val create = SessionDetailScreenKtExternalSyntheticLambda23(
        shareScope.value == SessionShareScope.Reply, creating, sessionId, scope, shareScope, controller, pendingShareItemIds.value,
        { url: String ->
            dismiss()
            // Any exception from building or starting the chooser becomes a snackbar instead of a
            // crash.
            runCatching {
                // The link is sent as plain text through the system chooser.
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the composition's
                // context is not an Activity.
                context.startActivity(Intent.createChooser(send, context.getString(R.string.session_share_chooser_title)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }.onFailure { scope.launch { snackbarHostState.showSnackbar(context.getString(R.string.session_share_open_failed)) } }
        },
        context, snackbarHostState,
    )
    // The colors, scope and creating flag are read here, so the body is rebuilt when any of them
    // changes.
    Dialog(
        onDismissRequest = dismiss,
        content = SessionDetailScreenKtExternalSyntheticLambda16(
            RoundedCornerShape(20.dp), LocalAAColors.current, shareScope.value, creating.value,
            // Reply is taken only when a reply was given (the header's Share gives none).
            { picked: SessionShareScope -> if (picked != SessionShareScope.Reply || pendingShareItemIds.value.isNotEmpty()) shareScope.value = picked },
            create, dismiss,
        ) as @Composable () -> Unit,
    )
}
