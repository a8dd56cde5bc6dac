/*
 * Captures planning state, the session id, a scope, several states, the controller, a context and
 * a snackbar host, and exposes them as a two-argument function that passes them on to
 * sessionDetailLambda7.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.allevex.app.api.RemotePlanningState
import com.allevex.app.feature.sessiondetail.SessionDetailController
import kotlinx.coroutines.CoroutineScope

internal class SessionDetailLambda7(
    private val planningState: RemotePlanningState,
    private val sessionId: String,
    private val scope: CoroutineScope,
    private val feedback: MutableState<Any?>,
    private val controller: SessionDetailController,
    private val sessionState: State<Any?>,
    private val closed: MutableState<Any?>,
    private val context: Context,
    private val snackbarHostState: SnackbarHostState,
) : (Any?, Any?) -> Any? {
  /**
   * The first argument is cast as the command and the second as the text. A null or non-String
   * argument makes the cast throw before sessionDetailLambda7 runs.
   */
  override fun invoke(command: Any?, text: Any?): Any? = sessionDetailLambda7(planningState, sessionId, scope, feedback, controller, sessionState, closed, context, snackbarHostState, command as String, text as String)
}
