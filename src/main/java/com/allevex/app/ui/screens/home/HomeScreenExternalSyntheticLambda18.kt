/*
 * Lets Compose rerun the home content by itself when it recomposes that part of the tree. The
 * captured arguments and the three stored flag ints are fixed when the object is built. invoke
 * adds only the Composer and a new change int, then calls recomposeHomeContent with everything in
 * declaration order and returns its result.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.runtime.Composer
import com.allevex.app.feature.devices.DeviceAgentPreviews
import com.allevex.app.feature.sessions.ProjectSessionStatusFilter
import com.allevex.app.feature.sessions.SessionsState

/** Recomposition entry for the home content; forwards the captured arguments and change flags. */
class HomeScreenExternalSyntheticLambda18(
    @JvmField val navigate: Function1<*, *>,
    @JvmField val sessionsState: SessionsState,
    @JvmField val tab: HomeTab,
    @JvmField val sidebarViewMode: String,
    @JvmField val isRefreshing: Boolean,
    @JvmField val projectSessionsById: Map<*, *>,
    @JvmField val projectSessionRequests: Set<*>,
    @JvmField val expandedProjectIds: Set<*>,
    @JvmField val projectPreferences: HomeProjectPreferences,
    @JvmField val statusFilter: ProjectSessionStatusFilter,
    @JvmField val onTabChange: Function1<*, *>,
    @JvmField val projectSessionErrors: Map<*, *>,
    @JvmField val onOpenSession: Function1<*, *>,
    @JvmField val onRefresh: Function0<*>,
    @JvmField val onOpenArchivedProjects: Function0<*>,
    @JvmField val onNewSessionInProject: Function1<*, *>,
    @JvmField val onOpenDevice: Function1<*, *>,
    @JvmField val onNewSession: Function0<*>,
    @JvmField val onOpenDeviceSetup: Function0<*>,
    @JvmField val onLoadProjectSessions: Function2<*, *, *>,
    @JvmField val onProjectMenu: Function1<*, *>,
    @JvmField val onSessionLongPress: Function2<*, *, *>,
    @JvmField val onTabLoadRequested: Function1<*, *>,
    @JvmField val onShowArchivedProjects: Function1<*, *>,
    @JvmField val onSelectStatus: Function1<*, *>,
    @JvmField val devicePreviews: DeviceAgentPreviews,
    @JvmField val onToggleSection: Function0<*>,
    @JvmField val flags1: Int,
    @JvmField val flags2: Int,
    @JvmField val flags3: Int
) : Function2<Composer, Int, Any?> {

    // flags1, flags2 and flags3 keep the values captured at construction, while changed is
    // supplied anew on each call and passed last, after them.
    override fun invoke(composer: Composer, changed: Int): Any? {
        // This is a positional call. onOpenArchivedProjects, onNewSession, onOpenDeviceSetup and
        // onToggleSection are all Function0, and several callbacks are Function1, so reordering
        // fields here compiles yet feeds recomposeHomeContent the wrong callback.
        return recomposeHomeContent(navigate, sessionsState, tab, sidebarViewMode, isRefreshing, projectSessionsById, projectSessionRequests, expandedProjectIds,
            projectPreferences, statusFilter, onTabChange, projectSessionErrors, onOpenSession, onRefresh, onOpenArchivedProjects, onNewSessionInProject,
            onOpenDevice, onNewSession, onOpenDeviceSetup, onLoadProjectSessions, onProjectMenu, onSessionLongPress, onTabLoadRequested, onShowArchivedProjects, onSelectStatus,
            devicePreviews, onToggleSection, flags1, flags2, flags3, composer, changed)
    }
}
