/*
 * A two-argument function object that captures the new-session screen's callbacks, sessions state
 * and options, and forwards them with the composer and changed flags to
 * NewSessionScreenKt.newSessionScreenContent. Only the composer and changed value vary per call.
 * All other values are fixed when the object is built.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.runtime.Composer
import com.allevex.app.feature.sessions.SessionsState

/* synthetic */ class NewSessionScreenContent(
    val navigate: Function1<*, *>,
    val sessionsState: SessionsState,
    val projectSessionsById: Map<*, *>,
    val serverUrl: String?,
    val userId: String?,
    val sidebarViewMode: String?,
    val loadProjects: Function1<*, *>,
    val listDirectory: Function4<*, *, *, *, *>,
    val listDeviceRuntimes: Function2<*, *, *>,
    val loadRuntimeCapabilities: Function3<*, *, *, *>,
    val prepareRuntimeWorkspace: Function4<*, *, *, *, *>,
    val loadModelCatalog: Function3<*, *, *, *>,
    val loadPermissionCatalog: Function3<*, *, *, *>,
    val onPrepareSession: Function1<*, *>,
    val onRefreshSessions: () -> Unit,
    val isRefreshing: Boolean,
    val initialProjectContextId: String?,
    val createProjectOnly: Boolean,
    val createProject: Function4<*, *, *, *, *>,
    val flags1: Int,
    val flags2: Int,
    val flags3: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * The composer and changed arguments are cast to Composer and Int, so a null or other type
     * throws here.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        // flags1, flags2 and flags3 go through unchanged, in that order, ahead of the composer and
        // changed values. The order must match the target's parameters.
        return NewSessionScreenKt.newSessionScreenContent(
            navigate, sessionsState, projectSessionsById, serverUrl, userId,
            sidebarViewMode, loadProjects, listDirectory,
            listDeviceRuntimes, loadRuntimeCapabilities, prepareRuntimeWorkspace, loadModelCatalog,
            loadPermissionCatalog, onPrepareSession, onRefreshSessions,
            isRefreshing, initialProjectContextId, createProjectOnly,
            createProject,
            flags1, flags2,
            flags3, composer as Composer, changed as Int
        )
    }
}
