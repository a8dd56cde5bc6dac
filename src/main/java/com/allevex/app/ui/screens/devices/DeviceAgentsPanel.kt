/*
 * Connects device agent runtimes to Compose. One function keeps a controller per connector and
 * operations pair, loads it when shown, and polls quietly at growing intervals while a configured
 * runtime is in a transitional status. The panel reads the controller's state flow, launches
 * controller calls in a coroutine scope and reports results through onMessage, whose flag is true
 * for errors. Local state keyed to the controller tracks the runtime whose actions are open, the
 * open configuration, the runtime awaiting delete confirmation and per-type name drafts kept after
 * failed adds. Submit callbacks return null on success or a failure text otherwise.
 */
package com.allevex.app.ui.screens.devices

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.allevex.app.R
import com.allevex.app.feature.devices.DeviceAgentBusyException
import com.allevex.app.feature.devices.DeviceAgentOperations
import com.allevex.app.feature.devices.DeviceAgentsController
import com.allevex.app.feature.devices.DeviceAgentsState
import com.allevex.app.feature.devices.DeviceRuntime
import com.allevex.app.feature.devices.DeviceRuntimeAddPlan
import com.allevex.app.feature.devices.DeviceRuntimeAddRequest
import com.allevex.app.feature.devices.DeviceRuntimeMissingException
import com.allevex.app.feature.devices.DeviceRuntimeStatus
import com.allevex.app.feature.devices.DeviceRuntimeType
import com.allevex.app.feature.devices.DeviceRuntimeTypeUnavailableException
import com.allevex.app.feature.devices.RuntimeConfigForm
import com.allevex.app.feature.devices.configRequiredFields
import com.allevex.app.feature.devices.runtimeNameKey
import com.allevex.app.ui.designsystem.runtimeErrorText
import com.allevex.app.ui.designsystem.runtimeOperationErrorMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Refreshes on open and polls with backoff while any configured runtime is settling. */
@Composable
fun rememberDeviceAgentsController(
    connectorId: String,
    online: Boolean,
    operations: DeviceAgentOperations,
    discoverOnOpen: Boolean = false,
): DeviceAgentsController {
    // A new controller, with fresh state, is created only when the connector id or the operations
    // object changes, so toggling online keeps the loaded inventory.
    val controller = remember(connectorId, operations) {
        DeviceAgentsController(connectorId, operations)
    }
    // Collecting the state makes this function recompose on every state change, which recomputes
    // settling and can restart or cancel the polling effect below.
    val state by controller.state.collectAsState()
    LaunchedEffect(controller, online) {
        // Going offline after a successful load keeps the existing data instead of refreshing. A
        // first load still runs offline, with discovery disabled.
        if (controller.state.value.loaded && !online) return@LaunchedEffect
        // Discovery is requested only when the caller asked for it and the device is online. The
        // listed delays are handed to refresh as its retry waits.
        controller.refresh(
            discover = discoverOnOpen && online,
            retryDelays = listOf(500L, 1_000L, 2_000L),
        )
    }
    // Offline devices never count as settling, so polling stops when the connection drops even if
    // a runtime still reports a transitional status.
    val settling = online && state.configuredRuntimes.any { it.status in settlingStatuses }
    LaunchedEffect(controller, settling) {
        if (!settling) return@LaunchedEffect
        // The wait between quiet refreshes grows by half each time and is capped: 2000, 3000,
        // 4500, 6750, then 10000 ms for every later round (6750 × 3 / 2 = 10125, capped to 10000).
        var delayMillis = 2_000L
        delay(delayMillis)
        // settling is a captured value and stays true inside this coroutine. The loop ends when a
        // recomposition with settling false changes the effect key and cancels the coroutine
        // during delay, or when the composable leaves.
        while (settling) {
            controller.refresh(quiet = true)
            delayMillis = (delayMillis * 3 / 2).coerceAtMost(10_000L)
            delay(delayMillis)
        }
    }
    return controller
}

/** Agents panel for a device: lists runtimes and drives add, configure, rename and delete flows. */
@Composable
fun DeviceAgentsPanel(
    controller: DeviceAgentsController,
    online: Boolean,
    onMessage: (String, Boolean) -> Unit,
    scope: CoroutineScope = rememberCoroutineScope(),
) {
    val context = LocalContext.current
    val state by controller.state.collectAsState()
    val conflictText = stringResource(R.string.device_agents_name_taken)
    // Every piece of local state is keyed on the controller, so switching to another connector's
    // controller drops open sheets, dialogs and drafts.
    var actionsForId by remember(controller) { mutableStateOf<String?>(null) }
    var configuring by remember(controller) { mutableStateOf<AgentConfiguration?>(null) }
    // The delete-related states are kept as MutableState objects and not only as delegates,
    // because deleteDeviceRuntime receives them and writes the outcome from its coroutine.
    val confirmDeleteState = remember(controller) { mutableStateOf<DeviceRuntime?>(null) }
    var confirmDelete by confirmDeleteState
    val deletingState = remember(controller) { mutableStateOf(false) }
    var deleting by deletingState
    val deleteErrorState = remember(controller) { mutableStateOf<String?>(null) }
    var deleteError by deleteErrorState
    // Maps a runtime type's type key to the name from a failed quick add, so the next plan for
    // that type starts from the same name.
    var quickDrafts by remember(controller) { mutableStateOf<Map<String, String>>(emptyMap()) }

    // Binds the current context to the two-argument failureText overload so that callbacks below
    // need only the error and a fallback string resource.
    fun failureText(error: Throwable, fallbackRes: Int): String = failureText(context, error, fallbackRes)
    fun addedMessage(runtime: DeviceRuntime) = onMessage(
        context.getString(R.string.device_agents_added, runtime.labels.primary),
        false,
    )
    fun quickAdd(type: DeviceRuntimeType) {
        // The plan is taken from the inventory at the time of the call. A saved draft name for
        // this type is passed in, so the plan can reuse it.
        val plan = state.inventory.addPlan(type, quickDrafts[type.type])
        scope.launch {
            controller.add(
                type,
                DeviceRuntimeAddRequest(plan.name, runtimeId = plan.runtimeId),
            ).onSuccess {
                // A success discards the draft so the next add for this type gets a freshly
                // planned name.
                quickDrafts = quickDrafts - type.type
                addedMessage(it)
            }.onFailure { error ->
                quickDrafts = quickDrafts + (type.type to plan.name)
                onMessage(failureText(error, R.string.device_agents_add_failed), true)
            }
        }
    }
    // Opens the add sheet with a form built from the type's schema, UI schema and defaults,
    // requiring the fields the plan lists. No sheet opens when no form can be built from that
    // schema.
    fun openConfiguration(type: DeviceRuntimeType) {
        val plan = state.inventory.addPlan(type, quickDrafts[type.type])
        val form = RuntimeConfigForm.from(
            type.schema,
            type.uiSchema,
            type.defaults,
            requiredFields = plan.requiredFields,
        )
        if (form == null) {
            onMessage(
                context.getString(R.string.device_agents_schema_unavailable),
                true,
            )
        } else {
            // The plan's runtime id is copied into its own field so a failed submit can replace it
            // without changing the plan.
            configuring = AgentConfiguration.New(
                type = type,
                plan = plan,
                form = form,
                runtimeId = plan.runtimeId,
            )
        }
    }
    // Opens the configure sheet for an existing runtime. For runtimes of type "dsh" on an online
    // device it first runs a discovering refresh so the form uses the latest schema.
    fun openRuntimeConfiguration(runtime: DeviceRuntime) {
        // Closes the actions sheet before the suspending work, so the two sheets are not shown
        // together.
        actionsForId = null
        scope.launch {
            var refreshed = runtime
            // A failed discovery is reported but does not stop the flow: the form is then built
            // from whatever the state holds.
            if (runtime.type == "dsh" && online) {
                controller.refresh(discover = true).onFailure { error ->
                    onMessage(
                        failureText(error, R.string.device_agents_discover_failed),
                        true,
                    )
                }
                // Re-reads the runtime by id from the refreshed state. It falls back to the passed
                // instance if the runtime no longer appears.
                refreshed = controller.state.value.inventory.runtimes.firstOrNull { it.id == runtime.id }
                    ?: runtime
            }
            val form = RuntimeConfigForm.from(
                refreshed.schema,
                refreshed.uiSchema,
                refreshed.defaults,
                requiredFields = refreshed.configRequiredFields(),
            )
            if (form == null) {
                onMessage(
                    context.getString(R.string.device_agents_schema_unavailable),
                    true,
                )
            } else {
                configuring = AgentConfiguration.Existing(refreshed, form)
            }
        }
    }

    DeviceAgentsSection(
        state = state,
        online = online,
        onRetry = {
            scope.launch {
                controller.refresh().onFailure { error ->
                    onMessage(
                        runtimeOperationErrorMessage(
                            context,
                            error,
                            R.string.device_runtime_load_failed,
                        ),
                        true,
                    )
                }
            }
        },
        onDiscover = {
            scope.launch {
                discoverDeviceAgents(controller, onMessage, context)
            }
        },
        onQuickAdd = ::quickAdd,
        onConfigureType = ::openConfiguration,
        onConfigure = ::openRuntimeConfiguration,
        onMore = { actionsForId = it.id },
        onSetActive = { runtime, active ->
            scope.launch {
                controller.setActive(runtime, active).onFailure { error ->
                    // Prefer a newly reported runtime error over the generic action failure.
                    val runtimeFailure = controller.state.value.inventory.runtimes.firstOrNull {
                        // A runtime error counts only when it is present and differs from the
                        // error the runtime had before the call, so an old error is not shown
                        // again as this failure's cause.
                        it.id == runtime.id && it.error != null && it.error != runtime.error
                    }?.let {
                        runtimeErrorText(context, it.errorCode, it.errorMessage)
                    }
                    onMessage(
                        runtimeFailure ?: failureText(
                            error,
                            R.string.device_runtime_update_failed,
                        ),
                        true,
                    )
                }
            }
        },
    )

    // configuring holds at most one configuration, so at most one configure sheet, for an existing
    // runtime or for a new one, is shown at a time. Dismissing it or a successful submit sets it
    // back to null.
    configuring?.let { config ->
        when (config) {
            is AgentConfiguration.Existing -> DeviceRuntimeConfigureSheet(
                title = stringResource(
                    R.string.runtime_config_title,
                    config.runtime.labels.primary,
                ),
                form = config.form,
                initialConfig = config.runtime.config,
                submitLabel = stringResource(R.string.common_save),
                online = online,
                onDismiss = { configuring = null },
                onSubmit = { _, runtimeConfig ->
                    controller.saveConfig(config.runtime, runtimeConfig)
                        .fold(
                            onSuccess = {
                                configuring = null
                                onMessage(
                                    context.getString(
                                        R.string.device_agents_saved,
                                        it.labels.primary,
                                    ),
                                    false,
                                )
                                null
                            },
                            onFailure = {
                                failureText(it, R.string.device_agents_save_failed)
                            },
                        )
                },
            )
            is AgentConfiguration.New -> DeviceRuntimeConfigureSheet(
                title = stringResource(R.string.runtime_config_title, config.type.displayName),
                form = config.form,
                initialConfig = config.plan.config,
                submitLabel = stringResource(R.string.runtime_config_configure_and_start),
                online = online,
                onDismiss = { configuring = null },
                initialName = config.plan.name,
                onNameChange = { name ->
                    if (config.plan.nameTaken(name)) conflictText else null
                },
                onSubmit = { name, runtimeConfig ->
                    controller.add(
                        config.type,
                        DeviceRuntimeAddRequest(name, runtimeConfig, config.runtimeId),
                    ).fold(
                        onSuccess = {
                            configuring = null
                            quickDrafts = quickDrafts - config.type.type
                            addedMessage(it)
                            null
                        },
                        onFailure = { error ->
                            // If a runtime with this name already appeared, retry against its id.
                            val exposed = controller.state.value.inventory.runtimes.firstOrNull {
                                // Names are compared through runtimeNameKey, so any two names that
                                // give the same key count as a match. Only runtimes of the type
                                // being added are considered.
                                it.type == config.type.type && name != null &&
                                    runtimeNameKey(it.name) == runtimeNameKey(name)
                            }
                            if (exposed != null) {
                                // Copying the configuration with the found id keeps the sheet open
                                // and sends that id with the next submit.
                                configuring = config.copy(runtimeId = exposed.id)
                            }
                            failureText(error, R.string.device_agents_add_failed)
                        },
                    )
                },
            )
        }
    }

    // The actions sheet appears only while the selected id matches a runtime in the current
    // inventory. If that runtime disappears after a refresh, the sheet closes on its own.
    state.inventory.runtimes.firstOrNull { it.id == actionsForId }?.let { runtime ->
        DeviceRuntimeActionsSheet(
            runtime = runtime,
            online = online,
            validateName = { newName ->
                if (state.inventory.runtimes.any {
                        // The runtime being renamed is excluded, so keeping its own name, or
                        // changing only in a way that gives the same key, is not reported as a
                        // conflict.
                        it.id != runtime.id &&
                            runtimeNameKey(it.name) == runtimeNameKey(newName)
                    }
                ) {
                    conflictText
                } else {
                    null
                }
            },
            onRename = { newName ->
                controller.rename(runtime, newName).fold(
                    onSuccess = { null },
                    onFailure = { error ->
                        failureText(
                            error,
                            R.string.device_agents_rename_failed,
                        )
                    },
                )
            },
            onConfigure = { openRuntimeConfiguration(runtime) },
            onDelete = {
                actionsForId = null
                deleteError = null
                confirmDelete = runtime
            },
            onDismiss = { actionsForId = null },
        )
    }

    // The delete dialog stays open while confirmDelete is set. Dismissing is ignored while a
    // delete is running, and onConfirm returns early if one is already running, which prevents a
    // second delete request.
    confirmDelete?.let { runtime ->
        DeviceConfirmDialog(
            action = DeviceConfirmAction.DeleteRuntimeConfig(runtime),
            working = deleting,
            error = deleteError,
            onDismiss = {
                if (!deleting) {
                    confirmDelete = null
                    deleteError = null
                }
            },
            onConfirm = {
                if (deleting) return@DeviceConfirmDialog
                deleting = true
                deleteError = null
                scope.launch {
                    // On failure the dialog stays open with the error so the user can retry or
                    // dismiss.
                    // Resets deleting after either outcome, so the dialog never stays locked in the
                    // working state.
                    deleteDeviceRuntime(controller, runtime, confirmDeleteState, deleteErrorState, context, deletingState)
                }
            },
        )
    }
}

/**
 * Transitional statuses. While any configured runtime on an online device has one of these
 * statuses, the controller refreshes in the background.
 */
private val settlingStatuses = setOf(
    DeviceRuntimeStatus.Starting,
    DeviceRuntimeStatus.Stopping,
    DeviceRuntimeStatus.Validating,
    DeviceRuntimeStatus.Discovering,
)
