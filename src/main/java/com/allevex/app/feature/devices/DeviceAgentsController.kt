/*
 * Keeps one connector's device-runtime inventory in an observable state flow and syncs it with the
 * backend through DeviceAgentOperations. refresh loads runtime types and runtimes, optionally
 * retrying transient failures. add, saveConfig, rename, setActive and delete each run one mutation
 * through perform, which marks a runtime busy, lets the mutation update the local list, then
 * reloads the whole inventory. A shared generation counter lets a load that finishes after a newer
 * refresh or action skip writing stale data.
 */
package com.allevex.app.feature.devices

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class DeviceAgentsController(
    val connectorId: String,
    private val operations: DeviceAgentOperations,
) {
    private val mutableState = MutableStateFlow(DeviceAgentsState(DeviceAgentInventory(connectorId)))
    val state: StateFlow<DeviceAgentsState> = mutableState.asStateFlow()

    // Bumped by every refresh and action so that superseded results are not applied.
    private var generation = 0L

    suspend fun refresh(
        discover: Boolean = false,
        quiet: Boolean = false,
        retryDelays: List<Long> = emptyList(),
    ): Result<Unit> {
        // Fails fast while the state reports busy, leaving the loading flags and generation
        // untouched.
        if (mutableState.value.busy) {
            return Result.failure(DeviceAgentBusyException())
        }
        // A quiet refresh defers to a load already in progress and reports success without
        // fetching.
        if (quiet && (mutableState.value.loading || mutableState.value.discovering)) {
            return Result.success(Unit)
        }
        val current = generation + 1
        generation = current
        if (!quiet) {
            // Only non-quiet refreshes show progress; with discover=true and loaded=true this
            // gives loading=false and discovering=true.
            mutableState.update {
                it.copy(
                    loading = !discover || !it.loaded,
                    discovering = discover,
                    failed = false,
                    error = null,
                )
            }
        }
        val result = try {
            var result = loadInventory(discover = discover, keepTypes = quiet)
            // Retry only transient failures while nothing has been loaded yet.
            for (delay in retryDelays) {
                // Stops retrying once a load succeeded, data exists, the error is not transient,
                // or a newer call took over; exceptionOrNull is non-null because isSuccess is
                // checked first.
                if (result.isSuccess || mutableState.value.loaded || !isTransientAgentFailure(result.exceptionOrNull()!!) || current != generation) break
                kotlinx.coroutines.delay(delay)
                // Checked again because a newer refresh or action may start during the delay.
                if (current != generation) break
                result = loadInventory(discover = discover, keepTypes = false)
            }
            result
        } catch (error: CancellationException) {
            // Clears the progress flags only if this refresh is still the latest, then rethrows so
            // cancellation propagates.
            settleCancelledRefresh(current)
            throw error
        }
        // A superseded refresh still returns its own outcome but writes nothing to state.
        if (current != generation) return result.map {}
        result.fold(
            onSuccess = { inventory ->
                mutableState.update {
                    it.copy(
                        inventory = inventory,
                        loaded = true,
                        loading = false,
                        discovering = false,
                    )
                }
            },
            onFailure = { error ->
                if (!quiet) {
                    // After an earlier success, a failure keeps the old inventory and shows no
                    // error; only a first-load failure sets failed and error.
                    mutableState.update {
                        it.copy(
                            loading = false,
                            discovering = false,
                            failed = !it.loaded,
                            error = if (!it.loaded) error.message else null,
                        )
                    }
                }
            },
        )
        return result.map {}
    }

    suspend fun add(
        type: DeviceRuntimeType,
        request: DeviceRuntimeAddRequest,
    ): Result<DeviceRuntime> = perform(type.type) {
        // replace is handed to the operation as a callback rather than applied to the returned
        // runtime here.
        operations.addDeviceRuntime(connectorId, type, request, ::replace)
    }

    suspend fun saveConfig(
        runtime: DeviceRuntime,
        config: Map<String, Any?>,
    ): Result<DeviceRuntime> = perform(runtime.id) {
        // The saved runtime is merged into the local list at once, before perform reloads.
        operations.saveDeviceRuntimeConfig(connectorId, runtime.id, config).getOrThrow().also(::replace)
    }

    suspend fun rename(
        runtime: DeviceRuntime,
        name: String,
    ): Result<DeviceRuntime> = perform(runtime.id) {
        operations.renameDeviceRuntime(connectorId, runtime.id, name.trim()).getOrThrow().also(::replace)
    }

    suspend fun setActive(
        runtime: DeviceRuntime,
        active: Boolean,
    ): Result<DeviceRuntime> = perform(runtime.id) {
        operations.setDeviceRuntimeActive(connectorId, runtime.id, active).getOrThrow().also(::replace)
    }

    suspend fun delete(runtime: DeviceRuntime): Result<DeviceRuntime> = perform(runtime.id) {
        // Deletion edits the list through afterRuntimeDeletion instead of replace.
        operations.deleteDeviceRuntimeConfig(connectorId, runtime.id).getOrThrow().also { deleted ->
            mutableState.update {
                it.copy(
                    inventory = it.inventory.copy(
                        runtimes = afterRuntimeDeletion(it.inventory.runtimes, runtime.id, deleted),
                    ),
                )
            }
        }
    }

    private suspend fun perform(
        id: String,
        action: suspend () -> DeviceRuntime,
    ): Result<DeviceRuntime> {
        if (mutableState.value.busy) {
            return Result.failure(DeviceAgentBusyException())
        }
        // Bumping generation makes any refresh still running discard its result instead of
        // overwriting this action.
        generation += 1
        mutableState.update { it.copy(loading = false, discovering = false, busyRuntimeId = id) }
        try {
            // Non-cancellation failures become a failed Result, so the reload below runs either
            // way.
            val result = try {
                Result.success(action())
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                Result.failure(error)
            }
            // A second bump tags this reload; its inventory applies only if nothing newer started
            // meanwhile, otherwise the current inventory stays.
            val current = generation + 1
            generation = current
            val reload = loadInventory(discover = false)
            mutableState.update {
                it.copy(
                    inventory = reload.getOrNull()
                        ?.takeIf { current == generation } ?: it.inventory,
                    loaded = it.loaded || reload.isSuccess,
                )
            }
            return result
        } finally {
            mutableState.update { it.copy(busyRuntimeId = null) }
        }
    }

    private fun settleCancelledRefresh(current: Long) {
        if (current == generation) {
            mutableState.update { it.copy(loading = false, discovering = false) }
        }
    }

    internal fun replace(runtime: DeviceRuntime) {
        mutableState.update {
            it.copy(inventory = it.inventory.copy(runtimes = withRuntime(it.inventory.runtimes, runtime)))
        }
    }

    private suspend fun loadInventory(
        discover: Boolean,
        keepTypes: Boolean = false,
    ): Result<DeviceAgentInventory> = try {
        // Cached types are reused only when requested and something has loaded; runtimes are
        // always fetched fresh.
        val types = if (keepTypes && state.value.loaded) {
            state.value.inventory.types
        } else {
            operations.listDeviceRuntimeTypes(connectorId, discover).getOrThrow()
        }
        Result.success(
            DeviceAgentInventory(
                connectorId,
                types,
                operations.listDeviceRuntimes(connectorId).getOrThrow().runtimes,
            ),
        )
    } catch (error: CancellationException) {
        // Cancellation is rethrown; every other exception becomes a failed Result.
        throw error
    } catch (error: Exception) {
        Result.failure(error)
    }
}
