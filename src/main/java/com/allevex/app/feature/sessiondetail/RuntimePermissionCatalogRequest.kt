/*
 * Fetches a session's runtime permission catalog and returns only the response's catalog field,
 * not the whole response.
 */
package com.allevex.app.feature.sessiondetail

import com.allevex.app.api.RemoteRuntimePermissionCatalog

internal fun runtimePermissionCatalogRequest(
  controller: SessionDetailController,
  auth: SessionDetailController.ApiAuth,
  sessionId: String,
): Result<RemoteRuntimePermissionCatalog> {
  // A throw from the call or the catalog access becomes a failed Result.
  return runCatching {
    controller.sessionsApi.getSessionRuntimePermissionCatalog(
      auth.serverUrl,
      auth.accessToken,
      sessionId,
    ).catalog
  }
}
