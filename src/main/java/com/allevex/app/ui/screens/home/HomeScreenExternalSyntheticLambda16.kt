/*
 * Captures the state and callbacks for the home screen's box content and passes them on when
 * Compose runs that content. invoke receives the BoxScope, the Composer and a change int. It
 * forwards all fields in declaration order, followed by those three, to homeScreenBoxContent and
 * returns that function's result.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import com.allevex.app.feature.devices.DeviceAgentPreviews
import com.allevex.app.feature.sessions.ProjectSessionStatusFilter
import com.allevex.app.feature.sessions.SessionsState

/** Box content of the home screen; forwards the captured values and the box scope. */
class HomeScreenExternalSyntheticLambda16(
    @JvmField val sidebarViewMode: String,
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
    @JvmField val darkMode: Boolean,
    @JvmField val onOpenDevice: Function1<*, *>,
    @JvmField val devicePreviews: DeviceAgentPreviews,
    @JvmField val onTabChange: Function1<*, *>,
    @JvmField val onTabLoadRequested: Function1<*, *>
) : Function3<BoxScope, Composer, Int, Any?> {

    /**
     * The BoxScope is supplied on each call and is not stored, so every call uses the scope of the
     * box currently running it.
     */
    override fun invoke(boxScope: BoxScope, composer: Composer, changed: Int): Any? {
        // Argument order must match homeScreenBoxContent's parameters exactly. Several neighbours,
        // such as onProjectMenu and onShowArchivedProjects, are both Function1, so a swap would
        // still compile.
        return homeScreenBoxContent(sidebarViewMode, sessionsState, projectSessionsById, projectSessionRequests, expandedProjectIds, projectPreferences,
            statusFilter, onSelectStatus, projectSessionErrors, onOpenSession, onOpenArchivedProjects, onLoadProjectSessions, onNewSessionInProject, onProjectMenu, onSessionLongPress,
            onShowArchivedProjects, onToggleSection, darkMode, onOpenDevice, devicePreviews, onTabChange, onTabLoadRequested, boxScope, composer, changed)
    }
}
