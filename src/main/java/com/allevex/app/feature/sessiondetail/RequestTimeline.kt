/*
 * Requests one page of timeline changes for a session, passing the state's timeline nextSeq;
 * errors are returned as a failed Result.
 */
package com.allevex.app.feature.sessiondetail

import com.allevex.app.api.RemoteSessionTimelinePage

/**
 * Page size sent with every timeline request.
 */
private const val TimelinePageSize = 100

internal suspend fun requestTimeline(
    controller: SessionDetailController,
    auth: SessionDetailController.ApiAuth,
    sessionId: String,
    state: SessionDetailState,
): Result<RemoteSessionTimelinePage> {
    return runCatching {
        controller.sessionsApi.getSessionTimelineChanges(
            auth.serverUrl,
            auth.accessToken,
            sessionId,
            state.timeline.nextSeq,
            TimelinePageSize,
        )
    }
}
