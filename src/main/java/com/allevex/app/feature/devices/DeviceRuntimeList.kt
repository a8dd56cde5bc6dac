/*
 * Pairs one connector's runtimes with the server time, which may be absent.
 */
package com.allevex.app.feature.devices

data class DeviceRuntimeList(
    val connectorId: String,
    val runtimes: List<DeviceRuntime>,
    val serverTime: String?,
)
