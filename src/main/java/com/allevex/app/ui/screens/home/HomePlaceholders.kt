package com.allevex.app.ui.screens.home

import androidx.compose.runtime.Composable
import com.allevex.app.api.AuthConfigResponse
import com.allevex.app.api.AuthMeResponse
import com.allevex.app.api.EmailCodeResponse
import com.allevex.app.feature.devices.DeviceAgentPreviews
import com.allevex.app.feature.devices.DeviceRuntimeList
import com.allevex.app.feature.sessions.NewSessionDirectory
import com.allevex.app.feature.sessions.NewSessionDraft
import com.allevex.app.feature.sessions.NewSessionModelCatalog
import com.allevex.app.feature.sessions.NewSessionPermissionCatalog
import com.allevex.app.feature.sessions.NewSessionRuntimeCapabilities
import com.allevex.app.feature.sessions.PreparedRuntimeWorkspace
import com.allevex.app.feature.sessions.ProjectSessionLoadKey
import com.allevex.app.feature.sessions.ProjectSessionStatusFilter
import com.allevex.app.feature.sessions.SessionPageAppend
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.feature.update.AppUpdateViewModel
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession
import com.allevex.app.navigation.AppDestination

// Screens NavHost names; the [new-session] issue replaces this file.
@Composable
fun NewSessionScreen(
    navigate: (AppDestination) -> Unit,
    sessionsState: SessionsState,
    projectSessionsById: Map<String, List<AgentSession>>,
    serverUrl: String,
    userId: String,
    sidebarViewMode: String,
    loadProjects: suspend () -> Result<List<AgentProject>>,
    listDirectory: suspend (String, String?, String) -> Result<NewSessionDirectory>,
    listDeviceRuntimes: suspend (String) -> Result<DeviceRuntimeList>,
    loadRuntimeCapabilities: suspend (String, String) -> Result<NewSessionRuntimeCapabilities>,
    prepareRuntimeWorkspace: suspend (String, String, String) -> Result<PreparedRuntimeWorkspace>,
    loadModelCatalog: suspend (String, String) -> Result<NewSessionModelCatalog>,
    loadPermissionCatalog: suspend (String, String) -> Result<NewSessionPermissionCatalog>,
    onPrepareSession: (NewSessionDraft) -> Unit,
    onRefreshSessions: () -> Unit,
    isRefreshing: Boolean,
    initialProjectContextId: String?,
    createProjectOnly: Boolean,
    createProject: suspend (String, String, String?) -> Result<AgentProject>,
) {
}
