/*
 * Shows a bottom sheet of actions for one device runtime, which switches between an action list
 * and an inline rename form. The local `renaming` flag picks both the sheet title and its content,
 * and turning it on moves focus into the name field. A rename trims the input, checks it locally,
 * then calls the suspend `onRename` in a coroutine. While that runs, `busy` disables the field,
 * both buttons and sheet dismissal. A null result closes the sheet; any other string is shown as
 * the error.
 */
package com.allevex.app.ui.screens.devices

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.allevex.app.R
import com.allevex.app.feature.devices.DeviceRuntime
import com.allevex.app.ui.designsystem.AABottomSheet
import com.allevex.app.ui.designsystem.AABottomSheetDefaults
import com.allevex.app.ui.designsystem.AABottomSheetItem
import com.allevex.app.ui.designsystem.LocalAAColors
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Pencil
import com.composables.icons.lucide.SlidersHorizontal
import com.composables.icons.lucide.Trash2

import kotlinx.coroutines.launch

@Composable
internal fun DeviceRuntimeActionsSheet(
  runtime: DeviceRuntime,
  online: Boolean,
  validateName: (String) -> String?,
  onDismiss: () -> Unit,
  onConfigure: () -> Unit,
  onRename: suspend (String) -> String?,
  onDelete: () -> Unit,
) {
  val colors = LocalAAColors.current
  val bottomSheetColors = AABottomSheetDefaults.colors()
  val focusRequester = remember { FocusRequester() }
  val scope = rememberCoroutineScope()
  // Keyed on `runtime.id`, so if the sheet is recomposed for a different runtime it opens on the
  // action list again.
  var renaming by remember(runtime.id) { mutableStateOf(false) }
  // Keyed on both id and name, so the draft resets to the current name whenever either one
  // changes.
  var nameValue by remember(runtime.id, runtime.name) { mutableStateOf(runtime.name) }
  // `busy` and `error` have no keys, so their values carry over if the runtime changes while the
  // sheet stays composed.
  var busy by remember { mutableStateOf(false) }
  var error by remember { mutableStateOf<String?>(null) }
  val nameRequiredText = stringResource(R.string.device_agents_name_required)
  // Runs from both the keyboard Done action and the Save button. An input that trims to the
  // current name just dismisses and never calls `onRename`: "Laptop " for a runtime named "Laptop"
  // closes the sheet. Blank input gets the required-name text without calling `validateName`;
  // otherwise any non-null message from `validateName` is stored and stops the submit.
  fun submitRename() {
    val trimmed = nameValue.trim()
    if (busy) return
    if (trimmed == runtime.name) {
      onDismiss()
      return
    }
    error = if (trimmed.isEmpty()) nameRequiredText else validateName(trimmed)
    if (error != null) return
    busy = true
    // `busy` is cleared once `onRename` returns, whatever it returned. Only a null result
    // dismisses; a message keeps the form open with that text shown.
    scope.launch {
      val result = onRename(trimmed)
      busy = false
      if (result == null) {
        onDismiss()
      } else {
        error = result
      }
    }
  }
  // Runs after composition when `renaming` turns true, so the field holding `focusRequester`
  // already exists when focus is requested.
  LaunchedEffect(renaming) {
    if (renaming) focusRequester.requestFocus()
  }
  // Dismissal is blocked while a rename is in flight, so the sheet cannot close before the result
  // is handled.
  AABottomSheet(
    title = if (renaming) stringResource(R.string.device_agents_rename_title) else runtime.labels.primary,
    onDismiss = onDismiss,
    dismissEnabled = !busy,
  ) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
      if (renaming) {
        // Every edit clears the shown error, so a stale message never sits next to changed text.
        BasicTextField(
          value = nameValue,
          onValueChange = {
            nameValue = it
            error = null
          },
          modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(bottomSheetColors.selectedContainer)
            .border(1.dp, colors.border, RoundedCornerShape(12.dp))
            .focusRequester(focusRequester)
            .padding(horizontal = 14.dp),
          enabled = !busy,
          singleLine = true,
          textStyle = TextStyle(
            color = colors.ink,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.SansSerif,
          ),
          keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
          keyboardActions = KeyboardActions(onDone = { submitRename() }),
          cursorBrush = SolidColor(colors.ink),
          decorationBox = { innerTextField ->
            Box(contentAlignment = Alignment.CenterStart) {
              innerTextField()
            }
          },
        )
        error?.let { message -> Text(message, color = colors.errorText, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, lineHeight = 17.sp) }
        Row(
          modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
          horizontalArrangement = Arrangement.SpaceBetween,
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // Cancel restores the stored name and goes back to the action list, but leaves the sheet
          // open.
          SheetTextButton(stringResource(R.string.common_cancel), enabled = !busy, primary = false, onClick = {
            nameValue = runtime.name
            renaming = false
            error = null
          })
          // While busy, the button is disabled and shows the saving label.
          SheetTextButton(stringResource(if (busy) R.string.common_saving else R.string.common_save), enabled = !busy, primary = true, onClick = { submitRename() })
        }
      } else {
        // When the runtime is offline, Configure is disabled and its description explains why.
        AABottomSheetItem(
          label = stringResource(R.string.device_agents_configure),
          onClick = onConfigure,
          leadingIcon = Lucide.SlidersHorizontal,
          description = if (online) null else stringResource(R.string.device_agents_offline),
          enabled = online,
        )
        // Only switches the sheet into rename mode; nothing is saved until a submit.
        AABottomSheetItem(label = stringResource(R.string.device_actions_rename), onClick = { renaming = true }, leadingIcon = Lucide.Pencil)
        AABottomSheetItem(label = stringResource(R.string.device_confirm_delete_runtime_config), onClick = onDelete, leadingIcon = Lucide.Trash2, destructive = true)
      }
    }
  }
}
