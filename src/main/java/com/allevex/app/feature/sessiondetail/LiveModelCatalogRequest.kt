/*
 * Fetches the session's runtime model catalog and returns only its catalog field, wrapped in a
 * Result so any exception becomes a failure.
 */
package com.allevex.app.feature.sessiondetail

import com.allevex.app.api.RemoteRuntimeModelCatalog

internal suspend fun liveModelCatalogRequest(
    controller: SessionDetailController,
    auth: SessionDetailController.ApiAuth,
    sessionId: String,
): Result<RemoteRuntimeModelCatalog> = kotlin.runCatching {
    controller.sessionsApi.getSessionRuntimeModelCatalog(
        serverUrl = auth.serverUrl,
        accessToken = auth.accessToken,
        sessionId = sessionId,
    ).catalog
}
