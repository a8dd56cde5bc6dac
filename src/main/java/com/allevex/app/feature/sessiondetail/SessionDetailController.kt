/*
 * Reads and changes one session through SessionsApi and returns new SessionDetailState copies
 * instead of changing the state it is given. The server URL and access token are read from the
 * store on each call, and network work runs on Dispatchers.IO. loadSnapshot fetches the newest
 * timeline page before the first load and then refreshes every domain, and loadOlder pages
 * backwards from the oldest item. applyRealtimeEvents folds stream events into the state, and the
 * runtime refresh is delegated to RefreshRuntimeLiveDomainsBlock. Optimistic messages are laid
 * over every remote list until the server returns their clientMessageId.
 */
package com.allevex.app.feature.sessiondetail

import android.content.Context
import com.allevex.app.R
import com.allevex.app.api.ApiException
import com.allevex.app.api.RemoteSessionEventEnvelope
import com.allevex.app.api.SessionsApi
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.feature.realtime.isTimelineUpsert
import com.allevex.app.feature.sessions.toAgentSession
import com.allevex.app.model.AgentDevice
import com.allevex.app.ui.designsystem.runtimeErrorRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlin.math.max

/**
 * The size of the first timeline page that loadSnapshot requests.
 */
private const val INITIAL_TIMELINE_LIMIT: Int = 100

/**
 * The size of each backward page that loadOlder requests.
 */
private const val TIMELINE_PAGE_LIMIT: Int = 100

/** Reads and changes one open session against the signed-in server. */
class SessionDetailController(
    private val store: AuthSessionStore,
    private val context: Context,
    internal val sessionsApi: SessionsApi = SessionsApi(),
) {
    /**
     * The credentials passed with every SessionsApi call.
     */
    class ApiAuth(val serverUrl: String, val accessToken: String)

    /**
     * The store is read anew each time, so a changed server or token applies from the next request
     * on.
     */
    internal fun auth() = ApiAuth(store.readServerUrl(), store.readAccessToken())

    /**
     * The message comes from the string resource mapped from an ApiException errorCode, then from
     * the exception message, then from the generic load-failure string. For example, a plain
     * exception with a null message yields session_load_messages_failed.
     */
    fun userMessage(error: Throwable): String =
        runtimeErrorRes((error as? ApiException)?.errorCode)?.let(context::getString)
            ?: error.message ?: context.getString(R.string.session_load_messages_failed)

    /** Keeps the capabilities last read and records the failure. */
    fun afterReadFailure(capabilities: EffectiveCapabilities, error: Throwable): EffectiveCapabilities =
        capabilities.copy(errorMessage = userMessage(error))

    /** Lays the optimistic messages the remote list does not yet hold (by clientMessageId) over it. */
    fun mergeOptimistic(sessionId: String, remote: List<TimelineMessage>, current: List<TimelineMessage>, remoteOrderingItems: Any?): List<TimelineMessage> {
        /**
         * Remote messages without a clientMessageId confirm nothing.
         */
        val confirmed = remote.mapNotNull { it.clientMessageId }.toSet()
        /**
         * Once the server echoes a clientMessageId, the optimistic copy drops out, so the message
         * is not shown twice.
         */
        val pending = current.filter { it.optimistic && it.clientMessageId !in confirmed }
        return OptimisticTimelineMerge(remote + pending, pending).messages
    }

    /**
     * Loads the session: before the first load the newest INITIAL_TIMELINE_LIMIT items, then every
     * domain through refreshDomainsState (timeline changes after the newest seq held).
     */
    suspend fun loadSnapshot(sessionId: String, current: SessionDetailState, devices: List<AgentDevice>): SessionDetailState =
        withContext(Dispatchers.IO) {
            val auth = auth()
            var state = current
            // Only an empty timeline triggers this request, and Long.MAX_VALUE as the bound asks
            // for the newest items. A failed page leaves the timeline unchanged while the domain
            // refresh below still runs.
            if (state.timeline.orderingItems.isEmpty()) {
                runCatching { sessionsApi.getSessionTimelineBefore(auth.serverUrl, auth.accessToken, sessionId, Long.MAX_VALUE, INITIAL_TIMELINE_LIMIT) }
                    .onSuccess { page ->
                        val merged = mergeRemoteTimelineItems(emptyList(), emptyList(), page.items, completeSnapshot = true)
                        state = state.copy(timeline = state.timeline.copy(
                            messages = mergeOptimistic(sessionId, merged.messages, state.messages, merged.orderingItems),
                            orderingItems = merged.orderingItems,
                            nextSeq = max(state.timeline.nextSeq, page.nextSeq),
                            hasOlder = page.hasMore,
                        ))
                    }
            }
            // coroutineScope lets refreshDomainsState start child coroutines and does not return
            // until they all finish.
            coroutineScope { refreshDomainsState(this@SessionDetailController, state, auth, sessionId, devices) }
        }

    /** The page of TIMELINE_PAGE_LIMIT items before the oldest one held. */
    suspend fun loadOlder(sessionId: String, state: SessionDetailState): Result<SessionDetailState> = withContext(Dispatchers.IO) {
        val auth = auth()
        // With no items held there is nothing to page before, so hasOlder is set false and success
        // is returned without a request.
        val oldest = state.timeline.orderingItems.firstOrNull()?.seq ?: return@withContext Result.success(state.copy(timeline = state.timeline.copy(hasOlder = false)))
        // A network or merge failure becomes Result.failure, and the caller's state is left
        // untouched.
        runCatching {
            val page = sessionsApi.getSessionTimelineBefore(auth.serverUrl, auth.accessToken, sessionId, oldest, TIMELINE_PAGE_LIMIT)
            val merged = mergeRemoteTimelineItems(state.timeline.orderingItems, state.messages, page.items, completeSnapshot = false)
            state.copy(timeline = state.timeline.copy(
                messages = mergeOptimistic(sessionId, merged.messages, state.messages, merged.orderingItems),
                orderingItems = merged.orderingItems,
                hasOlder = page.hasMore,
            ))
        }
    }

    /** Sends a user message; the same clientMessageId on a retry lets the server drop a duplicate. */
    suspend fun sendMessage(sessionId: String, clientMessageId: String, text: String, attachments: List<TimelineAttachment>): Result<SendMessageResult> =
        withContext(Dispatchers.IO) {
            val auth = auth()
            runCatching {
                // Attachments are sent as file ids only, and the server's item supplies the
                // attachments returned.
                val item = sessionsApi.sendMessage(auth.serverUrl, auth.accessToken, sessionId, clientMessageId, text, attachments.map { it.fileId })
                SendMessageResult(item.toTimelineMessage().attachments)
            }
        }

    fun applyRealtimeEvents(state: SessionDetailState, events: List<RemoteSessionEventEnvelope>, devices: List<AgentDevice>): SessionDetailState {
        var next = state
        // Events apply in list order, and each one sees the result of the ones before it.
        for (event in events) {
            val payload = event.payload
            // Only the first matching branch runs, so an event carrying both state and
            // capabilitySet applies just the state.
            when {
                event.isTimelineUpsert() && payload.item != null -> {
                    val merged = mergeRemoteTimelineItems(next.timeline.orderingItems, next.messages, listOf(payload.item), completeSnapshot = false)
                    // nextSeq never moves backwards. For example, with nextSeq 40 and an item at
                    // seq 35, both nextSeq and nextCursor stay at 40 ("seq:40").
                    val seq = max(next.timeline.nextSeq, payload.item.seq)
                    next = next.copy(timeline = next.timeline.copy(
                        messages = mergeOptimistic(event.sessionId, merged.messages, next.messages, merged.orderingItems),
                        orderingItems = merged.orderingItems,
                        nextSeq = seq,
                        nextCursor = "seq:$seq",
                    ))
                }
                event.type == "session.meta.updated" && payload.session != null ->
                    next = applyMetaObservation(next, payload.session.toAgentSession(devices.associateBy { it.id }), event.occurredAt)
                payload.state != null -> next = applyRuntimeObservation(next, payload.state.toSessionRuntimeState(event.occurredAt))
                payload.capabilitySet != null ->
                    next = applyCapabilitiesObservation(next, payload.capabilitySet.toEffectiveCapabilities(next.capabilities.connectorId, event.occurredAt))
                payload.notice != null -> next = applyNoticeObservation(next, listOf(payload.notice), event.occurredAt, completeSnapshot = false)
            }
            // The cursor is advanced for every event, including one that matches no branch.
            next = next.copy(realtime = next.realtime.copy(cursor = laterEventCursor(next.realtime.cursor, event.cursor)))
        }
        return next
    }

    /**
     * Credentials are read once for all requests, and withContext waits for the block's async
     * children before it returns.
     */
    suspend fun refreshRuntimeLiveDomains(sessionId: String, state: SessionDetailState): SessionDetailState =
        withContext(Dispatchers.IO) { RefreshRuntimeLiveDomainsBlock(state, this@SessionDetailController, auth(), sessionId).run(this) }

    /** Takes the refreshed runtime domains; notices changed by the stream since the request stay. */
    fun mergeRuntimeLiveState(latest: SessionDetailState, requested: SessionDetailState, refreshed: SessionDetailState): SessionDetailState =
        latest.copy(
            runtime = refreshed.runtime,
            capabilities = refreshed.capabilities,
            notices = if (latest.notices == requested.notices) refreshed.notices else latest.notices,
            catalogs = refreshed.catalogs,
        )
}
