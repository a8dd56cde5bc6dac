/*
 * Starts one coroutine per online device ID in the receiver scope. Each coroutine fetches that
 * device's runtimes and folds the outcome into the shared agentPreviews state. A success is
 * recorded through loaded with the online agent count, and a failure through failed. Both are
 * tagged with the given generation. The function returns right after launching, and results land
 * in whatever order the loads finish.
 */
package com.allevex.app.ui.screens.devices

import androidx.compose.runtime.MutableState

import com.allevex.app.feature.devices.DeviceAgentPreviews
import com.allevex.app.feature.devices.DeviceRuntimeList
import com.allevex.app.feature.devices.onlineAgentCount

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.launchDeviceAgentPreviewLoads(
    onlineDeviceIds: Set<String>,
    listDeviceRuntimes: suspend (String) -> Result<DeviceRuntimeList>,
    generation: Long,
    agentPreviews: MutableState<DeviceAgentPreviews>,
) {
    // An empty set launches nothing and leaves agentPreviews untouched.
    onlineDeviceIds.forEach { deviceId ->
        launch {
            // Cancellation propagates; any other exception counts as a failed load.
            val result =
                try {
                    listDeviceRuntimes(deviceId)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Result.failure(e)
                }
            // The current value is read when each load completes, not at launch, so every write
            // builds on the entries already stored by other devices.
            agentPreviews.value =
                result.fold(
                    onSuccess = { runtimes ->
                        agentPreviews.value.loaded(
                            generation,
                            deviceId,
                            runtimes.onlineAgentCount(),
                        )
                    },
                    onFailure = { agentPreviews.value.failed(generation, deviceId) },
                )
        }
    }
}
