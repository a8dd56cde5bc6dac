/*
 * A no-argument callback that carries everything sessionDetailScreenLambda23 needs. Invoking it
 * passes the reply flag, the creating and share-scope holders, the ids and the feedback targets,
 * with no per-call input.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.allevex.app.feature.sessiondetail.SessionDetailController

import kotlinx.coroutines.CoroutineScope

// Holds the captured values and forwards them to sessionDetailScreenLambda23.
class SessionDetailScreenKtExternalSyntheticLambda23(
    val reply: Boolean,
    val creatingState: MutableState<*>,
    val sessionId: String,
    val scope: CoroutineScope,
    val shareScope: MutableState<*>,
    val controller: SessionDetailController,
    val itemIds: List<*>,
    val onCreated: Function1<*, *>,
    val context: Context,
    val snackbarHostState: SnackbarHostState
) : Function0<Any?> {

    override fun invoke(): Any? {
        // creatingState and shareScope are both MutableState<*>, so swapping them still compiles
        // but points writes at the wrong holder.
        return sessionDetailScreenLambda23(reply, creatingState, sessionId, scope, shareScope, controller, itemIds, onCreated, context, snackbarHostState)
    }
}
