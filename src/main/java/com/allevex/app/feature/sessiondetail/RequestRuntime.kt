/*
 * Loads a session's runtime state using the auth's server URL and token; a thrown exception yields
 * a failed Result instead of propagating.
 */
package com.allevex.app.feature.sessiondetail

import com.allevex.app.api.RemoteSessionRuntimeStateResponse

internal suspend fun requestRuntime(
    controller: SessionDetailController,
    auth: SessionDetailController.ApiAuth,
    sessionId: String,
): Result<RemoteSessionRuntimeStateResponse> {
    return runCatching { controller.sessionsApi.getSessionRuntimeState(auth.serverUrl, auth.accessToken, sessionId) }
}
