/*
 * Returns true once any device lists a configured runtime, querying devices in order and stopping
 * at the first hit; a failed listing throws instead of counting as false.
 */
@file:JvmName("ConfiguredAgentPresenceKt")

package com.allevex.app.feature.devices

import com.allevex.app.model.AgentDevice

suspend fun hasConfiguredDeviceAgents(
    devices: List<AgentDevice>,
    listRuntimes: suspend (String) -> Result<DeviceRuntimeList>,
): Boolean =
    devices.any { device ->
        listRuntimes(device.id).getOrThrow().runtimes.any { runtime ->
            runtime.configured
        }
    }
