/*
 * Shows and applies a session's runtime settings: model, reasoning effort and permission mode.
 * openRuntimeSettings opens the sheet and refreshes both catalogs into SessionDetailState, keeping
 * the previous catalog when a load fails. RuntimeSettingsSheet lists the catalogs from that state
 * and reads the session's current configuration on its own. Each tap sends a change for one key
 * and replaces the shown configuration with the reply. The sheet reaches the catalogs only through
 * state, so it reflects whatever the last load stored.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.allevex.app.R
import com.allevex.app.feature.sessiondetail.RuntimeSelectionOption
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.SessionDetailState
import com.allevex.app.feature.sessiondetail.loadRuntimeCatalogs
import com.allevex.app.feature.sessiondetail.rowLabel
import com.allevex.app.feature.sessiondetail.runtimeConfiguration
import com.allevex.app.feature.sessiondetail.sectionByModelGroup
import com.allevex.app.feature.sessions.NewSessionDraft
import com.allevex.app.feature.sessions.NewSessionModelCatalog
import com.allevex.app.feature.sessions.NewSessionPermissionCatalog
import com.allevex.app.feature.sessions.NewSessionSelections
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.designsystem.runtimePermissionLocalizer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Shows the settings sheet and loads the session's live catalogs (a prepared session picks them when it is created). */
@Suppress("UNUSED_PARAMETER")
internal fun openRuntimeSettings(
    showRuntimeSettings: MutableState<Boolean>, sessionState: MutableState<SessionDetailState>, preparedSession: NewSessionDraft?, scope: CoroutineScope,
    sessionId: String, preparedModelLoading: MutableState<Boolean>, preparedModelError: MutableState<String?>,
    onLoadPreparedModelCatalog: (suspend (String, String) -> Result<NewSessionModelCatalog>)?, preparedModelOptions: MutableState<List<RuntimeSelectionOption>>,
    preparedSelections: MutableState<NewSessionSelections?>, context: Context, controller: SessionDetailController, preparedPermissionLoading: MutableState<Boolean>,
    preparedPermissionError: MutableState<String?>, onLoadPreparedPermissionCatalog: (suspend (String, String) -> Result<NewSessionPermissionCatalog>)?,
    preparedPermissionCatalog: MutableState<NewSessionPermissionCatalog?>,
) {
    // The sheet is shown even for a prepared session, which returns here without loading anything.
    showRuntimeSettings.value = true
    if (preparedSession != null) return
    // Both loading flags go up before the request, so the sheet can show loading text at once.
    sessionState.value = sessionState.value.copy(catalogs = sessionState.value.catalogs.copy(modelLoading = true, permissionLoading = true))
    scope.launch {
        val (model, permission) = controller.loadRuntimeCatalogs(sessionId)
        // State is read again after the load returns, so changes made while it ran are kept.
        val catalogs = sessionState.value.catalogs
        // Each catalog is merged on its own. Success replaces it and clears its error. Failure
        // keeps the old catalog, marks it stale only if one existed, and records the user message.
        // Example: an earlier model catalog plus a failed reload gives the old models, modelStale
        // true and a modelError.
        sessionState.value = sessionState.value.copy(catalogs = catalogs.copy(
            model = model.getOrNull() ?: catalogs.model, modelLoading = false, modelStale = model.isFailure && catalogs.model != null, modelError = model.exceptionOrNull()?.let(controller::userMessage),
            permission = permission.getOrNull() ?: catalogs.permission, permissionLoading = false, permissionStale = permission.isFailure && catalogs.permission != null,
            permissionError = permission.exceptionOrNull()?.let(controller::userMessage),
        ))
    }
}

/** Model, reasoning effort and permission mode from the live catalogs; a tap sends the change, the chosen row is ticked. */
@Composable
internal fun RuntimeSettingsSheet(sessionId: String, state: SessionDetailState, controller: SessionDetailController, snackbarHostState: SnackbarHostState, onRetry: () -> Unit, onDismiss: () -> Unit) {
    val colors = LocalAAColors.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The session's current choices by key ("model", "effort", "permissionMode"). It is empty
    // until the first read succeeds and stays empty if that read fails, so then no row is ticked.
    val values = remember { mutableStateOf(emptyMap<String, Any?>()) }
    // Read once per session id.
    LaunchedEffect(sessionId) { controller.runtimeConfiguration(sessionId).onSuccess { values.value = it } }
    val localizer = runtimePermissionLocalizer()
    val catalogs = state.catalogs
    @Composable
    fun row(key: String, selectionId: String, label: String, description: String? = null) {
        // A row is ticked when the configuration's value for its key equals the row's selection
        // id.
        val chosen = values.value[key] == selectionId
        Text((if (chosen) "✓ " else "") + label, color = colors.ink, modifier = Modifier.fillMaxWidth().clickable {
            scope.launch {
                // Sends only this key. On success the whole reply replaces values, so the ticks
                // follow what comes back. On failure the snackbar shows the controller's message
                // and the ticks stay as they were.
                controller.runtimeConfiguration(sessionId, mapOf(key to selectionId)).onSuccess { values.value = it }
                    .onFailure { snackbarHostState.showSnackbar(controller.userMessage(it)) }
            }
        }.padding(vertical = 8.dp))
        description?.let { Text(it, color = colors.muted) }
    }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Text(stringResource(R.string.session_runtime_settings_title), color = colors.ink)
        Text(stringResource(R.string.session_runtime_select_model), color = colors.muted)
        val models = catalogs.model?.models.orEmpty()
        // The first matching branch wins: while loading with no models, the loading text hides any
        // error, and once models exist a reload shows no loading text.
        when {
            catalogs.modelLoading && models.isEmpty() -> Text(stringResource(R.string.session_runtime_model_loading), color = colors.muted)
            catalogs.modelError != null -> {
                Text(stringResource(R.string.session_runtime_model_catalog_failed), color = colors.errorText)
                TextButton(onRetry, content = `ComposableSingletons$SessionRuntimeControlsKt`.`lambda$872780386`)
            }
        }
        // Models are grouped into sections by their group, a section may have no header, and
        // rowLabel builds each row's text from the section and the model's group.
        models.map { RuntimeSelectionOption(it.option.selectionId, it.option.label, it.option.description, it.option.default, modelId = it.id, group = it.group) }
            .sectionByModelGroup { it.group }.forEach { section ->
                section.header?.let { Text(it, color = colors.muted) }
                section.items.forEach { row("model", it.selectionId, section.rowLabel(it.label, it.group), it.description) }
            }
        // Effort rows follow the configured model, or the catalog's default when no model matches.
        // With neither, or with a model that has no reasoning items, the effort section is left
        // out.
        val model = models.firstOrNull { it.option.selectionId == values.value["model"] } ?: models.firstOrNull { it.option.default }
        if (model != null && model.reasoningItems.isNotEmpty()) {
            Text(stringResource(R.string.session_runtime_effort_for, model.option.label), color = colors.muted)
            model.reasoningItems.forEach { row("effort", it.selectionId, it.label) }
        }
        Text(stringResource(R.string.session_runtime_permission_mode), color = colors.muted)
        // The loading text shows only while no permission catalog is held; a held catalog keeps
        // listing during a reload.
        if (catalogs.permissionLoading && catalogs.permission == null) Text(stringResource(R.string.session_runtime_permission_loading), color = colors.muted)
        catalogs.permissionError?.let { Text(stringResource(R.string.session_runtime_permission_catalog_failed), color = colors.errorText) }
        catalogs.permission?.options?.forEach {
            val localized = localizer.localize(state.session?.runtime, it.selectionId, it.label, it.description)
            row("permissionMode", it.selectionId, localized.label, localized.description)
        }
        // Shown when either catalog kept old data after a failed reload.
        if (catalogs.modelStale || catalogs.permissionStale) Text(stringResource(R.string.session_runtime_catalog_stale), color = colors.muted)
        Text(stringResource(R.string.session_runtime_next_turn), color = colors.muted)
        TextButton(onDismiss) { Text(stringResource(R.string.common_close)) }
    }
}
