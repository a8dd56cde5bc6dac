/*
 * Binds the composer's draft, retry id, attachments and draft store into a (String) -> Unit, so a
 * text-change callback can call setComposerDraft with only the new text.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.MutableState

/**
 * The holders are shared references, so writes made through them update the screen's state.
 */
internal class ComposerDraftSetter(
    private val draft: MutableState<String>,
    private val retryClientMessageId: MutableState<String?>,
    private val attachments: MutableState<List<PendingAttachment>>,
    private val composerDraftStore: SessionComposerDraftStore,
    private val composerDraftSessionId: String,
) : (String) -> Unit {
    /**
     * Only value changes per call.
     */
    override fun invoke(value: String) = setComposerDraft(
        draft = draft,
        retryClientMessageId = retryClientMessageId,
        attachments = attachments,
        composerDraftStore = composerDraftStore,
        composerDraftSessionId = composerDraftSessionId,
        value = value,
    )
}
