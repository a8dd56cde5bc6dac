package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import androidx.compose.runtime.Composable
import com.allevex.app.feature.files.FilesController
import com.allevex.app.feature.realtime.SessionRealtimeController
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessions.NewSessionCreateDraft
import com.allevex.app.feature.sessions.NewSessionCreateOutcome
import com.allevex.app.feature.sessions.NewSessionDraft
import com.allevex.app.feature.sessions.NewSessionModelCatalog
import com.allevex.app.feature.sessions.NewSessionPermissionCatalog
import com.allevex.app.feature.terminal.RemoteTerminalPool
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentSession
import com.allevex.app.navigation.AppDestination

// Declarations NavHost names; the [detail] issue replaces this file.
class SessionComposerDraftStore(context: Context, userId: String)

@Composable
fun SessionDetailScreen(
    navigate: (AppDestination) -> Unit,
    sessionId: String?,
    initialSession: AgentSession?,
    prefetchedDraft: NewSessionDraft?,
    onCreateSession: suspend (NewSessionCreateDraft) -> NewSessionCreateOutcome,
    onPrepareSession: (AgentSession) -> Unit,
    onLoadModelCatalog: suspend (String, String) -> Result<NewSessionModelCatalog>,
    onLoadPermissionCatalog: suspend (String, String) -> Result<NewSessionPermissionCatalog>,
    devices: List<AgentDevice>,
    controller: SessionDetailController,
    sessionRealtimeController: SessionRealtimeController,
    filesController: FilesController,
    remoteTerminalPool: RemoteTerminalPool,
    draftStore: SessionComposerDraftStore,
    onSessionChanged: (AgentSession) -> Unit,
) {
}
