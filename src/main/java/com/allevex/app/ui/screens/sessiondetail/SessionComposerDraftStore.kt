package com.allevex.app.ui.screens.sessiondetail

import android.content.Context

/** What the composer held for one session: its text and the clientMessageId of a failed send to retry. */
data class SessionComposerDraft(val text: String, val retryClientMessageId: String?)

/** Composer drafts per session, kept on the device for one user. */
class SessionComposerDraftStore(context: Context, userId: String) {
    private val prefs = context.getSharedPreferences("composer-drafts-$userId", Context.MODE_PRIVATE)

    fun read(sessionId: String) = SessionComposerDraft(prefs.getString("text:$sessionId", "").orEmpty(), prefs.getString("retry:$sessionId", null))

    fun save(sessionId: String, text: String, retryClientMessageId: String?) {
        prefs.edit().putString("text:$sessionId", text).putString("retry:$sessionId", retryClientMessageId).apply()
    }
}
