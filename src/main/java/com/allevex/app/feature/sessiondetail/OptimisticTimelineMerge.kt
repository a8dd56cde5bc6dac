package com.allevex.app.feature.sessiondetail

/** Timeline messages together with the still pending optimistic ones. */
data class OptimisticTimelineMerge(
    val messages: List<TimelineMessage>,
    val pending: List<TimelineMessage>,
)
