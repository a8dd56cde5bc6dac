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
    val callback1: Function1<*, *>,
    val sessionId: String,
    val session: AgentSession,
    val draft: NewSessionDraft,
    val handler1: Function2<*, *, *>,
    val callback2: Function1<*, *>,
    val handler2: Function3<*, *, *, *>,
    val handler3: Function3<*, *, *, *>,
    val items: List<*>,
    val detailController: SessionDetailController,
    val realtimeController: SessionRealtimeController,
    val filesController: FilesController,
    val terminalPool: RemoteTerminalPool,
    val composerDraftStore: SessionComposerDraftStore,
    val callback3: Function1<*, *>,
    val changed: Int,
    val changed1: Int,
    val defaultFlags: Int
) : Function2<Composer, Int, Any?> {

    /**
     * The caller's Int arrives as force and is passed after the composer. changed, changed1 and
     * defaultFlags were fixed at construction and go through unchanged ahead of it.
     */
    override fun invoke(composer: Composer, force: Int): Any? {
        // Keep this in the parameter order of sessionDetailScreenLambda32. callback1, callback2
        // and callback3 share a type, as do handler2 and handler3, so a swap compiles but binds
        // the wrong function.
        return sessionDetailScreenLambda32(
            callback1, sessionId, session, draft, handler1, callback2, handler2, handler3, items, detailController,
            realtimeController, filesController, terminalPool, composerDraftStore, callback3, changed, changed1,
            defaultFlags, composer, force
        )
    }
}
