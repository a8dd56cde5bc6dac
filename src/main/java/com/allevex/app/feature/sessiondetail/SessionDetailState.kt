/*
 * Keeps the session screen's state as one immutable value split into domains, together with the
 * pure functions that fold server observations into it. Remote API types are first mapped into the
 * screen's own types. Each apply function then takes the current state and returns it or a copy.
 * Runtime and capability observations with an older revision are ignored, timeline pages are
 * merged by item id and ordered by seq, and notice batches either replace or upsert the open list.
 */
package com.allevex.app.feature.sessiondetail

import com.allevex.app.api.RemoteCapabilitySet
import com.allevex.app.api.RemotePlanningState
import com.allevex.app.api.RemoteRuntimeModelCatalog
import com.allevex.app.api.RemoteRuntimeNotice
import com.allevex.app.api.RemoteRuntimePermissionCatalog
import com.allevex.app.api.RemoteSessionRuntimeState
import com.allevex.app.api.RemoteTimelineItem
import com.allevex.app.model.AgentSession

/** Everything the session screen shows; the defaults are the state before the first load. */
data class SessionDetailState(
    val session: AgentSession? = null,
    val meta: MetaDomain = MetaDomain(),
    val timeline: TimelineDomain = TimelineDomain(),
    val runtime: RuntimeDomain = RuntimeDomain(),
    val capabilities: EffectiveCapabilities = EffectiveCapabilities(isLoading = true),
    val notices: RuntimeNotices = RuntimeNotices(isLoading = true),
    val catalogs: CatalogsDomain = CatalogsDomain(),
    val realtime: RealtimeDomain = RealtimeDomain(),
    val hasLoaded: Boolean = false,
    val planning: RemotePlanningState? = null,
) {
    /**
     * Shortcut to the timeline's messages.
     */
    val messages: List<TimelineMessage> get() = timeline.messages
}

/**
 * applyMetaObservation builds a fresh MetaDomain, which clears both the loading flag and any
 * error.
 */
data class MetaDomain(val isLoading: Boolean = true, val errorMessage: String? = null)

/** nextSeq is the newest seq seen; hasOlder says a page before the oldest message exists. */
data class TimelineDomain(
    val messages: List<TimelineMessage> = emptyList(),
    val orderingItems: List<RemoteTimelineItem> = emptyList(),
    val nextSeq: Long = 0L,
    val nextCursor: String = "seq:0",
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val hasOlder: Boolean = false,
    val loadingOlder: Boolean = false,
)

/**
 * state stays null until the first runtime observation. applyRuntimeObservation replaces the whole
 * domain, so an earlier errorMessage is cleared.
 */
data class RuntimeDomain(val state: SessionRuntimeState? = null, val isLoading: Boolean = true, val errorMessage: String? = null)

data class CatalogsDomain(
    val model: RemoteRuntimeModelCatalog? = null,
    val modelLoading: Boolean = false,
    val modelStale: Boolean = false,
    val modelError: String? = null,
    val permission: RemoteRuntimePermissionCatalog? = null,
    val permissionLoading: Boolean = false,
    val permissionStale: Boolean = false,
    val permissionError: String? = null,
)

/** cursor is the last applied event cursor ("seq:N"), empty before the first event. */
data class RealtimeDomain(
    val cursor: String = "",
    val realtimeConnected: Boolean = false,
    val realtimeRecovering: Boolean = false,
    val recoveryAttempt: Int = 0,
    val realtimeError: String? = null,
)

/**
 * Server statuses that toSessionRuntimeState does not recognise become Idle.
 */
enum class SessionRuntimeStatus { Idle, Running, WaitingApproval, Error }

/**
 * revision orders observations: applyRuntimeObservation drops one lower than the held revision.
 */
data class SessionRuntimeState(val status: SessionRuntimeStatus, val activeTurnId: String?, val revision: Long, val serverTime: String?)

data class TimelineAttachment(val fileId: String, val name: String, val mediaType: String, val size: Long, val sha256: String?)

/** One timeline entry; optimistic marks a sent message the server has not confirmed, failed one whose send failed. */
data class TimelineMessage(
    val id: String,
    val author: MessageAuthor,
    val text: String,
    val createdAt: String? = null,
    val seq: Long = Long.MAX_VALUE,
    val kind: String = "message",
    val sourceRole: String? = null,
    val turnId: String? = null,
    val parentItemId: String? = null,
    val status: String? = null,
    val attachments: List<TimelineAttachment> = emptyList(),
    val clientMessageId: String? = null,
    val optimistic: Boolean = false,
    val failed: Boolean = false,
    val body: String = text,
)

data class RuntimeNoticeAction(val actionId: String, val label: String)

/**
 * Built by toRuntimeNotice; actions, blocking and inputFields are parsed out of raw, which is kept
 * whole.
 */
data class RuntimeNotice(
    val noticeId: String,
    val sessionId: String,
    val type: String,
    val status: String,
    val title: String?,
    val body: String?,
    val actions: List<RuntimeNoticeAction>,
    val blocking: RuntimeNoticeBlocking?,
    val inputFields: List<RuntimeNoticeInputField>,
    val raw: Map<String, Any?>,
)

/** Result of merging a page of remote items into the timeline. */
data class TimelineMerge(val messages: List<TimelineMessage>, val orderingItems: List<RemoteTimelineItem>)

/**
 * parentItemId and clientMessageId come only from raw, and the safe cast leaves them null when
 * missing or not strings. optimistic and failed keep false, and body equals text.
 */
internal fun RemoteTimelineItem.toTimelineMessage() = TimelineMessage(
    id = id,
    author = when {
        /**
         * kind decides before role, so any non-message item, even one with role "user", is a Tool
         * entry.
         */
        kind != "message" -> MessageAuthor.Tool
        /**
         * Any other role, including null, is shown as the agent.
         */
        role == "user" -> MessageAuthor.User
        else -> MessageAuthor.Agent
    },
    text = text,
    createdAt = createdAt,
    seq = seq,
    kind = kind,
    sourceRole = role,
    turnId = turnId,
    parentItemId = raw["parentItemId"] as? String,
    status = status,
    attachments = attachments.map { TimelineAttachment(it.fileId, it.name, it.mediaType, it.size, it.sha256) },
    clientMessageId = raw["clientMessageId"] as? String,
)

/** Items are keyed by id (an update replaces its item) and kept in seq order. */
internal fun mergeRemoteTimelineItems(
    currentOrderingItems: List<RemoteTimelineItem>,
    currentMessages: List<TimelineMessage>,
    incomingItems: List<RemoteTimelineItem>,
    completeSnapshot: Boolean,
): TimelineMerge {
    val byId = LinkedHashMap<String, RemoteTimelineItem>()
    // For a complete snapshot the held items are dropped, so items the snapshot lacks disappear.
    // Otherwise the held items are the base.
    if (!completeSnapshot) currentOrderingItems.forEach { byId[it.id] = it }
    // Incoming items go in last, so one with a held id replaces it. For example, held a(1), b(2)
    // and incoming b'(2), c(3) give a, b', c.
    incomingItems.forEach { byId[it.id] = it }
    // sortedBy is stable, so items with equal seq keep their map order.
    val ordering = byId.values.sortedBy { it.seq }
    // The messages are rebuilt from the ordered items, so both lists stay index-aligned.
    return TimelineMerge(ordering.map { it.toTimelineMessage() }, ordering)
}

/**
 * There is no revision check, so the last call wins.
 */
internal fun applyMetaObservation(state: SessionDetailState, session: AgentSession, serverTime: String?): SessionDetailState =
    state.copy(session = session, meta = MetaDomain(isLoading = false))

internal fun RemoteSessionRuntimeState.toSessionRuntimeState(serverTime: String?) = SessionRuntimeState(
    status = when (status) {
        "running" -> SessionRuntimeStatus.Running
        "waiting_approval" -> SessionRuntimeStatus.WaitingApproval
        "error" -> SessionRuntimeStatus.Error
        else -> SessionRuntimeStatus.Idle
    },
    activeTurnId = activeTurnId,
    revision = revision,
    serverTime = serverTime,
)

/** An older revision than the one held is dropped. */
internal fun applyRuntimeObservation(state: SessionDetailState, runtimeState: SessionRuntimeState): SessionDetailState {
    // A held state of null means nothing to compare, so the first observation is always applied.
    val held = state.runtime.state
    // Equal revisions are applied. With 5 held, revision 4 is dropped, while 5 or 6 replaces the
    // state.
    if (held != null && runtimeState.revision < held.revision) return state
    return state.copy(runtime = RuntimeDomain(state = runtimeState, isLoading = false))
}

/**
 * Null values are filtered from parameters and metadata before the non-null assertion, so the
 * assertion cannot throw. The result is marked loaded.
 */
internal fun RemoteCapabilitySet.toEffectiveCapabilities(connectorId: String?, serverTime: String?) = EffectiveCapabilities(
    revision = revision,
    capabilities = capabilities.map {
        EffectiveCapability(
            capabilityId = it.capabilityId, version = it.version, scope = it.scope, runtime = it.runtime, sessionId = it.sessionId,
            supported = it.supported, available = it.available, allowed = it.allowed, unavailableReason = it.unavailableReason,
            parameters = it.parameters.filterValues { v -> v != null }.mapValues { e -> e.value!! },
            runtimeId = it.runtimeId, runtimeType = it.runtimeType,
            metadata = it.metadata.filterValues { v -> v != null }.mapValues { e -> e.value!! },
        )
    },
    connectorId = connectorId,
    serverTime = serverTime,
    isLoaded = true,
)

/**
 * The revision is compared only once capabilities have loaded, so before that any revision is
 * taken. An equal revision replaces the held set.
 */
internal fun applyCapabilitiesObservation(state: SessionDetailState, capabilities: EffectiveCapabilities): SessionDetailState =
    if (state.capabilities.isLoaded && capabilities.revision < state.capabilities.revision) state else state.copy(capabilities = capabilities)

/**
 * The casts check only that the value is a List or a Map; the types of the elements are not
 * checked.
 */
@Suppress("UNCHECKED_CAST")
internal fun RemoteRuntimeNotice.toRuntimeNotice() = RuntimeNotice(
    noticeId = noticeId,
    sessionId = sessionId,
    type = type,
    status = status,
    title = title,
    body = body,
    actions = (raw["actions"] as? List<Map<String, Any?>>).orEmpty().map { RuntimeNoticeAction(it["actionId"].toString(), it["label"]?.toString().orEmpty()) },
    blocking = (raw["blocking"] as? Map<String, Any?>)?.let { RuntimeNoticeBlocking(it["scope"].toString(), it["targetId"].toString()) },
    inputFields = (raw["fields"] as? List<Map<String, Any?>>).orEmpty().map {
        // type falls back to "text". required holds only for the boolean true, so a string "true"
        // counts as not required.
        RuntimeNoticeInputField(it["key"].toString(), it["label"]?.toString().orEmpty(), it["type"]?.toString() ?: "text", it["required"] == true)
    },
    raw = raw,
)

/** A complete snapshot replaces the open notices; otherwise each notice is upserted, and one no longer open leaves. */
internal fun applyNoticeObservation(
    state: SessionDetailState,
    notices: List<RemoteRuntimeNotice>,
    serverTime: String?,
    completeSnapshot: Boolean,
): SessionDetailState {
    val incoming = notices.map { it.toRuntimeNotice() }
    // Held notices named in the batch are removed even if the new copy is no longer open, which is
    // how a closed notice leaves. For example, held n1, n2 and incoming n2 resolved plus n3 open
    // give n1, n3.
    val kept = if (completeSnapshot) emptyList() else state.notices.notices.filter { held -> incoming.none { it.noticeId == held.noticeId } }
    // Every call marks the notices loaded and clears the error.
    return state.copy(
        notices = state.notices.copy(
            notices = kept + incoming.filter { it.status == "open" },
            serverTime = serverTime,
            isLoaded = true,
            isLoading = false,
            errorMessage = null,
        ),
    )
}

/** The later of two "seq:N" cursors; a blank or unreadable one loses. */
fun laterEventCursor(current: String, incoming: String): String {
    // When current cannot be read, incoming is returned even if it cannot be read either. For
    // example, "" against "seq:4" gives "seq:4".
    val currentSeq = current.removePrefix("seq:").toLongOrNull() ?: return incoming
    // An unreadable incoming cursor leaves the current one in place.
    val incomingSeq = incoming.removePrefix("seq:").toLongOrNull() ?: return current
    // Sequence numbers compare as numbers, so "seq:10" beats "seq:9". On a tie, current is kept.
    return if (incomingSeq > currentSeq) incoming else current
}

/** Ties a runtime request to the session and generation it was made for. */
data class SessionRuntimeRequestKey(val sessionId: String, val generation: Long)

/** One slash command the runtime offers; raw keeps every field. */
data class RuntimeCommand(val commandId: String, val label: String, val description: String?, val raw: Map<String, Any?>)
