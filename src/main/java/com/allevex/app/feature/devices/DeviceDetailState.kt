/*
 * Builds the detail view of one device from the shared sessions state. It splits that device's
 * sessions into active and archived lists, groups both into workspaces by working directory, and
 * looks the device up in the device list. Everything is derived anew on each call, so the result
 * is only as current as the SessionsState passed in.
 */
package com.allevex.app.feature.devices

import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentSession

/** One device with its sessions, grouped by workspace; device is null when it is not listed. */
data class DeviceDetailState(
    val deviceId: String?,
    val device: AgentDevice?,
    val sessions: List<AgentSession>,
    val archivedSessions: List<AgentSession>,
    val workspaces: List<DeviceDetailWorkspace>,
    val isLoading: Boolean,
    val errorMessage: String?,
) {
    /**
     * While loading, the device may not be listed yet, so a missing device only counts as not
     * found once loading has ended.
     */
    val notFound: Boolean get() = device == null && !isLoading

    companion object {
        fun from(state: SessionsState, deviceId: String?): DeviceDetailState {
            val active = state.sessions.filter { it.connectorId == deviceId && !it.archived }
            // distinctBy keeps the first occurrence, so when an id is in both lists the copy from
            // archivedSessions wins.
            val archived = (state.archivedSessions + state.sessions.filter { it.archived })
                .filter { it.connectorId == deviceId }.distinctBy { it.id }
            // Sessions without a cwd form one group with title "". For example, "/home/a/proj/" is
            // trimmed and titled "proj", and "/" trims to "" and falls back to "/". Groups are
            // never empty, so maxOf cannot throw.
            val workspaces = (active + archived).groupBy { it.cwd }.map { (path, sessions) ->
                DeviceDetailWorkspace(
                    path = path,
                    title = path?.trimEnd('/')?.substringAfterLast('/')?.ifEmpty { path } ?: "",
                    detail = path.orEmpty(),
                    sessionCount = sessions.size,
                    sortKey = sessions.maxOf { it.sortKey },
                )
            }.sortedByDescending { it.sortKey }
            // A state that has never loaded also counts as loading, which keeps notFound false
            // until the first load finishes.
            return DeviceDetailState(
                deviceId, state.devices.firstOrNull { it.id == deviceId },
                active.sortedByDescending { it.sortKey }, archived.sortedByDescending { it.sortKey }, workspaces,
                state.isLoading || !state.hasLoaded, state.errorMessage,
            )
        }
    }
}
