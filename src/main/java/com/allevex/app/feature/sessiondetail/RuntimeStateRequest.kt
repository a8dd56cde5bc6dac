/*
 * Fetches a session's runtime state from the sessions API and returns the whole response as it
 * came back.
 */
package com.allevex.app.feature.sessiondetail

import com.allevex.app.api.RemoteSessionRuntimeStateResponse

internal fun runtimeStateRequest(
  controller: SessionDetailController,
  auth: SessionDetailController.ApiAuth,
  sessionId: String,
): Result<RemoteSessionRuntimeStateResponse> {
  // A thrown exception becomes a failed Result for the caller to handle.
  return runCatching {
    controller.sessionsApi.getSessionRuntimeState(
      auth.serverUrl,
      auth.accessToken,
      sessionId,
    )
  }
}
