/*
 * Tracks a pairing status per device id and polls each Waiting id until its device reports online.
 * waitForDevice marks an id Waiting, clear removes it, and observe runs one polling coroutine per
 * Waiting id. When polling sees the device online, it calls onOnline and marks the id Online. A
 * client error that is not worth retrying clears the id.
 */
package com.allevex.app.feature.devices

import com.allevex.app.api.ApiException
import com.allevex.app.model.AgentDevice
import kotlinx.coroutines.delay
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

class DevicePairingMonitor {
    private val entries = MutableStateFlow<Map<String, DevicePairingStatus>>(emptyMap())

    val states: StateFlow<Map<String, DevicePairingStatus>> = entries.asStateFlow()

    fun waitForDevice(id: String) {
        entries.update { current ->
            current + (id to DevicePairingStatus.Waiting)
        }
    }

    fun clear(id: String) {
        entries.update { current -> current - id }
    }

    suspend fun observe(
        loadDevice: suspend (String) -> Result<AgentDevice>,
        onOnline: (AgentDevice) -> Unit,
    ) {
        // Only the set of Waiting ids is compared, so re-waiting an id that is already Waiting
        // starts nothing new; any real change to the set makes collectLatest cancel every poller
        // and relaunch one for each id that is still waiting.
        entries.map { current ->
            current
                .filterValues { it == DevicePairingStatus.Waiting }
                .keys
        }.distinctUntilChanged().collectLatest { waitingIds ->
            coroutineScope {
                waitingIds.forEach { id ->
                    launch {
                        var retryDelayMs = 1_500L
                        // The first poll comes 1.5 s after launch, and a relaunch starts this wait
                        // over.
                        delay(retryDelayMs)
                        while (isActive) {
                            val result = loadDevice(id)
                            val device = result.getOrNull()
                            if (device?.online == true) {
                                onOnline(device)
                                entries.update { current ->
                                    if (id in current) current + (id to DevicePairingStatus.Online) else current
                                }
                                return@launch
                            }
                            val error = result.exceptionOrNull()
                            // A failure that is not an ApiException gives null here, so it is
                            // retried. For example, 404 stops polling, while 429, 503 or 0 keep it
                            // going.
                            val statusCode = (error as? ApiException)?.statusCode
                            // Client errors that are not worth retrying stop polling for this device.
                            if (statusCode != null &&
                                statusCode != 0 &&
                                statusCode !in setOf(408, 409, 425, 429) &&
                                statusCode < 500
                            ) {
                                clear(id)
                                return@launch
                            }
                            // Failed loads wait 3 s before the next poll, and loads that return an
                            // offline device wait 2 s.
                            retryDelayMs = if (result.isFailure) 3_000L else 2_000L
                            delay(retryDelayMs)
                        }
                    }
                }
            }
        }
    }
}
