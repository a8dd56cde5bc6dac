/*
 * Fetches a session's metadata through the controller's sessions API, returning either the
 * response or the caught exception as a Result.
 */
package com.allevex.app.feature.sessiondetail

import com.allevex.app.api.RemoteSessionResponse

internal suspend fun requestMeta(
    controller: SessionDetailController,
    auth: SessionDetailController.ApiAuth,
    sessionId: String,
): Result<RemoteSessionResponse> {
    return runCatching { controller.sessionsApi.getSessionMeta(auth.serverUrl, auth.accessToken, sessionId) }
}
