/*
 * Wraps the session runtime-capabilities API call for the given session in a Result, so any
 * exception it throws is returned as a failure.
 */
package com.allevex.app.feature.sessiondetail

import com.allevex.app.api.RemoteRuntimeCapabilities

internal suspend fun liveCapabilitiesRequest(
    controller: SessionDetailController,
    auth: SessionDetailController.ApiAuth,
    sessionId: String,
): Result<RemoteRuntimeCapabilities> = kotlin.runCatching {
    controller.sessionsApi.getSessionRuntimeCapabilities(
        serverUrl = auth.serverUrl,
        accessToken = auth.accessToken,
        sessionId = sessionId,
    )
}
