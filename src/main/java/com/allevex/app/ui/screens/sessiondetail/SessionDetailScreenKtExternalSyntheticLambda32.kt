package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.Composer

import com.allevex.app.feature.files.FilesController
import com.allevex.app.feature.realtime.SessionRealtimeController
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessions.NewSessionDraft
import com.allevex.app.feature.terminal.RemoteTerminalPool
import com.allevex.app.model.AgentSession

// Holds the captured values and forwards them, with the composer, to sessionDetailScreenLambda32.
class SessionDetailScreenKtExternalSyntheticLambda32(
    val navigate: Function1<*, *>,
    val sessionId: String,
    val session: AgentSession,
    val draft: NewSessionDraft,
    val onCreateSession: Function2<*, *, *>,
    val onPrepareSession: Function1<*, *>,
    val onLoadModelCatalog: Function3<*, *, *, *>,
    val onLoadPermissionCatalog: Function3<*, *, *, *>,
    val devices: List<*>,
    val detailController: SessionDetailController,
    val realtimeController: SessionRealtimeController,
    val filesController: FilesController,
    val terminalPool: RemoteTerminalPool,
    val composerDraftStore: SessionComposerDraftStore,
    val onSessionChanged: Function1<*, *>,
    val changed: Int,
    val changed1: Int,
    val defaultFlags: Int
) : Function2<Composer, Int, Any?> {

    /**
     * The caller's Int arrives as force and is passed after the composer. changed, changed1 and
     * defaultFlags were fixed at construction and go through unchanged ahead of it.
     */
    override fun invoke(composer: Composer, force: Int): Any? {
        // Keep this in the parameter order of sessionDetailScreenLambda32. navigate, onPrepareSession
        // and onSessionChanged share a type, as do onLoadModelCatalog and onLoadPermissionCatalog, so
        // a swap compiles but binds the wrong function.
        return sessionDetailScreenLambda32(
            navigate, sessionId, session, draft, onCreateSession, onPrepareSession, onLoadModelCatalog, onLoadPermissionCatalog, devices,
            detailController, realtimeController, filesController, terminalPool, composerDraftStore, onSessionChanged, changed, changed1,
            defaultFlags, composer, force
        )
    }
}
