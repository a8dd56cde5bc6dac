/*
 * Declares the wire types for sessions, timeline items, projects, devices, dashboard snapshots and
 * realtime events, plus the JSONObject extension parsers that build them from server responses.
 * Nested parsers feed outer ones: a session event envelope calls the session, timeline item,
 * notice, runtime state and capability set parsers, and a timeline item parses its attachments.
 * Required keys are read with get*, which throws a JSONException from org.json when a key is
 * missing, so one bad nested object fails the whole parse. Optional keys use opt* and fall back to
 * "", false, 0 or null.
 */
package com.allevex.app.api

import org.json.JSONObject

/** Wire shape of one session; status is idle|running|waiting_approval|error. */
data class RemoteSession(
    val id: String,
    val title: String,
    val connectorId: String,
    val connectorStatus: String?,
    val runtime: String?,
    val runtimeId: String?,
    val runtimeType: String?,
    val projectId: String?,
    val cwd: String?,
    val status: String,
    val unread: Boolean,
    val archived: Boolean,
    val archivedAt: String?,
    val pinned: Boolean,
    val pinnedAt: String?,
    val createdAt: String,
    val updatedAt: String,
    val lastActivityAt: String?,
)

/**
 * Wraps a single session with the server's clock at response time; serverTime is null when the
 * response omits it.
 */
data class RemoteSessionResponse(val session: RemoteSession, val serverTime: String?)

/**
 * hasMore and nextCursor drive paging: the caller passes nextCursor back to get the next page.
 */
data class RemoteSessionPage(val sessions: List<RemoteSession>, val hasMore: Boolean, val nextCursor: String?, val serverTime: String?)

/** Result of a bulk archive: the updated sessions and the ids the server did not find. */
data class RemoteSessionBatch(val sessions: List<RemoteSession>, val notFound: List<String>, val serverTime: String?)

/** One timeline entry; kind is message|tool|status…, role user|assistant|system. raw keeps every field. */
data class RemoteTimelineItem(
    val seq: Long,
    val id: String,
    val kind: String,
    val role: String?,
    val turnId: String?,
    val text: String,
    val status: String?,
    val createdAt: String?,
    val attachments: List<RemoteUploadedAttachment>,
    val raw: Map<String, Any?>,
)

/**
 * nextSeq is the sequence to resume from on the next changes request, so items are fetched
 * strictly after it.
 */
data class RemoteSessionTimelinePage(val items: List<RemoteTimelineItem>, val nextSeq: Long, val hasMore: Boolean, val serverTime: String?)

/**
 * sidebarSessionCounts maps a bucket name to a count.
 */
data class RemoteProject(
    val id: String,
    val userId: String,
    val connectorId: String,
    val name: String,
    val workspacePath: String,
    val pinned: Boolean,
    val pinnedAt: String?,
    val activeSessionCount: Int,
    val lastActivityAt: String?,
    val createdAt: String,
    val updatedAt: String,
    val manuallyCreated: Boolean,
    val sidebarSessionCounts: Map<String, Int>,
)

/**
 * status is a free string; the parser defaults it to "offline".
 */
data class RemoteDevice(
    val id: String,
    val name: String,
    val deviceOs: String?,
    val status: String,
    val lastSeenAt: String?,
    val createdAt: String?,
)

/**
 * Devices, sessions and projects come from one response, so all three lists reflect the same
 * server moment given by serverTime.
 */
data class RemoteDashboardSnapshot(
    val devices: List<RemoteDevice>,
    val sessions: List<RemoteSession>,
    val projects: List<RemoteProject>,
    val hasMore: Boolean,
    val nextCursor: String?,
    val serverTime: String?,
)

/** Payload fields present depend on the event type. */
data class RemoteSessionEventPayload(
    val session: RemoteSession?,
    val item: RemoteTimelineItem?,
    val notice: RemoteRuntimeNotice?,
    val state: RemoteSessionRuntimeState?,
    val capabilitySet: RemoteCapabilitySet?,
    val reason: String?,
)

/** One realtime event; cursor is "seq:<sequence>". */
data class RemoteSessionEventEnvelope(
    val eventId: String,
    val sessionId: String,
    val sequence: Long,
    val cursor: String,
    val type: String,
    val occurredAt: String?,
    val payload: RemoteSessionEventPayload,
)

/**
 * When snapshotRequired is true, the events list cannot bring the caller up to date from its
 * cursor, and reason carries the server's explanation.
 */
data class RemoteSessionEventPage(
    val events: List<RemoteSessionEventEnvelope>,
    val nextCursor: String?,
    val snapshotRequired: Boolean,
    val reason: String?,
)

/** One file to upload. */
class UploadFilePart(val name: String, val mediaType: String, val bytes: ByteArray)

/**
 * As a data class holding a ByteArray, equals and hashCode compare the array by reference, so two
 * downloads with identical bytes are not equal.
 */
data class RemoteDownloadedAttachment(
    val fileId: String,
    val name: String,
    val mediaType: String,
    val size: Long,
    val sha256: String,
    val bytes: ByteArray,
)

/**
 * id and connectorId are required and throw when absent. A missing title, createdAt or updatedAt
 * becomes "", a missing status becomes "idle", and the booleans default to false.
 */
fun JSONObject.toRemoteSession() = RemoteSession(
    id = getString("id"),
    title = optString("title"),
    connectorId = getString("connectorId"),
    connectorStatus = optStringOrNull("connectorStatus"),
    runtime = optStringOrNull("runtime"),
    runtimeId = optStringOrNull("runtimeId"),
    runtimeType = optStringOrNull("runtimeType"),
    projectId = optStringOrNull("projectId"),
    cwd = optStringOrNull("cwd"),
    status = optString("status", "idle"),
    unread = optBoolean("unread"),
    archived = optBoolean("archived"),
    archivedAt = optStringOrNull("archivedAt"),
    pinned = optBoolean("pinned"),
    pinnedAt = optStringOrNull("pinnedAt"),
    createdAt = optString("createdAt"),
    updatedAt = optString("updatedAt"),
    lastActivityAt = optStringOrNull("lastActivityAt"),
)

/**
 * seq and id are required. A missing kind becomes "message" and a missing text becomes "". raw is
 * the full object as a map, so fields that are also parsed above appear twice.
 */
fun JSONObject.toRemoteTimelineItem() = RemoteTimelineItem(
    seq = getLong("seq"),
    id = getString("id"),
    kind = optString("kind", "message"),
    role = optStringOrNull("role"),
    turnId = optStringOrNull("turnId"),
    text = optString("text"),
    status = optStringOrNull("status"),
    createdAt = optStringOrNull("createdAt"),
    attachments = objects("attachments") { it.toRemoteUploadedAttachment() },
    raw = toMap(),
)

/**
 * Only fileId is required. A missing size becomes 0 and a missing name or mediaType becomes "".
 */
internal fun JSONObject.toRemoteUploadedAttachment() = RemoteUploadedAttachment(
    fileId = getString("fileId"),
    name = optString("name"),
    mediaType = optString("mediaType"),
    size = optLong("size"),
    sha256 = optStringOrNull("sha256"),
)

/**
 * Only id and connectorId are required; activeSessionCount defaults to 0.
 */
fun JSONObject.toRemoteProject() = RemoteProject(
    id = getString("id"),
    userId = optString("userId"),
    connectorId = getString("connectorId"),
    name = optString("name"),
    workspacePath = optString("workspacePath"),
    pinned = optBoolean("pinned"),
    pinnedAt = optStringOrNull("pinnedAt"),
    activeSessionCount = optInt("activeSessionCount"),
    lastActivityAt = optStringOrNull("lastActivityAt"),
    createdAt = optString("createdAt"),
    updatedAt = optString("updatedAt"),
    manuallyCreated = optBoolean("manuallyCreated"),
    sidebarSessionCounts = optMap("sidebarSessionCounts").orEmpty().mapValues { (it.value as? Number)?.toInt() ?: 0 },
)

/**
 * id is required; everything else is optional.
 */
fun JSONObject.toRemoteDevice() = RemoteDevice(
    id = getString("id"),
    name = optString("name"),
    deviceOs = optStringOrNull("deviceOs"),
    status = optString("status", "offline"),
    lastSeenAt = optStringOrNull("lastSeenAt"),
    createdAt = optStringOrNull("createdAt"),
)

/**
 * Shares the session parser with the dashboard and event paths, so a page without a "sessions"
 * array goes through objects() like the other callers.
 */
internal fun JSONObject.toRemoteSessionPage() = RemoteSessionPage(
    sessions = objects("sessions") { it.toRemoteSession() },
    hasMore = optBoolean("hasMore"),
    nextCursor = optStringOrNull("nextCursor"),
    serverTime = optStringOrNull("serverTime"),
)

/**
 * Each list is parsed independently with the same per-item parsers used elsewhere; hasMore and
 * nextCursor page the sessions list.
 */
fun JSONObject.toRemoteDashboardSnapshot() = RemoteDashboardSnapshot(
    devices = objects("devices") { it.toRemoteDevice() },
    sessions = objects("sessions") { it.toRemoteSession() },
    projects = objects("projects") { it.toRemoteProject() },
    hasMore = optBoolean("hasMore"),
    nextCursor = optStringOrNull("nextCursor"),
    serverTime = optStringOrNull("serverTime"),
)

/**
 * eventId, sessionId, sequence and type are required. Each payload member is parsed only when
 * present as an object and stays null otherwise.
 */
fun JSONObject.toRemoteSessionEventEnvelope(): RemoteSessionEventEnvelope {
    // A missing payload is replaced by an empty object, so every payload field comes out null
    // instead of throwing.
    val payload = optJSONObject("payload") ?: JSONObject()
    // The cursor fallback is built from sequence. For example, sequence 42 with no cursor gives
    // "seq:42", which matches the format getSessionEvents accepts.
    return RemoteSessionEventEnvelope(
        eventId = getString("eventId"),
        sessionId = getString("sessionId"),
        sequence = getLong("sequence"),
        cursor = optString("cursor", "seq:" + getLong("sequence")),
        type = getString("type"),
        occurredAt = optStringOrNull("occurredAt"),
        payload = RemoteSessionEventPayload(
            session = payload.optJSONObject("session")?.toRemoteSession(),
            item = payload.optJSONObject("item")?.toRemoteTimelineItem(),
            notice = payload.optJSONObject("notice")?.toRemoteRuntimeNotice(),
            state = payload.optJSONObject("state")?.toRemoteSessionRuntimeState(),
            capabilitySet = payload.optJSONObject("capabilitySet")?.toRemoteCapabilitySet(),
            reason = payload.optStringOrNull("reason"),
        ),
    )
}
