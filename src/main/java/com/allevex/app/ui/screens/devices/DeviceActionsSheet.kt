/*
 * Shows a bottom sheet of actions for one device that switches between an action list (rename,
 * revoke when online, delete) and an inline rename editor. Rename state is held in remembered
 * Compose state tied to the device. submitRename checks the trimmed draft, calls the suspend
 * rename callback in the composition's coroutine scope, and then either dismisses the sheet or
 * shows an error. While a save is running, the field, both buttons and sheet dismissal are
 * disabled. Revoke and delete go straight to the caller's callbacks.
 */
package com.allevex.app.ui.screens.devices

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allevex.app.R
import com.allevex.app.model.AgentDevice
import com.allevex.app.ui.designsystem.AABottomSheet
import com.allevex.app.ui.designsystem.AABottomSheetDefaults
import com.allevex.app.ui.designsystem.AABottomSheetItem
import com.allevex.app.ui.designsystem.LocalAAColors
import com.composables.icons.lucide.KeyRound
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Pencil
import com.composables.icons.lucide.Trash2
import kotlinx.coroutines.launch

/**
 * onRenameDevice receives the device id and the trimmed new name. A successful Result closes the
 * sheet through onDismiss, and a failed one keeps the editor open with an error.
 */
@Composable
fun DeviceActionsSheet(
    device: AgentDevice,
    onDismiss: () -> Unit,
    onRenameDevice: suspend (String, String) -> Result<AgentDevice>,
    onRevokeDevice: () -> Unit,
    onDeleteDevice: () -> Unit
) {
    val context = LocalContext.current
    val aa = LocalAAColors.current
    val colors = AABottomSheetDefaults.colors()
    val focusRequester = remember { FocusRequester() }
    val scope = rememberCoroutineScope()
    // Keyed on device.id, so showing a different device resets the sheet to the action list.
    var isRenaming by remember(device.id) { mutableStateOf(false) }
    // Keyed on id and name, so a new name from the caller reseeds the draft instead of keeping
    // stale text.
    var draftName by remember(device.id, device.name) { mutableStateOf(device.name) }
    // These two are not keyed on the device, so they survive a device change.
    var isSavingRename by remember { mutableStateOf(false) }
    var renameError by remember { mutableStateOf<String?>(null) }

    // The effect restarts whenever isRenaming flips and requests focus only on entering rename
    // mode. It runs after composition, so the field carrying focusRequester is already in place.
    LaunchedEffect(isRenaming) {
        if (isRenaming) {
            focusRequester.requestFocus()
        }
    }

    // The Done key and the Save button both use this path. For example, a draft of "  Laptop " on
    // a device named "Laptop" trims to the same name, so the editor closes without calling
    // onRenameDevice.
    fun submitRename() {
        val normalizedName = draftName.trim()
        // Blocks a second submission while the first is still saving, such as Done followed
        // quickly by Save.
        if (isSavingRename) return
        // A blank name or an unchanged name counts as a cancel: the draft is restored and no
        // request is made.
        if (normalizedName.isBlank() || normalizedName == device.name) {
            draftName = device.name
            isRenaming = false
            renameError = null
            return
        }

        isSavingRename = true
        renameError = null
        // The coroutine is tied to this composition, so it is cancelled if the sheet leaves the
        // screen before the rename finishes.
        scope.launch {
            onRenameDevice(device.id, normalizedName)
                .onSuccess { onDismiss() }
                .onFailure { error ->
                    renameError = error.message ?: context.getString(R.string.device_actions_rename_failed)
                }
            // Runs after either outcome, re-enabling the editor. On success, onDismiss has already
            // been called.
            isSavingRename = false
        }
    }

    AABottomSheet(
        title = if (isRenaming) stringResource(R.string.device_actions_rename_device) else device.name,
        onDismiss = onDismiss,
        dismissEnabled = !isSavingRename,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (isRenaming) {
                BasicTextField(
                    value = draftName,
                    onValueChange = {
                        draftName = it
                        renameError = null
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(colors.selectedContainer)
                        .border(
                            width = 1.dp,
                            color = aa.border,
                            shape = RoundedCornerShape(12.dp)
                        )
                        .focusRequester(focusRequester)
                        .padding(horizontal = 14.dp),
                    enabled = !isSavingRename,
                    textStyle = TextStyle(
                        color = aa.ink,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.SansSerif
                    ),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { submitRename() }),
                    singleLine = true,
                    cursorBrush = SolidColor(aa.ink),
                    decorationBox = { innerTextField ->
                        // Centers the single-line text vertically inside the fixed-height field
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            innerTextField()
                        }
                    }
                )

                // An error appears only in rename mode, under the field, until the next edit,
                // cancel or submit.
                renameError?.let { message ->
                    Text(
                        text = message,
                        color = aa.errorText,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 17.sp
                    )
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    SheetTextButton(
                        text = stringResource(R.string.common_cancel),
                        enabled = !isSavingRename,
                        primary = false
                    ) {
                        // Cancel discards the edit and the error and returns to the action list
                        // without calling the rename callback.
                        draftName = device.name
                        isRenaming = false
                        renameError = null
                    }
                    SheetTextButton(
                        text = stringResource(if (isSavingRename) R.string.common_saving else R.string.common_save),
                        enabled = !isSavingRename,
                        primary = true
                    ) {
                        submitRename()
                    }
                }
            } else {
                AABottomSheetItem(
                    label = stringResource(R.string.device_actions_rename),
                    onClick = { isRenaming = true },
                    leadingIcon = Lucide.Pencil
                )
                // Revoke is offered only when the device reports itself as online.
                if (device.online) {
                    AABottomSheetItem(
                        label = stringResource(R.string.common_revoke),
                        onClick = onRevokeDevice,
                        leadingIcon = Lucide.KeyRound
                    )
                }
                // Delete is always listed and is styled as destructive. Confirmation, if any, is
                // left to onDeleteDevice.
                AABottomSheetItem(
                    label = stringResource(R.string.common_delete),
                    onClick = onDeleteDevice,
                    leadingIcon = Lucide.Trash2,
                    destructive = true
                )
            }
        }
    }
}
