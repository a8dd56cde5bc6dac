package com.allevex.app.ui.screens.home

import androidx.compose.runtime.Composable
import com.allevex.app.api.AuthConfigResponse
import com.allevex.app.api.AuthMeResponse
import com.allevex.app.api.EmailCodeResponse
import com.allevex.app.feature.devices.DeviceAgentPreviews
import com.allevex.app.feature.sessions.ProjectSessionLoadKey
import com.allevex.app.feature.sessions.ProjectSessionStatusFilter
import com.allevex.app.feature.sessions.SessionPageAppend
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.feature.update.AppUpdateViewModel
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentProject
import com.allevex.app.model.AgentSession
import com.allevex.app.navigation.AppDestination

// Screens NavHost names; the [home] issue replaces this file.
@Composable
fun HomeScreen(
    navigate: (AppDestination) -> Unit,
    sessionsState: SessionsState,
    selectedTab: HomeTab,
    isRefreshing: Boolean,
    userId: String,
    role: String,
    serverUrl: String,
    appearanceMode: String,
    languageMode: String,
    sidebarViewMode: String,
    appUpdateViewModel: AppUpdateViewModel,
    projectSessionsById: Map<String, List<AgentSession>>,
    projectSessionRequests: Set<ProjectSessionLoadKey>,
    projectSessionErrors: Map<ProjectSessionLoadKey, String>,
    onRefresh: () -> Unit,
    onTabLoadRequested: (HomeTab) -> Unit,
    onTabSelected: (HomeTab) -> Unit,
    onAppearanceModeChange: (String) -> Unit,
    onLanguageModeChange: (String) -> Unit,
    onSidebarViewModeChange: (String) -> Unit,
    showArchivedProjects: Boolean,
    onShowArchivedProjects: (Boolean) -> Unit,
    onOpenArchivedProjects: () -> Unit,
    onLoadAccount: suspend () -> Result<AuthMeResponse>,
    onLoadAccountAuthConfig: suspend () -> Result<AuthConfigResponse>,
    onUpdateDisplayName: suspend (String) -> Result<AuthMeResponse>,
    onSendEmailCode: suspend (String) -> Result<EmailCodeResponse>,
    onBindEmail: suspend (String, String?) -> Result<AuthMeResponse>,
    onUpdateAvatar: suspend (String) -> Result<AuthMeResponse>,
    onClearAvatar: suspend () -> Result<AuthMeResponse>,
    onChangePassword: suspend (String) -> Result<Unit>,
    onSignOut: () -> Unit,
    onRenameSession: suspend (String, String?) -> Result<AgentSession>,
    onSetSessionPinned: suspend (String, Boolean) -> Result<AgentSession>,
    onSetSessionArchived: suspend (String, Boolean) -> Result<AgentSession>,
    onLoadProjects: suspend () -> Result<List<AgentProject>>,
    onLoadProjectSessions: (String, ProjectSessionStatusFilter) -> Unit,
    onUpdateProject: suspend (String, String?, Boolean?) -> Result<AgentProject>,
    onArchiveProjectSessions: suspend (String) -> Result<List<AgentSession>>,
    onNewSessionInProject: (AgentProject) -> Unit,
    onOpenSession: (AgentSession) -> Unit,
    onOpenDevice: (AgentDevice) -> Unit,
    deviceAgentPreviews: DeviceAgentPreviews,
    onOpenDeviceSetup: () -> Unit,
) {
}

@Composable
fun ArchivedSessionsScreen(
    projects: List<AgentProject>,
    onLoadPage: suspend (projectId: String?, cursor: String?) -> Result<SessionPageAppend>,
    onRestoreSession: suspend (sessionId: String) -> Result<AgentSession>,
    onRestoreProject: suspend (projectId: String) -> Result<List<AgentSession>>,
    onBack: () -> Unit,
) {
}
