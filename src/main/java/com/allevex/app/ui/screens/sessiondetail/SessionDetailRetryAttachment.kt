/*
 * Binds the screen's retryPendingAttachment function to a (PendingAttachment) -> Unit value. Ten
 * captured values are fixed at construction: shared state holders, session ids, the draft store,
 * the prepared session, scope, context and controller. Each call forwards them together with the
 * attachment chosen at call time.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessions.NewSessionDraft
import kotlinx.coroutines.CoroutineScope

/** Function reference to the screen's retryPendingAttachment, bound to the captured screen state. */
internal class SessionDetailRetryAttachment(
    private val attachments: MutableState<List<PendingAttachment>>,
    private val retryClientMessageId: MutableState<String?>,
    private val draft: MutableState<String>,
    private val composerDraftStore: SessionComposerDraftStore,
    private val composerDraftSessionId: String?,
    private val sessionId: String,
    private val preparedSession: NewSessionDraft?,
    private val scope: CoroutineScope,
    private val context: Context,
    private val controller: SessionDetailController,
) : (PendingAttachment) -> Unit {
    /**
     * The attachment is passed last, after all captured values. attachments, retryClientMessageId
     * and draft are live holders, while composerDraftSessionId and preparedSession are plain
     * values frozen at construction and may be null.
     */
    override fun invoke(attachment: PendingAttachment) = `SessionDetailScreen$retryPendingAttachment`(
        attachments,
        retryClientMessageId,
        draft,
        composerDraftStore,
        composerDraftSessionId,
        sessionId,
        preparedSession,
        scope,
        context,
        controller,
        attachment,
    )
}
