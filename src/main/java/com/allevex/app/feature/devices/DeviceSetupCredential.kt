/*
 * Pairs a device with the server URL and connector token from setup.
 */
package com.allevex.app.feature.devices

import com.allevex.app.model.AgentDevice

data class DeviceSetupCredential(
    val device: AgentDevice,
    val serverUrl: String,
    val connectorToken: String,
)
