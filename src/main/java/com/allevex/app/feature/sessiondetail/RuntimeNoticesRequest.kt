/*
 * Fetches a session's runtime notices from the controller's sessions API, using the server URL and
 * access token in the auth.
 */
package com.allevex.app.feature.sessiondetail

import com.allevex.app.api.RemoteRuntimeNoticeListResponse

internal fun runtimeNoticesRequest(
  controller: SessionDetailController,
  auth: SessionDetailController.ApiAuth,
  sessionId: String,
): Result<RemoteRuntimeNoticeListResponse> {
  // A thrown exception becomes a failed Result instead of propagating.
  return runCatching {
    controller.sessionsApi.getSessionRuntimeNotices(
      auth.serverUrl,
      auth.accessToken,
      sessionId,
    )
  }
}
