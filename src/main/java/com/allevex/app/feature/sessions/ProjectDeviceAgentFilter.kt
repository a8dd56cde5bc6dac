/*
 * Filters agent sessions by connector and runtime, where a null field sets no constraint, so an
 * empty filter is inactive and matches every session.
 */
package com.allevex.app.feature.sessions

import com.allevex.app.model.AgentSession

data class ProjectDeviceAgentFilter(
    val connectorId: String? = null,
    val runtime: String? = null
) {
    val active: Boolean
        get() = connectorId != null || runtime != null

    fun matches(session: AgentSession): Boolean {
        if (connectorId != null && session.connectorId != connectorId) return false
        if (runtime != null && session.runtime != runtime) return false
        return true
    }
}
