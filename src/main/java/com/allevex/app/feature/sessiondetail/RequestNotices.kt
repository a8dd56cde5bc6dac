/*
 * Loads a session's runtime notices using the auth's server URL and access token; any exception
 * from the call becomes a failed Result.
 */
package com.allevex.app.feature.sessiondetail

import com.allevex.app.api.RemoteRuntimeNoticeListResponse

internal suspend fun requestNotices(
    controller: SessionDetailController,
    auth: SessionDetailController.ApiAuth,
    sessionId: String,
): Result<RemoteRuntimeNoticeListResponse> {
    return runCatching { controller.sessionsApi.getSessionRuntimeNotices(auth.serverUrl, auth.accessToken, sessionId) }
}
