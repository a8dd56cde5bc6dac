/*
 * Runs one recovery pass from a cursor through the controller, passing events and cursor advances
 * on only while the given connection generation is still current. Snapshot requests raised during
 * recovery go to requestSnapshotOnce together with the pre-recovery cursor supplier and the shared
 * lastSnapshotRequiredCursor reference.
 */
package com.allevex.app.feature.realtime

import com.allevex.app.api.RemoteSessionEventEnvelope

import kotlin.jvm.internal.Ref

internal suspend fun recoverFrom(
    controller: SessionRealtimeController,
    serverUrl: String,
    accessToken: String,
    sessionId: String,
    cursor: String,
    connectionGeneration: Long,
    onConnectionChanged: (
        isConnected: Boolean,
        isConnecting: Boolean,
        attempt: Int,
        errorMessage: String?
    ) -> Unit,
    onEvents: suspend (List<RemoteSessionEventEnvelope>) -> Unit,
    onCursorAdvanced: suspend (String) -> Unit,
    cursorBeforeRecovery: suspend () -> String?,
    lastSnapshotRequiredCursor: Ref.ObjectRef<String?>,
    onSnapshotRequired: suspend (String?) -> Unit
) {
    // No exception is caught here, so a failure from recover still reaches the caller after the
    // finally block has run.
    try {
        // The snapshot path gets cursorBeforeRecovery rather than the recovery cursor, so it sees
        // the cursor as it stood before this pass.
        controller.recover(
            serverUrl = serverUrl,
            accessToken = accessToken,
            sessionId = sessionId,
            cursor = cursor,
            onEvents = { events ->
                if (controller.isCurrentConnection(connectionGeneration)) {
                    // Events that arrive after a newer connection has taken over are dropped, so
                    // stale recovery output cannot reach the current session state.
                    onEvents(events)
                }
            },
            onCursorAdvanced = { nextCursor ->
                if (controller.isCurrentConnection(connectionGeneration)) {
                    // The same generation check keeps a superseded recovery from moving the cursor
                    // of a newer connection.
                    onCursorAdvanced(nextCursor)
                }
            },
            onSnapshotRequired = { reason ->
                requestSnapshotOnce(
                    controller = controller,
                    cursor = cursorBeforeRecovery,
                    lastSnapshotRequiredCursor = lastSnapshotRequiredCursor,
                    onSnapshotRequired = onSnapshotRequired,
                    reason = reason,
                    connectionGeneration = connectionGeneration
                )
            }
        )
    } finally {
        // Whether recovery succeeded or failed, a still-current connection is reported as connected again.
        if (controller.isCurrentConnection(connectionGeneration)) {
            // Passes isConnected true, isConnecting false, attempt 0 and no error.
            onConnectionChanged(true, false, 0, null)
        }
    }
}
