/*
 * Agent summary for a list row: still loading, unavailable, or loaded with a count of online
 * Agents.
 */
package com.allevex.app.feature.devices

/** 清單列的 Agent 摘要狀態。 */
sealed interface DeviceAgentPreviewState {
    data object Loading : DeviceAgentPreviewState

    data object Unavailable : DeviceAgentPreviewState

    data class Loaded(val onlineAgentCount: Int) : DeviceAgentPreviewState
}
