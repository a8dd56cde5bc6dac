/*
 * Fixes sessionId for SessionDetailController.nativeHistoryAction, so callers pass only the
 * history JSON and the interrupt flag.
 */
package com.allevex.app.ui.screens.sessiondetail

import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.nativeHistoryAction

import org.json.JSONObject

internal class NativeHistoryActionHandler(
    private val controller: SessionDetailController,
    private val sessionId: String,
) : suspend (JSONObject, Boolean) -> Result<Unit> {
    /**
     * The controller's Result is returned unchanged, so a failure reaches the caller as a value.
     */
    override suspend fun invoke(history: JSONObject, interrupt: Boolean): Result<Unit> =
        controller.nativeHistoryAction(sessionId, history, interrupt)
}
