package com.allevex.app.feature.devices

import com.allevex.app.api.RemoteDevice
import com.allevex.app.model.AgentDevice

/** Transport record to UI model. */
fun RemoteDevice.toAgentDevice(): AgentDevice =
    AgentDevice(
        id = id,
        name = name,
        os = deviceOs,
        online = status == "online",
        lastSeenAt = lastSeenAt,
        createdAt = createdAt,
    )
