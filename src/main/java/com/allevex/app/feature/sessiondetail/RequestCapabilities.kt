/*
 * Fetches a session's runtime capabilities through the controller's sessions API, wrapping any
 * thrown exception in a failed Result.
 */
package com.allevex.app.feature.sessiondetail

import com.allevex.app.api.RemoteRuntimeCapabilities

internal suspend fun requestCapabilities(
    controller: SessionDetailController,
    auth: SessionDetailController.ApiAuth,
    sessionId: String,
): Result<RemoteRuntimeCapabilities> {
    return runCatching { controller.sessionsApi.getSessionRuntimeCapabilities(auth.serverUrl, auth.accessToken, sessionId) }
}
