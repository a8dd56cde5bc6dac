package com.allevex.app.feature.realtime

import com.allevex.app.api.RemoteSessionEventEnvelope

internal fun RemoteSessionEventEnvelope.isTimelineUpsert(): Boolean {
    return type == "timeline.item_created" || type == "timeline.item_updated"
}

internal fun recoveredEventsToApply(
    events: List<RemoteSessionEventEnvelope>
): List<RemoteSessionEventEnvelope> {
    val latestSessionMeta = events.lastOrNull { event ->
        event.type == "session.meta.updated" && event.payload.session != null
    }?.payload?.session
    // If the last session meta update says online, capability updates are dropped; otherwise all
    // events pass unchanged.
    if (latestSessionMeta?.connectorStatus != "online") return events
    return events.filterNot { event -> event.type == "runtime.capability.updated" }
}

internal fun remainingBatchMillis(deadline: Long): Long {
    val remainingNanos = deadline - System.nanoTime()
    // Rounds up, so 1,000,001 ns left gives 2 ms, and a passed deadline gives 0.
    return ((remainingNanos + 999_999L) / 1_000_000L).coerceAtLeast(0L)
}
