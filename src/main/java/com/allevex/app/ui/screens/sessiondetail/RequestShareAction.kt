/*
 * Takes a list of item ids and forwards it, with the session id and both share states, to
 * requestShare.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.MutableState

internal class RequestShareAction(
    private val sessionId: String,
    private val shareScope: MutableState<SessionShareScope>,
    private val pendingShareItemIds: MutableState<List<String>>,
) : (List<String>) -> Unit {
    override fun invoke(itemIds: List<String>) {
        requestShare(sessionId, shareScope, pendingShareItemIds, itemIds)
    }
}
