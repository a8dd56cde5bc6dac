/*
 * Adapts respondNotice to a three-argument function type so that a notice responder can be passed
 * around as a value. The session id, coroutine scope, detail state holder, per-notice response
 * error map, controller, draft store, context and snackbar host are fixed at construction. Each
 * call supplies only the notice, the chosen action and an optional response map.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessiondetail.RuntimeNotice
import com.allevex.app.feature.sessiondetail.RuntimeNoticeAction
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.SessionDetailState
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing the function type directly lets an instance be used anywhere a plain lambda with
 * this signature is expected.
 */
internal class RespondNoticeFunction(
    private val sessionId: String,
    private val scope: CoroutineScope,
    private val stateDelegate: MutableState<SessionDetailState>,
    private val noticeResponseErrorsDelegate: MutableState<Map<String, String>>,
    private val controller: SessionDetailController,
    private val runtimeNoticeDraftStore: RuntimeNoticeDraftStore,
    private val context: Context,
    private val snackbarHostState: SnackbarHostState,
) : (RuntimeNotice, RuntimeNoticeAction, Map<String, Any?>?) -> Unit {
    override fun invoke(
        notice: RuntimeNotice,
        action: RuntimeNoticeAction,
        response: Map<String, Any?>?,
    ) {
        // All stored values and call arguments are forwarded by name without change, and a null
        // response map is passed on as null.
        respondNotice(
            sessionId = sessionId,
            scope = scope,
            stateDelegate = stateDelegate,
            noticeResponseErrorsDelegate = noticeResponseErrorsDelegate,
            controller = controller,
            runtimeNoticeDraftStore = runtimeNoticeDraftStore,
            context = context,
            snackbarHostState = snackbarHostState,
            notice = notice,
            action = action,
            response = response,
        )
    }
}
