/*
 * Another function-type adapter around respondNotice that forwards the same stored collaborators
 * and per-call arguments as RespondNoticeFunction. The session id, scope, state holders,
 * controller, draft store, context and snackbar host are bound when it is constructed. The notice,
 * the action and an optional response map arrive with each call.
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
 * Holds no state of its own beyond the constructor values, so one instance can serve repeated
 * calls.
 */
internal class RespondNoticeReferenceFunction(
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
        // Arguments are forwarded by name unchanged, and a null response reaches respondNotice as
        // null.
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
