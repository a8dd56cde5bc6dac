/*
 * Keeps the home screen's project-sidebar settings in Compose state backed by a SharedPreferences
 * file, so anything that reads them recomposes when a setter changes them. Starting values are
 * read from the file once, when the object is built. Each setter first replaces the state value
 * and then writes the same value back with an asynchronous apply. rememberHomeProjectPreferences
 * picks one file for each server URL and user id pair. It keeps the same instance across
 * recompositions until either key changes. The data classes and aliases below are small row, group
 * and anchor types that the project list passes around.
 */
package com.allevex.app.ui.screens.home

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalContext
import com.allevex.app.feature.sessions.ProjectSessionStatusFilter
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession

/** The project sidebar's expanded projects, collapsed section and status filter, kept per account. */
class HomeProjectPreferences(private val prefs: SharedPreferences) {
    /**
     * toSet copies the set read from preferences, so later edits never touch that returned
     * instance. A missing key gives an empty set.
     */
    var expandedProjectIds by mutableStateOf(prefs.getStringSet(EXPANDED, null).orEmpty().toSet())
        private set
    var sectionCollapsed by mutableStateOf(prefs.getBoolean(COLLAPSED, false))
        private set
    /**
     * A missing value, or a stored string that matches no entry name, falls back to Active.
     */
    var statusFilter by mutableStateOf(
        ProjectSessionStatusFilter.entries.firstOrNull { it.name == prefs.getString(STATUS, null) } ?: ProjectSessionStatusFilter.Active,
    )
        private set

    fun setProjectExpanded(projectId: String, expanded: Boolean) {
        // Set plus and minus build a new set, so the state sees a new value. Adding an id already
        // present, or removing an absent one, leaves the contents unchanged but still writes.
        expandedProjectIds = if (expanded) expandedProjectIds + projectId else expandedProjectIds - projectId
        // apply writes in the background. The state is already updated, so the UI does not wait
        // for the disk.
        prefs.edit().putStringSet(EXPANDED, expandedProjectIds).apply()
    }

    fun toggleSection() {
        sectionCollapsed = !sectionCollapsed
        prefs.edit().putBoolean(COLLAPSED, sectionCollapsed).apply()
    }

    fun selectSessionStatus(filter: ProjectSessionStatusFilter) {
        statusFilter = filter
        prefs.edit().putString(STATUS, filter.name).apply()
    }

    private companion object {
        const val EXPANDED = "expanded"
        const val COLLAPSED = "collapsed"
        const val STATUS = "status"
    }
}

@Composable
fun rememberHomeProjectPreferences(serverUrl: String, userId: String): HomeProjectPreferences {
    val context = LocalContext.current
    // Keying remember on the account builds a fresh instance, read from that account's own file,
    // whenever either value changes.
    return remember(serverUrl, userId) {
        // The "|" separator keeps pairs apart: ("a", "bc") hashes "a|bc" and ("ab", "c") hashes
        // "ab|c", so each pair gets its own private file name.
        HomeProjectPreferences(context.getSharedPreferences("home-projects-" + (serverUrl + "|" + userId).hashCode(), Context.MODE_PRIVATE))
    }
}

/** One row of a project section: a session, or a placeholder row keyed by [key]. */
data class HomeDisplayItem(val key: String, val session: AgentSession?)

enum class ProjectSessionStatusMatch { Active, Archived }

/** A device and agent runtime pair offered by the project filter. */
data class ProjectDeviceAgentRow(val connectorId: String, val runtime: String?)

data class HomeSessionGroup(val sessions: List<AgentSession>)

/** Window bounds of the pressed or swiped row. */
data class SwipeActionAnchor(val bounds: Rect)

/** A block of the flat session list, with the lookups its rows label themselves from. */
data class SessionGroupSection(
    val key: String,
    val sessions: List<AgentSession>,
    val projectsById: Map<String, AgentProject>,
    val devicesById: Map<String, AgentDevice>,
)

internal typealias ProjectExpandedAction = HomeProjectListExpandedToggle3
internal typealias ProjectExpandedActionAlt = HomeProjectListExpandedToggle9
internal typealias ProjectNewSessionAction = HomeProjectListNewSession3
internal typealias ProjectNewSessionActionAlt = HomeProjectListNewSession9
internal typealias ProjectSessionOpenAction = HomeProjectListOpenSession5

internal typealias ProjectRetryAction = HomeProjectListRetry3
internal typealias ProjectRetryActionAlt = HomeProjectListRetry9
