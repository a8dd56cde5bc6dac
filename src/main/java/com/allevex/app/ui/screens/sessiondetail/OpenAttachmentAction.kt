/*
 * Binds a session id, scope, controller, context and snackbar state into a function object taking
 * a timeline attachment, so callers supply only the attachment and each call is forwarded
 * unchanged to openAttachment.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.TimelineAttachment
import kotlinx.coroutines.CoroutineScope

internal class OpenAttachmentAction(
    private val sessionId: String,
    private val scope: CoroutineScope,
    private val controller: SessionDetailController,
    private val context: Context,
    private val snackbarHostState: SnackbarHostState,
) : (TimelineAttachment) -> Unit {
    override fun invoke(attachment: TimelineAttachment) {
        openAttachment(sessionId, scope, controller, context, snackbarHostState, attachment)
    }
}
