package com.allevex.app.ui.screens.sessiondetail

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessions.NewSessionDraft

import kotlinx.coroutines.CoroutineScope

// Holds the captured values and forwards them, with the received list, to sessionDetailScreenLambda37.
class SessionDetailScreenKtExternalSyntheticLambda37(
    val context: Context,
    val attachments: MutableState<*>,
    val scope: CoroutineScope,
    val snackbarHostState: SnackbarHostState,
    val draft: MutableState<*>,
    val retryClientMessageId: MutableState<*>,
    val composerDraftStore: SessionComposerDraftStore,
    val composerDraftSessionId: String,
    val sessionId: String,
    val preparedSession: NewSessionDraft?,
    val controller: SessionDetailController
) : Function1<List<*>, Any?> {

    /**
     * Lambda36 has the same fields and signature, so the named target is the only difference. The
     * received list is passed last.
     */
    override fun invoke(items: List<*>): Any? {
        // composerDraftSessionId and sessionId are both Strings, and the three state holders share
        // a type, so a swap compiles but passes the wrong value.
        return sessionDetailScreenLambda37(context, attachments, scope, snackbarHostState, draft, retryClientMessageId, composerDraftStore, composerDraftSessionId, sessionId, preparedSession, controller, items)
    }
}
