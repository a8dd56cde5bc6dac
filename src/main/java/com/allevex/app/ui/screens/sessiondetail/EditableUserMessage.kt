/*
 * Shows a sent user message as plain text that turns into an editor on tap, with Cancel and Save.
 * The editor's draft, open flag, error and focus flag are state objects shared with
 * confirmEditableUserMessage, which validates the draft and closes the editor.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.res.stringResource
import com.allevex.app.R
import com.allevex.app.ui.designsystem.LocalAAColors

/** Closes the editor; a changed, non-blank text goes to onConfirm. */
internal fun confirmEditableUserMessage(
    onConfirm: (String) -> Unit,
    value: String,
    draft: MutableState<String>,
    expanded: MutableState<Boolean>,
    error: MutableState<String?>,
    focused: MutableState<Boolean>,
) {
    // Surrounding whitespace is dropped before any check or hand-off.
    val text = draft.value.trim()
    // A blank draft leaves the editor open and calls nothing.
    if (text.isEmpty()) return
    error.value = null
    focused.value = false
    expanded.value = false
    // The comparison is on trimmed text, so adding only spaces closes the editor without calling
    // onConfirm.
    if (text != value.trim()) onConfirm(text)
}

/** A sent user message; a tap opens it for editing and Save hands the edited text to onConfirm. */
@Composable
fun EditableUserMessage(value: String, onConfirm: (String) -> Unit, modifier: Modifier = Modifier) {
    val colors = LocalAAColors.current
    // Keyed on value, so a new message text resets the draft.
    val draft = remember(value) { mutableStateOf(value) }
    val expanded = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val focused = remember { mutableStateOf(false) }
    if (!expanded.value) {
        Text(value, color = colors.ink, modifier = modifier.clickable {
            // Each open starts from the current text, dropping edits left by a cancelled edit.
            draft.value = value
            expanded.value = true
            focused.value = true
        })
        return
    }
    val focus = remember { FocusRequester() }
    // requestFocus throws if the field is not yet attached to a focus target, so that failure is
    // ignored rather than crashing.
    LaunchedEffect(focused.value) { if (focused.value) runCatching { focus.requestFocus() } }
    Column(modifier.fillMaxWidth()) {
        OutlinedTextField(draft.value, { draft.value = it }, Modifier.fillMaxWidth().focusRequester(focus), isError = error.value != null)
        error.value?.let { Text(it, color = colors.errorText) }
        Row(Modifier.align(Alignment.End)) {
            TextButton(onClick = { expanded.value = false; focused.value = false }) { Text(stringResource(R.string.common_cancel)) }
            // Save passes the same shared state and the original value to SessionMessagesLambda86.
            TextButton(onClick = { SessionMessagesLambda86(onConfirm, value, draft, expanded, error, focused).invoke() }) { Text(stringResource(R.string.common_save)) }
        }
    }
}
