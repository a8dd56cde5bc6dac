package com.allevex.app.feature.sessions

import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession

/** Which sessions of a project the sidebar lists. */
enum class ProjectSessionStatusFilter { Active, Archived }

/** One page of sessions; nextCursor asks for the page after it. */
data class SessionPageAppend(val sessions: List<AgentSession>, val hasMore: Boolean, val nextCursor: String?)

/** Key of a project-list section: the pinned projects or the others. */
data class AgentProjectSectionKey(val pinned: Boolean)

class SessionRequestStart(val generation: Long)

/** Puts [session] in the list its archived flag names; a patch from before [generation] is dropped. */
fun SessionsState.withPatchedSession(session: AgentSession, generation: Long): SessionsState {
    if (generation < this.generation) return this
    val active = sessions.filterNot { it.id == session.id }
    val archived = archivedSessions.filterNot { it.id == session.id }
    return copy(
        sessions = if (session.archived) active else (active + session).sortedByDescending { it.sortKey },
        archivedSessions = if (session.archived) (archived + session).sortedByDescending { it.sortKey } else archived,
        generation = this.generation + 1,
    )
}

/**
 * Takes the snapshot's devices, active sessions (newest first) and projects. Archived pages drop the sessions the
 * snapshot shows active and are marked for a fresh first page, which brings in sessions archived elsewhere.
 */
fun SessionsState.replacedByDashboardSnapshot(snapshot: SessionsState): SessionsState = copy(
    devices = snapshot.devices,
    sessions = snapshot.sessions.sortedByDescending { it.sortKey },
    projects = snapshot.projects,
    archivedSessions = archivedSessions.filter { archived -> snapshot.sessions.none { it.id == archived.id } },
    archivedCursor = null,
    archivedLoaded = false,
    activeCursor = snapshot.activeCursor,
    hasLoaded = true,
    isLoading = false,
    errorMessage = null,
    generation = generation + 1,
)

fun SessionsState.withAppendedPage(page: SessionPageAppend, archived: Boolean): SessionsState {
    val cursor = page.nextCursor.takeIf { page.hasMore }
    // A page asked for before a patch or snapshot leaves out the sessions the other list now holds.
    val others = (if (archived) sessions else archivedSessions).map { it.id }.toSet()
    val fresh = page.sessions.filterNot { it.id in others }
    return if (archived) {
        // A first page replaces what a snapshot left, so sessions restored or archived elsewhere are current.
        val kept = if (archivedLoaded) archivedSessions else emptyList()
        copy(archivedSessions = (kept + fresh).distinctBy { it.id }, archivedCursor = cursor, archivedLoaded = true)
    } else {
        copy(sessions = (sessions + fresh).distinctBy { it.id }, activeCursor = cursor)
    }
}

fun AgentProject.projectHasActiveSessions(sessions: Collection<AgentSession>): Boolean =
    activeSessionCount > 0 || sessions.any { it.projectId == id && !it.archived }

fun groupArchivedSessions(sessions: List<AgentSession>, projects: List<AgentProject>): List<ArchivedSessionGroup> {
    val byId = projects.associateBy { it.id }
    return sessions.groupBy { it.projectId }.map { (projectId, list) -> ArchivedSessionGroup(projectId, byId[projectId], list) }
}

/** Newest archived first, then by id. */
fun archivedSessionComparator(): Comparator<AgentSession> =
    compareByDescending<AgentSession> { it.archivedAt ?: it.sortKey }.thenBy { it.id }

/** [name], or "name 2", "name 3"… when another project (not [excludeId]) or [taken] has it; case is ignored. */
fun availableProjectName(name: String, projects: List<AgentProject>, excludeId: String?, taken: Set<String>): String {
    val used = (projects.filter { it.id != excludeId }.map { it.name } + taken).map { it.lowercase() }.toSet()
    return generateSequence(1) { it + 1 }.map { if (it == 1) name else "$name $it" }.first { it.lowercase() !in used }
}
