package com.allevex.app.feature.devices

/** Agent summaries of the listed devices; results of an older generation are dropped. */
data class DeviceAgentPreviews(
    val byDeviceId: Map<String, DeviceAgentPreviewState> = emptyMap(),
    val generation: Long = 0L,
) {
    /** Starts a generation: online devices keep their last summary or show Loading. */
    fun loading(generation: Long, onlineDeviceIds: Set<String>) = DeviceAgentPreviews(
        onlineDeviceIds.associateWith { byDeviceId[it] ?: DeviceAgentPreviewState.Loading },
        generation,
    )

    fun loaded(generation: Long, deviceId: String, onlineAgentCount: Int) =
        with(generation, deviceId, DeviceAgentPreviewState.Loaded(onlineAgentCount))

    fun failed(generation: Long, deviceId: String) =
        with(generation, deviceId, DeviceAgentPreviewState.Unavailable)

    private fun with(generation: Long, deviceId: String, state: DeviceAgentPreviewState) =
        if (generation != this.generation) this else copy(byDeviceId = byDeviceId + (deviceId to state))
}
