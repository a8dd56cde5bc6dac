/*
 * Follows one session's events. Each pass through observe's loop takes a new connection generation
 * and replays missed events from the caller's cursor. It then opens the session WebSocket with a
 * fresh ticket and applies incoming events in short batches until the stream ends, then backs off.
 * Callbacks and helpers compare their generation with connectionGeneration, so work from an older
 * connection is dropped. Opening a socket starts a runtime refresh tagged with a new refresh
 * generation. requestImmediateReconnect cancels the socket and ends the backoff wait early.
 */
package com.allevex.app.feature.realtime

import com.allevex.app.api.RemoteSessionEventEnvelope
import com.allevex.app.api.SessionsApi
import com.allevex.app.api.toRemoteSessionEventEnvelope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

/** Events arriving within this window are applied together. */
private const val EVENT_BATCH_MILLIS = 50L

/**
 * Keeps one session's event stream open: replays missed events from the cursor, then follows the
 * session WebSocket, reconnecting with backoff. Each connection gets a generation; callbacks of a
 * superseded one are dropped.
 */
class SessionRealtimeController(
    private val sessionsApi: SessionsApi = SessionsApi(),
    private val client: OkHttpClient = OkHttpClient(),
) {
    /**
     * Bumped at the start of each connection attempt; a generation stays current only until the
     * next attempt begins.
     */
    private val connectionGeneration = AtomicLong()
    /**
     * Bumped each time a socket opens, so only the latest refresh passes isCurrentRuntimeRefresh.
     */
    private val refreshGeneration = AtomicLong()
    private val reconnectNow = Channel<Unit>(Channel.CONFLATED)
    @Volatile private var socket: WebSocket? = null

    /** Drops the current socket (if any) and skips the backoff wait. */
    fun requestImmediateReconnect() {
        reconnectNow.trySend(Unit)
        socket?.cancel()
    }

    fun isCurrentConnection(connectionGeneration: Long): Boolean = this.connectionGeneration.get() == connectionGeneration

    fun isCurrentRuntimeRefresh(connectionGeneration: Long, refreshGeneration: Long): Boolean =
        isCurrentConnection(connectionGeneration) && this.refreshGeneration.get() == refreshGeneration

    /** Replays the events after cursor page by page; a cursor the server no longer knows asks for a snapshot. */
    suspend fun recover(
        serverUrl: String,
        accessToken: String,
        sessionId: String,
        cursor: String,
        onEvents: suspend (List<RemoteSessionEventEnvelope>) -> Unit,
        onCursorAdvanced: suspend (String) -> Unit,
        onSnapshotRequired: suspend (String) -> Unit,
    ) {
        var next = cursor
        while (true) {
            val page = withContext(Dispatchers.IO) { sessionsApi.getSessionEvents(serverUrl, accessToken, sessionId, next) }
            // A server demand for a snapshot ends the replay at once; if the server gives no
            // reason, a default reason is passed.
            if (page.snapshotRequired) return onSnapshotRequired(page.reason ?: "snapshot_required")
            // Each page is sorted before it is filtered and applied.
            if (page.events.isNotEmpty()) onEvents(recoveredEventsToApply(page.events.sortedWith(EventIdTiebreakComparator(SequenceComparator()))))
            val advanced = page.nextCursor ?: return
            onCursorAdvanced(advanced)
            // Stopping when a page is empty or the cursor did not move keeps a server that repeats
            // the same cursor from looping forever.
            if (page.events.isEmpty() || advanced == next) return
            next = advanced
        }
    }

    /** Runs until cancelled. cursor() is the last applied event cursor, blank before any. */
    suspend fun observe(
        serverUrl: String,
        accessToken: String,
        sessionId: String,
        cursor: suspend () -> String?,
        onConnectionChanged: (isConnected: Boolean, isConnecting: Boolean, attempt: Int, errorMessage: String?) -> Unit,
        onEvents: suspend (List<RemoteSessionEventEnvelope>) -> Unit,
        onCursorAdvanced: suspend (String) -> Unit,
        onSnapshotRequired: suspend (String?) -> Unit,
        onRuntimeRefresh: suspend (connectionGeneration: Long, refreshGeneration: Long) -> Unit,
    ) = coroutineScope {
        // Shared with the snapshot helpers and kept across reconnects, so one cursor value does
        // not trigger repeated snapshot requests.
        val lastSnapshotRequiredCursor = Ref.ObjectRef<String?>()
        var attempt = 0
        while (currentCoroutineContext().isActive) {
            val generation = connectionGeneration.incrementAndGet()
            var error: String? = null
            try {
                onConnectionChanged(false, true, attempt, null)
                // A blank cursor counts as none and skips the replay.
                val start = cursor()?.ifBlank { null }
                if (start != null) {
                    recoverFrom(this@SessionRealtimeController, serverUrl, accessToken, sessionId, start, generation, onConnectionChanged,
                        onEvents, onCursorAdvanced, cursor, lastSnapshotRequiredCursor, onSnapshotRequired)
                }
                val ticket = withContext(Dispatchers.IO) { sessionsApi.createRealtimeTicket(serverUrl, accessToken, "session", sessionId) }
                val incoming = Channel<String>(Channel.UNLIMITED)
                // The cursor is read again, so the stream starts after whatever the replay
                // applied.
                val url = sessionsApi.sessionStreamUrl(serverUrl, sessionId, ticket.ticket, cursor()?.ifBlank { null })
                socket = client.newWebSocket(Request.Builder().url(url).build(), channelListener(incoming) {
                    attempt = 0
                    onConnectionChanged(true, false, 0, null)
                    // The refresh runs as a child of observe's scope, so it is cancelled along
                    // with observe.
                    launch { onRuntimeRefresh(generation, refreshGeneration.incrementAndGet()) }
                })
                while (true) {
                    val first = receiveMessage(incoming) ?: break
                    val batch = mutableListOf(first)
                    val deadline = System.nanoTime() + EVENT_BATCH_MILLIS * 1_000_000L
                    // Gathers more messages until the 50 ms window closes; a timeout or a null
                    // from receiveMessage ends the batch.
                    while (true) batch += withTimeoutOrNull(remainingBatchMillis(deadline)) { receiveMessage(incoming) } ?: break
                    // A message that fails to parse throws, which ends this connection and leads
                    // to a reconnect.
                    val events = batch.map { JSONObject(it).toRemoteSessionEventEnvelope() }.sortedWith(EventIdTiebreakComparator(SequenceComparator()))
                    if (events.any { it.type == "session.refetch_required" }) {
                        requestRefetchRequiredSnapshot(this@SessionRealtimeController, cursor, lastSnapshotRequiredCursor, onSnapshotRequired, generation)
                    }
                    val apply = events.filter { it.type != "session.refetch_required" }
                    // Events from a superseded connection are dropped. The cursor moves to the
                    // last event after sorting.
                    if (apply.isNotEmpty() && isCurrentConnection(generation)) {
                        onEvents(apply)
                        onCursorAdvanced(apply.last().cursor)
                    }
                }
            } catch (failure: Exception) {
                // Rethrowing once the scope is cancelled keeps cancellation from being turned into
                // a retry.
                if (!currentCoroutineContext().isActive) throw failure
                error = failure.message
            } finally {
                socket?.cancel()
            }
            // attempt grows after every ended connection, whether it closed cleanly or failed;
            // only an opened socket resets it.
            attempt += 1
            onConnectionChanged(false, false, attempt, error)
            withTimeoutOrNull(ReconnectDelay(attempt)) { reconnectNow.receive() }
        }
    }
}

internal fun RemoteSessionEventEnvelope.isTimelineUpsert(): Boolean {
    return type == "timeline.item_created" || type == "timeline.item_updated"
}

/**
 * If the latest session.meta.updated event that carries a session reports the connector online,
 * runtime.capability.updated events are removed. Otherwise, including for an empty list, the
 * events pass through unchanged.
 */
internal fun recoveredEventsToApply(
    events: List<RemoteSessionEventEnvelope>
): List<RemoteSessionEventEnvelope> {
    val latestSessionMeta = events.lastOrNull { event ->
        event.type == "session.meta.updated" && event.payload.session != null
    }?.payload?.session
    if (latestSessionMeta?.connectorStatus != "online") return events
    return events.filterNot { event -> event.type == "runtime.capability.updated" }
}

internal fun remainingBatchMillis(deadline: Long): Long {
    val remainingNanos = deadline - System.nanoTime()
    // Rounds up to whole milliseconds, so 1.5 ms left gives 2. Past the deadline it gives 0, and
    // withTimeoutOrNull then returns null at once.
    return ((remainingNanos + 999_999L) / 1_000_000L).coerceAtLeast(0L)
}

/** Asks for a snapshot at most once per cursor value, and only for the current connection. */
internal suspend fun requestSnapshotOnce(
    controller: SessionRealtimeController,
    cursor: suspend () -> String?,
    lastSnapshotRequiredCursor: Ref.ObjectRef<String?>,
    onSnapshotRequired: suspend (String?) -> Unit,
    reason: String,
    connectionGeneration: Long,
) {
    if (!controller.isCurrentConnection(connectionGeneration)) return
    val current = cursor()
    // A null cursor never matches, so it requests a snapshot every time. The cursor is recorded
    // before the callback runs.
    if (current != null && current == lastSnapshotRequiredCursor.element) return
    lastSnapshotRequiredCursor.element = current
    onSnapshotRequired(current)
}
