/*
 * Asks for a snapshot under the fixed reason session.refetch_required.
 */
package com.allevex.app.feature.realtime

import kotlin.jvm.internal.Ref

internal suspend fun requestRefetchRequiredSnapshot(
    controller: SessionRealtimeController,
    cursor: suspend () -> String?,
    lastSnapshotRequiredCursor: Ref.ObjectRef<String?>,
    onSnapshotRequired: suspend (String?) -> Unit,
    connectionGeneration: Long
) {
    // Passes the caller's cursor supplier, the shared last-snapshot cursor reference and the
    // connection generation through unchanged.
    requestSnapshotOnce(
        controller = controller,
        cursor = cursor,
        lastSnapshotRequiredCursor = lastSnapshotRequiredCursor,
        onSnapshotRequired = onSnapshotRequired,
        reason = "session.refetch_required",
        connectionGeneration = connectionGeneration
    )
}
