package com.allevex.app.ui.screens.sessiondetail

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessions.NewSessionDraft

import kotlinx.coroutines.CoroutineScope

// Holds the captured values and forwards them, with the received list, to sessionDetailScreenLambda36.
class SessionDetailScreenKtExternalSyntheticLambda36(
    val context: Context,
    val state1: MutableState<*>,
    val scope: CoroutineScope,
    val snackbarHostState: SnackbarHostState,
    val state2: MutableState<*>,
    val state3: MutableState<*>,
    val composerDraftStore: SessionComposerDraftStore,
    val text1: String,
    val text2: String,
    val draft: NewSessionDraft?,
    val controller: SessionDetailController
) : Function1<List<*>, Any?> {

    /**
     * Lambda37 has the same fields and signature, so the named target is the only difference. The
     * received list is passed last.
     */
    override fun invoke(items: List<*>): Any? {
        // text1 and text2 are both Strings, and state1 through state3 share a type, so a swap
        // compiles but passes the wrong value.
        return sessionDetailScreenLambda36(context, state1, scope, snackbarHostState, state2, state3, composerDraftStore, text1, text2, draft, controller, items)
    }
}
