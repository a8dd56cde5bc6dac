/*
 * Shows a modal bottom sheet for editing a runtime config form, with an optional instance name,
 * and keeps the sheet from closing in ways that would lose edits or break into a save. The sheet
 * function holds every piece of editable state in remembered MutableState objects: saving, name,
 * nameIssue, confirmDiscard, draft and error. It hands these to the column builder, submit and the
 * dismissal helpers, which read and write them directly. Submit checks the name, then asks the
 * draft for a result, and on success runs onSubmit in the composition scope while saving is true.
 * FieldEditor picks an editor for each field kind and turns user edits into RuntimeConfigInput
 * values, which go back through draft.update.
 */
package com.allevex.app.ui.screens.devices

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.SystemFontFamily
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allevex.app.R
import com.allevex.app.feature.devices.RuntimeConfigDraft
import com.allevex.app.feature.devices.RuntimeConfigField
import com.allevex.app.feature.devices.RuntimeConfigFieldKind
import com.allevex.app.feature.devices.RuntimeConfigForm
import com.allevex.app.feature.devices.RuntimeConfigInput
import com.allevex.app.feature.devices.RuntimeConfigResult
import com.allevex.app.feature.devices.RuntimeCustomModelRow
import com.allevex.app.feature.devices.RuntimeEffortRow
import com.allevex.app.feature.devices.RuntimeEnvironmentRow
import com.allevex.app.feature.devices.RuntimeGatewayDraft
import com.allevex.app.ui.designsystem.AABottomSheetColors
import com.allevex.app.ui.designsystem.AABottomSheetDefaults
import com.allevex.app.ui.designsystem.AlleVexColors
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.designsystem.noRippleClickable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Edits an Agent's config through its schema form. The name field shows only with an
 * [initialName]; [onNameChange] returns a name's problem, [onSubmit] null on success or an error.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DeviceRuntimeConfigureSheet(
    title: String,
    form: RuntimeConfigForm,
    initialConfig: Map<String, Any?>?,
    submitLabel: String,
    online: Boolean,
    onDismiss: () -> Unit,
    initialName: String? = null,
    onNameChange: (String) -> String? = NoNameIssue,
    onSubmit: suspend (String, Map<String, Any?>) -> String?,
) {
    val colors = LocalAAColors.current
    // rememberCoroutineScope is tied to the composition, so a launched save or hide animation is
    // cancelled when the sheet leaves it.
    val scope = rememberCoroutineScope()
    // Stays true from the moment submit launches until onSubmit returns. While true, it disables
    // inputs and buttons and blocks closing the sheet.
    val saving = remember { mutableStateOf(false) }
    // Starts as initialName, or an empty string when initialName is null. The text is stored
    // untrimmed, exactly as typed.
    val name = remember { mutableStateOf(initialName.orEmpty()) }
    // Null means the name has no problem. It is recomputed on every name edit and again on submit.
    val nameIssue = remember { mutableStateOf<String?>(null) }
    val confirmDiscard = remember { mutableStateOf(false) }
    // Keyed on form, so a new form instance rebuilds the draft from initialConfig and drops edits.
    // A change to initialConfig alone does not rebuild it.
    val draft = remember(form) { mutableStateOf(form.draft(initialConfig)) }
    val error = remember { mutableStateOf<String?>(null) }
    // Recomputed on each recomposition. The name comparison is untrimmed: with initialName "bot",
    // typing "bot " counts as changed. With initialName null and an empty name, only the draft
    // decides.
    val changed = draft.value.hasChanges || name.value != initialName.orEmpty()
    // rememberUpdatedState lets the confirmValueChange lambda, which the sheet state captures
    // once, read the latest value rather than the first one.
    val canHide by rememberUpdatedState(!changed && !saving.value)
    // Any move to Hidden, such as a swipe down, is refused while there are changes or a save is
    // running. Moves to other values are always allowed, and skipPartiallyExpanded opens the sheet
    // fully.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true, confirmValueChange = { it != SheetValue.Hidden || canHide })
    val sheetColors = AABottomSheetDefaults.colors()
    ModalBottomSheet(
        onDismissRequest = DismissRequestOne(changed, onDismiss, saving, confirmDiscard),
        sheetState = sheetState,
        containerColor = colors.dialogSurface,
    ) {
        Text(title, color = colors.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 20.dp))
        @Suppress("UNCHECKED_CAST")
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = SheetLambda36(
                saving, online, name, scope, sheetState, onDismiss, sheetColors,
                if (initialName != null) stringResource(R.string.runtime_config_instance_name) else "",
                stringResource(R.string.device_agents_name_required), form, nameIssue, changed, confirmDiscard, draft, colors,
                error, stringResource(R.string.runtime_config_review), LocalFocusManager.current,
                stringResource(R.string.runtime_config_offline), onNameChange, submitLabel, onSubmit,
            ) as @Composable ColumnScope.() -> Unit,
        )
    }
    // The discard dialog sits outside the sheet. Confirming clears the flag and calls onDismiss
    // directly, without the hide animation. Dismissing it only clears the flag, so the edits stay.
    if (confirmDiscard.value) {
        DeviceConfirmDialog(
            title = stringResource(R.string.runtime_config_discard_title),
            body = stringResource(R.string.runtime_config_discard_body),
            confirm = stringResource(R.string.runtime_config_discard),
            dismiss = stringResource(R.string.runtime_config_keep_editing),
            onDismiss = { confirmDiscard.value = false },
            onConfirm = {
                confirmDiscard.value = false
                onDismiss()
            },
        )
    }
}

/** The sheet's column: name, one editor per field, the error line, then cancel, reset and submit. */
@OptIn(ExperimentalMaterial3Api::class)
internal fun sheetLambda36(
    saving: MutableState<Boolean>,
    online: Boolean,
    name: MutableState<String>,
    scope: CoroutineScope,
    sheetState: SheetState,
    onDismiss: () -> Unit,
    sheetColors: AABottomSheetColors,
    instanceName: String,
    nameRequired: String,
    form: RuntimeConfigForm,
    nameIssue: MutableState<String?>,
    changed: Boolean,
    confirmDiscard: MutableState<Boolean>,
    draft: MutableState<RuntimeConfigDraft>,
    colors: AlleVexColors,
    error: MutableState<String?>,
    reviewMessage: String,
    focus: FocusManager,
    offlineMessage: String,
    validateName: (String) -> String?,
    submitLabel: String,
    onSubmit: suspend (String, Map<String, Any?>) -> String?,
    columnScope: ColumnScope,
    composer: Composer,
    changedFlags: Int,
) = runContent({
    // Registered inside the sheet content, so it only handles back presses while the sheet is
    // composed.
    BackHandler(onBack = DismissRequestTwo(changed, onDismiss, saving, confirmDiscard))
    // Being offline still allows editing; only the submit button below is disabled.
    if (!online) Text(offlineMessage, color = colors.muted, fontSize = 13.sp)
    // An empty instanceName both hides the name field and tells submit to skip name checks. The
    // sheet passes an empty string when initialName is null.
    if (instanceName.isNotEmpty()) {
        Text(instanceName, color = colors.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        @Suppress("UNCHECKED_CAST")
        BasicTextField(
            value = name.value,
            onValueChange = {
                name.value = it
                nameIssue.value = validateName(it.trim())
            },
            enabled = !saving.value,
            singleLine = true,
            textStyle = TextStyle(color = colors.ink, fontSize = 15.sp),
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(sheetColors.selectedContainer).padding(12.dp),
            decorationBox = SheetLambda3(
                online, !saving.value, stringResource(R.string.runtime_config_instance_name_placeholder), "",
                colors, FontFamily.Default, name,
            ) as @Composable (@Composable () -> Unit) -> Unit,
        )
        // Shown only while validateName or submit has reported a problem.
        nameIssue.value?.let { Text(it, color = colors.errorText, fontSize = 12.sp) }
    }
    // Each field's input and issue are looked up by field.id. An issue is turned into text through
    // runtimeConfigIssueRes before it reaches the editor.
    form.fields.forEach { field ->
        FieldEditor(field, draft.value.inputs[field.id], draft.value.issues[field.id]?.let { stringResource(runtimeConfigIssueRes(it)) }, !saving.value) {
            // Every edit replaces the whole draft through update and clears the sheet-level error
            // line.
            draft.value = draft.value.update(field.id, it)
            error.value = null
        }
    }
    error.value?.let { Text(it, color = colors.errorText, fontSize = 13.sp) }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        SheetTextButton(stringResource(R.string.common_cancel), enabled = !saving.value, primary = false,
            onClick = SheetLambda51(changed, scope, saving, confirmDiscard, sheetState, onDismiss))
        // Replaces the draft with its defaults at once, with no confirm. The name is left as it
        // is.
        SheetTextButton(stringResource(R.string.runtime_config_reset), enabled = !saving.value, primary = false) {
            draft.value = draft.value.resetToDefaults()
        }
        // The weighted empty box pushes the submit button to the far end of the row.
        Box(Modifier.weight(1f))
        // The label switches to the saving text during a save. The button is enabled only when
        // online and not saving, which matches the first guard in submit.
        SheetTextButton(
            if (saving.value) stringResource(R.string.common_saving) else submitLabel, enabled = online && !saving.value, primary = true,
            onClick = SubmitAction(online, focus, instanceName, nameRequired, validateName, reviewMessage, scope, saving, name, nameIssue, draft, error, onSubmit),
        )
    }
}, composer)

/** The name field's decoration: the placeholder while it is empty. */
internal fun sheetLambda3(
    online: Boolean,
    enabled: Boolean,
    placeholder: String,
    description: String,
    colors: AlleVexColors,
    family: SystemFontFamily,
    state: MutableState<String>,
    innerContent: (Composer, Int) -> Unit,
    composer: Composer,
    changed: Int,
) = runContent({
    Box {
        // The placeholder is drawn in the same Box as the inner text field, and only while the
        // name is empty.
        if (state.value.isEmpty()) Text(placeholder, color = colors.muted, fontSize = 15.sp, fontFamily = family)
        @Suppress("UNCHECKED_CAST")
        (innerContent as @Composable () -> Unit)()
    }
}, composer)

/** Close with the hide animation, unless saving or unsaved edits need a discard confirm first. */
@OptIn(ExperimentalMaterial3Api::class)
internal fun sheetLambda51(
    changed: Boolean,
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
    confirmDiscard: MutableState<Boolean>,
    sheetState: SheetState,
    onDismiss: () -> Unit,
) {
    // Closing is ignored while a save is running.
    if (saving.value) return
    if (changed) {
        // Unsaved changes raise the discard dialog instead of closing.
        confirmDiscard.value = true
        return
    }
    // Runs the hide animation first. invokeOnCompletion then calls onDismiss whether the animation
    // finished or its coroutine was cancelled.
    scope.launch(block = HideSheetAction(sheetState)).invokeOnCompletion { onDismiss() }
}

/**
 * Applies the same gating as sheetLambda51 but closes without an animation. While saving it does
 * nothing; with changes it raises the discard dialog; otherwise it calls onDismiss right away.
 */
internal fun requestDismiss(changed: Boolean, onDismiss: () -> Unit, saving: MutableState<Boolean>, confirmDiscard: MutableState<Boolean>) {
    if (saving.value) return
    if (changed) confirmDiscard.value = true else onDismiss()
}

/** Checks the name and the form, then saves; the sheet shows the review message or the returned error. */
internal fun submit(
    online: Boolean,
    focus: FocusManager,
    instanceName: String,
    nameRequired: String,
    validateName: (String) -> String?,
    reviewMessage: String,
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
    name: MutableState<String>,
    nameIssue: MutableState<String?>,
    draft: MutableState<RuntimeConfigDraft>,
    error: MutableState<String?>,
    onSubmit: suspend (String, Map<String, Any?>) -> String?,
) {
    // Returns early for repeated taps while a launched save is still running, and whenever the
    // device is offline.
    if (!online || saving.value) return
    // Clears focus first, which hides the keyboard before any error text appears.
    focus.clearFocus()
    val trimmed = name.value.trim()
    if (instanceName.isNotEmpty()) {
        // An empty trimmed name gets nameRequired without calling validateName. Otherwise the
        // issue is whatever validateName returns for the trimmed name.
        nameIssue.value = if (trimmed.isEmpty()) nameRequired else validateName(trimmed)
        // Returns before form validation, so form issues do not show until the name passes.
        if (nameIssue.value != null) return
    }
    // result() checks the whole draft and gives either the issues or the finished config map.
    when (val result = draft.value.result()) {
        is RuntimeConfigResult.Invalid -> {
            // Attaching the issues to the draft lets each FieldEditor show its own error under its
            // field.
            draft.value = draft.value.withIssues(result.issues)
            error.value = reviewMessage
        }
        is RuntimeConfigResult.Valid -> {
            // saving is set before the launch. A second tap in the same frame therefore stops at
            // the first guard.
            saving.value = true
            error.value = null
            scope.launch {
                // The returned text becomes the error line, so a null (success) clears it. This
                // function does not close the sheet.
                error.value = onSubmit(trimmed, result.config)
                saving.value = false
            }
        }
    }
}

/** One field's editor for its kind, with its issue or description under it. */
@Composable
private fun FieldEditor(field: RuntimeConfigField, input: RuntimeConfigInput?, issue: String?, enabled: Boolean, onChange: (RuntimeConfigInput) -> Unit) {
    val colors = LocalAAColors.current
    val title = runtimeConfigTitle(field)
    val description = runtimeConfigDescription(field)
    // Text, Number and Json kinds share one text editor that stores RuntimeConfigInput.Text. An
    // input of any other type shows as an empty string. Json is multi-line, and masking applies
    // only to a Text kind marked secure.
    when (val kind = field.kind) {
        is RuntimeConfigFieldKind.Text, is RuntimeConfigFieldKind.Number, RuntimeConfigFieldKind.Json -> ConfigTextField(
            title, (input as? RuntimeConfigInput.Text)?.value.orEmpty(), issue ?: description, issue != null, enabled,
            secure = kind is RuntimeConfigFieldKind.Text && kind.secure, singleLine = kind != RuntimeConfigFieldKind.Json,
        ) { onChange(RuntimeConfigInput.Text(it)) }
        RuntimeConfigFieldKind.Toggle -> Row(Modifier.fillMaxWidth()) {
            Column(Modifier.weight(1f)) {
                Text(title, color = colors.ink, fontSize = 14.sp)
                Note(issue ?: description, issue != null)
            }
            // The switch shows on only for a Toggle input holding true; a null or differently
            // typed input shows off.
            Switch(checked = (input as? RuntimeConfigInput.Toggle)?.value == true, enabled = enabled, onCheckedChange = { onChange(RuntimeConfigInput.Toggle(it)) })
        }
        is RuntimeConfigFieldKind.Choice -> Column {
            Text(title, color = colors.ink, fontSize = 14.sp)
            // When the input is missing or not a Choice, chosen is null and no option is shown as
            // selected.
            val chosen = (input as? RuntimeConfigInput.Choice)?.value
            kind.options.forEach { option ->
                val label = if (option.disabled) "${option.label} · ${stringResource(R.string.runtime_config_option_unavailable)}" else option.label
                Text(
                    label, color = if (option.value == chosen) colors.ink else colors.muted, fontSize = 14.sp,
                    fontWeight = if (option.value == chosen) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier.noRippleClickable(enabled = enabled && !option.disabled) { onChange(RuntimeConfigInput.Choice(option.value)) }.padding(vertical = 6.dp),
                )
            }
            Note(issue ?: description, issue != null)
        }
        is RuntimeConfigFieldKind.ModelGateway -> Column {
            Text(title, color = colors.ink, fontSize = 14.sp)
            // A missing gateway input falls back to an empty RuntimeGatewayDraft. Each edit copies
            // the whole gateway and changes only one part.
            val gateway = (input as? RuntimeConfigInput.Gateway)?.value ?: RuntimeGatewayDraft()
            // runtimeConfigText returns a title and description pair, using the given string
            // resource as a fallback.
            val (urlTitle, urlDescription) = runtimeConfigText(kind.baseUrl, R.string.runtime_config_gateway_url)
            val (keyTitle, keyDescription) = runtimeConfigText(kind.apiKey, R.string.runtime_config_gateway_key)
            // The URL and key fields never show the error state. A field-level issue appears in
            // the Note below them.
            ConfigTextField(urlTitle, gateway.baseUrl, urlDescription, false, enabled) { onChange(RuntimeConfigInput.Gateway(gateway.copy(baseUrl = it))) }
            ConfigTextField(keyTitle, gateway.apiKey, keyDescription, false, enabled, secure = true) { onChange(RuntimeConfigInput.Gateway(gateway.copy(apiKey = it))) }
            Note(issue ?: description, issue != null)
        }
        RuntimeConfigFieldKind.KeyValue -> Column {
            Text(title, color = colors.ink, fontSize = 14.sp)
            val rows = (input as? RuntimeConfigInput.Environment)?.rows.orEmpty()
            if (rows.isEmpty()) EmptyText(stringResource(R.string.runtime_config_no_variables))
            rows.forEach { row ->
                fun set(new: RuntimeEnvironmentRow?) = onChange(RuntimeConfigInput.Environment(rows.mapNotNull { if (it.id == row.id) new else it }))
                ConfigTextField(stringResource(R.string.runtime_config_variable_name), row.key, null, false, enabled) { set(row.copy(key = it)) }
                // The value editor is hidden while the row only removes an inherited variable.
                if (!row.removesInherited) ConfigTextField(stringResource(R.string.runtime_config_variable_value), row.value, null, false, enabled) { set(row.copy(value = it)) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The primary style marks the remove-inherited toggle as on.
                    SheetTextButton(stringResource(R.string.runtime_config_remove_inherited), enabled, row.removesInherited) { set(row.copy(removesInherited = !row.removesInherited)) }
                    SheetTextButton(stringResource(R.string.runtime_config_remove_variable), enabled, false) { set(null) }
                }
            }
            // Appends a blank row; its id comes from RuntimeEnvironmentRow's defaults.
            SheetTextButton(stringResource(R.string.runtime_config_add_variable), enabled, false) { onChange(RuntimeConfigInput.Environment(rows + RuntimeEnvironmentRow())) }
            Note(issue ?: description, issue != null)
        }
        RuntimeConfigFieldKind.CustomModels -> Column {
            Text(title, color = colors.ink, fontSize = 14.sp)
            val rows = (input as? RuntimeConfigInput.Models)?.rows.orEmpty()
            if (rows.isEmpty()) EmptyText(stringResource(R.string.runtime_config_no_models))
            rows.forEach { row ->
                fun set(new: RuntimeCustomModelRow?) = onChange(RuntimeConfigInput.Models(rows.mapNotNull { if (it.id == row.id) new else it }))
                ConfigTextField(stringResource(R.string.runtime_config_model_id), row.modelId, null, false, enabled) { set(row.copy(modelId = it)) }
                ConfigTextField(stringResource(R.string.runtime_config_model_name), row.displayName, null, false, enabled) { set(row.copy(displayName = it)) }
                Text(stringResource(R.string.runtime_config_efforts), color = colors.muted, fontSize = 13.sp)
                row.efforts.forEach { effort ->
                    fun setEffort(new: RuntimeEffortRow?) = set(row.copy(efforts = row.efforts.mapNotNull { if (it.id == effort.id) new else it }))
                    ConfigTextField(stringResource(R.string.runtime_config_effort_id), effort.effortId, null, false, enabled) { setEffort(effort.copy(effortId = it)) }
                    ConfigTextField(stringResource(R.string.runtime_config_effort_name), effort.displayName, null, false, enabled) { setEffort(effort.copy(displayName = it)) }
                    SheetTextButton(stringResource(R.string.runtime_config_remove_effort), enabled, false) { setEffort(null) }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    SheetTextButton(stringResource(R.string.runtime_config_add_effort), enabled, false) { set(row.copy(efforts = row.efforts + RuntimeEffortRow())) }
                    SheetTextButton(stringResource(R.string.runtime_config_remove_model), enabled, false) { set(null) }
                }
            }
            SheetTextButton(stringResource(R.string.runtime_config_add_model), enabled, false) { onChange(RuntimeConfigInput.Models(rows + RuntimeCustomModelRow())) }
            Note(issue ?: description, issue != null)
        }
    }
}

@Composable
private fun Note(text: String?, isError: Boolean) {
    // A null text draws nothing, so a field with neither a description nor an issue leaves no gap.
    if (text != null) Text(text, color = if (isError) LocalAAColors.current.errorText else LocalAAColors.current.muted, fontSize = 12.sp)
}

@Composable
private fun ConfigTextField(
    label: String,
    value: String,
    note: String?,
    isError: Boolean,
    enabled: Boolean,
    secure: Boolean = false,
    singleLine: Boolean = true,
    onChange: (String) -> Unit,
) {
    // The show/hide state is kept per field. It starts hidden and resets when the field leaves the
    // composition.
    var shown by remember { mutableStateOf(false) }
    Column {
        OutlinedTextField(
            value = value, onValueChange = onChange, label = { Text(label) }, enabled = enabled, isError = isError, singleLine = singleLine,
            visualTransformation = if (secure && !shown) PasswordVisualTransformation() else VisualTransformation.None,
            modifier = Modifier.fillMaxWidth(),
        )
        if (secure) {
            Text(
                stringResource(if (shown) R.string.runtime_config_hide_key else R.string.runtime_config_show_key),
                color = LocalAAColors.current.muted, fontSize = 12.sp, modifier = Modifier.noRippleClickable { shown = !shown },
            )
        }
        // The note keeps the error colour whenever the field itself is in the error state.
        Note(note, isError)
    }
}
