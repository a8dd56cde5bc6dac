/*
 * Stores the projects content's arguments and change flags so Compose can call
 * recomposeProjectsContent again later with only a Composer and a change int. invoke forwards
 * every field in declaration order, then composer and changed, and returns that function's result.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.runtime.Composer
import com.allevex.app.feature.sessions.ProjectSessionStatusFilter
import com.allevex.app.feature.sessions.SessionsState

/** Recomposition entry for the projects content; forwards the captured arguments and change flags. */
class HomeScreenExternalSyntheticLambda24(
    @JvmField val sessionsState: SessionsState,
    @JvmField val projectSessionsById: Map<*, *>,
    @JvmField val projectSessionRequests: Set<*>,
    @JvmField val expandedProjectIds: Set<*>,
    @JvmField val projectPreferences: HomeProjectPreferences,
    @JvmField val statusFilter: ProjectSessionStatusFilter,
    @JvmField val onSelectStatus: Function1<*, *>,
    @JvmField val projectSessionErrors: Map<*, *>,
    @JvmField val onOpenSession: Function1<*, *>,
    @JvmField val onOpenArchivedProjects: Function0<*>,
    @JvmField val onLoadProjectSessions: Function2<*, *, *>,
    @JvmField val onNewSessionInProject: Function1<*, *>,
    @JvmField val onProjectMenu: Function1<*, *>,
    @JvmField val onSessionLongPress: Function2<*, *, *>,
    @JvmField val onShowArchivedProjects: Function1<*, *>,
    @JvmField val onToggleSection: Function0<*>,
    @JvmField val flags1: Int,
    @JvmField val flags2: Int
) : Function2<Composer, Int, Any?> {

    /**
     * flags1 and flags2 stay as captured; only changed varies between calls.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        // onOpenSession, onNewSessionInProject, onProjectMenu, onSelectStatus and
        // onShowArchivedProjects all have the Function1 type, so their positions must be matched
        // to the target's parameters by hand.
        return recomposeProjectsContent(sessionsState, projectSessionsById, projectSessionRequests, expandedProjectIds, projectPreferences,
            statusFilter, onSelectStatus, projectSessionErrors, onOpenSession, onOpenArchivedProjects, onLoadProjectSessions, onNewSessionInProject, onProjectMenu, onSessionLongPress,
            onShowArchivedProjects, onToggleSection, flags1, flags2, composer, changed)
    }
}
