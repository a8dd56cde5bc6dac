/*
 * Packages the screen's interrupt action as a no-argument function that can be handed to UI
 * callbacks. The session id, haptics, coroutine scope, state holder, controller, context and
 * snackbar host are fixed at construction and forwarded together on each call.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.SessionDetailState
import kotlinx.coroutines.CoroutineScope

/** Function reference to the screen's interrupt, bound to the captured screen state. */
internal class SessionDetailInterrupt(
    private val sessionId: String,
    private val haptic: HapticFeedback,
    private val scope: CoroutineScope,
    private val state: MutableState<SessionDetailState>,
    private val controller: SessionDetailController,
    private val context: Context,
    private val snackbarHostState: SnackbarHostState,
) : () -> Unit {
    /**
     * sessionId is captured once, so an instance built for one session keeps passing that id;
     * build a new instance when the session changes.
     */
    override fun invoke() = `SessionDetailScreen$interrupt`(
        sessionId, haptic, scope, state, controller, context, snackbarHostState,
    )
}
