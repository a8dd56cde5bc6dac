/*
 * Maps each session, timeline, runtime, planning, realtime and project operation to one HTTP call
 * on ApiClient and turns the JSON reply into the types from SessionDtos. Every session-scoped
 * route is built by path(), which encodes the session id and appends a fixed suffix. Query strings
 * come from query(), which drops null values and encodes the rest. Calls block the calling thread,
 * and any required key missing from a reply surfaces as a JSONException from the parsers. The
 * realtime helpers only build URLs or tickets; the caller opens the WebSocket.
 */
package com.allevex.app.api

import org.json.JSONArray
import org.json.JSONObject

/**
 * Sessions, their timeline, runtime, attachments, planning and realtime, and projects. Blocking
 * calls; each takes the server URL and access token of the signed-in session.
 */
class SessionsApi(private val client: ApiClient = ApiClient()) {
    /**
     * One GET returns devices, sessions and projects together with session paging fields.
     */
    fun getDashboard(serverUrl: String, accessToken: String): RemoteDashboardSnapshot =
        client.getJson(serverUrl, "/dashboard", accessToken).toRemoteDashboardSnapshot()

    /** One page of sessions, newest activity first; cursor is the previous page's nextCursor. */
    fun listSessions(
        serverUrl: String,
        accessToken: String,
        archived: Boolean = false,
        projectId: String? = null,
        connectorId: String? = null,
        cursor: String? = null,
        limit: Int = 50,
    ): RemoteSessionPage =
        client.getJson(
            serverUrl,
            "/sessions" + query("archived" to archived, "projectId" to projectId, "connectorId" to connectorId, "cursor" to cursor, "limit" to limit),
            accessToken,
        ).toRemoteSessionPage()

    /**
     * The reply must contain a "session" object, otherwise getJSONObject throws.
     */
    fun getSessionMeta(serverUrl: String, accessToken: String, sessionId: String): RemoteSessionResponse =
        client.getJson(serverUrl, path(sessionId), accessToken).toSessionResponse()

    /** Null arguments leave the field unchanged. */
    fun updateSession(serverUrl: String, accessToken: String, sessionId: String, title: String? = null, pinned: Boolean? = null, archived: Boolean? = null): RemoteSessionResponse =
        client.patchJson(serverUrl, path(sessionId), JSONObject().putOpt("title", title).putOpt("pinned", pinned).putOpt("archived", archived), accessToken)
            .toSessionResponse()

    /**
     * Posts no body; the server's updated session comes back and replaces the caller's copy.
     */
    fun markSessionRead(serverUrl: String, accessToken: String, sessionId: String): RemoteSessionResponse =
        client.postJson(serverUrl, path(sessionId, "/read"), null, accessToken).toSessionResponse()

    /**
     * The ids are sent as a JSON array in the body, not in the query.
     */
    fun setSessionsArchived(serverUrl: String, accessToken: String, sessionIds: List<String>, archived: Boolean): RemoteSessionBatch =
        client.postJson(serverUrl, "/sessions/archive", JSONObject().put("sessionIds", JSONArray(sessionIds)).put("archived", archived), accessToken).let {
            // Ids the server could not match come back in notFound and do not appear in sessions.
            RemoteSessionBatch(it.objects("sessions") { s -> s.toRemoteSession() }, it.stringList("notFound"), it.optStringOrNull("serverTime"))
        }

    /** Archives (or restores) every session of a device, optionally only those of one workspace. */
    fun setDeviceSessionsArchived(serverUrl: String, accessToken: String, connectorId: String, archived: Boolean, workspacePath: String?): List<RemoteSession> =
        client.postJson(serverUrl, "/connectors/${urlEncode(connectorId)}/sessions/archive", JSONObject().put("archived", archived).putOpt("workspacePath", workspacePath), accessToken)
            .objects("sessions") { it.toRemoteSession() }

    /**
     * For example, afterSeq 10 and limit 100 append "/timeline?afterSeq=10&limit=100" to the
     * session path. A reply without nextSeq yields 0 and without hasMore yields false.
     */
    fun getSessionTimelineChanges(serverUrl: String, accessToken: String, sessionId: String, afterSeq: Long, limit: Int): RemoteSessionTimelinePage =
        client.getJson(serverUrl, path(sessionId, "/timeline" + query("afterSeq" to afterSeq, "limit" to limit)), accessToken).toTimelinePage()

    /** Older items, those with seq below beforeSeq. */
    fun getSessionTimelineBefore(serverUrl: String, accessToken: String, sessionId: String, beforeSeq: Long, limit: Int): RemoteSessionTimelinePage =
        client.getJson(serverUrl, path(sessionId, "/timeline" + query("beforeSeq" to beforeSeq, "limit" to limit)), accessToken).toTimelinePage()

    /**
     * Reads the runtime state of one session; the reply must carry a "state" object.
     */
    fun getSessionRuntimeState(serverUrl: String, accessToken: String, sessionId: String): RemoteSessionRuntimeStateResponse =
        client.getJson(serverUrl, path(sessionId, "/runtime/state"), accessToken).let {
            // getJSONObject throws when "state" is absent, unlike the optional serverTime.
            RemoteSessionRuntimeStateResponse(it.getJSONObject("state").toRemoteSessionRuntimeState(), it.optStringOrNull("serverTime"))
        }

    /**
     * The whole reply object is parsed as the capabilities; there is no wrapper key.
     */
    fun getSessionRuntimeCapabilities(serverUrl: String, accessToken: String, sessionId: String): RemoteRuntimeCapabilities =
        client.getJson(serverUrl, path(sessionId, "/runtime/capabilities"), accessToken).toRemoteRuntimeCapabilities()

    /**
     * Lists the pending runtime notices of a session.
     */
    fun getSessionRuntimeNotices(serverUrl: String, accessToken: String, sessionId: String): RemoteRuntimeNoticeListResponse =
        client.getJson(serverUrl, path(sessionId, "/runtime/notices"), accessToken).let {
            // A reply without notices goes through objects() like every other list in this class.
            RemoteRuntimeNoticeListResponse(it.objects("notices") { n -> n.toRemoteRuntimeNotice() }, it.optStringOrNull("serverTime"))
        }

    /** input is the action's answer (form values, text), or null. */
    fun respondToNotice(serverUrl: String, accessToken: String, sessionId: String, noticeId: String, actionId: String, input: Map<String, Any?>?): RemoteRuntimeNotice =
        client.postJson(
            serverUrl,
            path(sessionId, "/runtime/notices/${urlEncode(noticeId)}/responses"),
            JSONObject().put("actionId", actionId).putOpt("input", input?.let(::toJson)),
            accessToken,
        ).getJSONObject("notice").toRemoteRuntimeNotice()

    /**
     * The model catalog is nested under a required "catalog" key.
     */
    fun getSessionRuntimeModelCatalog(serverUrl: String, accessToken: String, sessionId: String): RemoteRuntimeModelCatalogResponse =
        client.getJson(serverUrl, path(sessionId, "/runtime/model-catalog"), accessToken).let {
            // Throws if "catalog" is missing.
            RemoteRuntimeModelCatalogResponse(it.getJSONObject("catalog").toRemoteRuntimeModelCatalog(), it.optStringOrNull("serverTime"))
        }

    /**
     * The permission catalog uses the same required "catalog" wrapper as the model catalog.
     */
    fun getSessionRuntimePermissionCatalog(serverUrl: String, accessToken: String, sessionId: String): RemoteRuntimePermissionCatalogResponse =
        client.getJson(serverUrl, path(sessionId, "/runtime/permission-catalog"), accessToken).let {
            // Throws if "catalog" is missing.
            RemoteRuntimePermissionCatalogResponse(it.getJSONObject("catalog").toRemoteRuntimePermissionCatalog(), it.optStringOrNull("serverTime"))
        }

    /** Slash commands the runtime offers, each as its JSON fields (commandId, label, description…). */
    fun listRuntimeCommands(serverUrl: String, accessToken: String, sessionId: String): List<Map<String, Any?>> =
        client.getJson(serverUrl, path(sessionId, "/runtime/commands"), accessToken).objects("commands") { it.toMap() }

    /**
     * args is left out of the body when null. The whole reply is returned as a map, because its
     * shape depends on the command.
     */
    fun runRuntimeCommand(serverUrl: String, accessToken: String, sessionId: String, commandId: String, args: String?): Map<String, Any?> =
        client.postJson(serverUrl, path(sessionId, "/runtime/commands"), JSONObject().put("commandId", commandId).putOpt("args", args), accessToken).toMap()

    /** Sends a user message with already uploaded attachments; returns the created timeline item. */
    fun sendMessage(serverUrl: String, accessToken: String, sessionId: String, clientMessageId: String, text: String, attachmentFileIds: List<String>): RemoteTimelineItem =
        client.postJson(
            serverUrl,
            path(sessionId, "/messages"),
            JSONObject().put("clientMessageId", clientMessageId).put("text", text)
                .put("attachments", JSONArray(attachmentFileIds.map { JSONObject().put("fileId", it) })),
            accessToken,
        ).getJSONObject("item").toRemoteTimelineItem()

    /**
     * The reply body is discarded; only the call's outcome matters to the caller.
     */
    fun interrupt(serverUrl: String, accessToken: String, sessionId: String) {
        // A null body posts without a JSON payload.
        client.postJson(serverUrl, path(sessionId, "/interrupt"), null, accessToken)
    }

    /**
     * Uses PUT with the desired flag, so sending the same value twice leaves the same state.
     */
    fun setTakeover(serverUrl: String, accessToken: String, sessionId: String, enabled: Boolean): RemoteSessionResponse =
        client.putJson(serverUrl, path(sessionId, "/takeover"), JSONObject().put("enabled", enabled), accessToken).toSessionResponse()

    /** Hands the runtime's native history to the session; a refusal is an ApiException with its code. */
    fun importNativeHistory(serverUrl: String, accessToken: String, sessionId: String, history: Map<String, Any?>, interrupt: Boolean) {
        // The history map is converted by toJson before it is placed under "history", and
        // interrupt is always sent.
        client.postJson(serverUrl, path(sessionId, "/native-history"), JSONObject().put("history", toJson(history)).put("interrupt", interrupt), accessToken)
    }

    /** scope is "session" or "reply" (with itemId); returns the share URL. */
    fun createShare(serverUrl: String, accessToken: String, sessionId: String, scope: String, itemId: String?): String =
        client.postJson(serverUrl, path(sessionId, "/shares"), JSONObject().put("scope", scope).putOpt("itemId", itemId), accessToken).getString("url")

    /**
     * All files go in one multipart request. The reply lists one uploaded attachment per stored
     * file, and sendMessage needs those ids.
     */
    fun uploadSessionAttachments(serverUrl: String, accessToken: String, sessionId: String, attachments: List<UploadFilePart>): List<RemoteUploadedAttachment> =
        client.postMultipart(serverUrl, path(sessionId, "/attachments"), attachments, accessToken).objects("attachments") { it.toRemoteUploadedAttachment() }

    /** URL of an attachment's bytes; the loader adds the Authorization header. */
    fun attachmentOpenUrl(serverUrl: String, sessionId: String, fileId: String): String =
        client.url(serverUrl, path(sessionId, "/attachments/${urlEncode(fileId)}"))

    /**
     * The fields are taken from the download's headers and body, since the bytes endpoint has no
     * JSON reply.
     */
    fun downloadSessionAttachment(serverUrl: String, accessToken: String, sessionId: String, fileId: String): RemoteDownloadedAttachment {
        // Same route as attachmentOpenUrl, but fetched here with the token.
        val download = client.getBytes(serverUrl, path(sessionId, "/attachments/${urlEncode(fileId)}"), accessToken)
        // Missing headers fall back: no X-File-Name uses the fileId as name, no content type uses
        // application/octet-stream, and no X-Sha256 gives "". size is the byte count received, so
        // a 1024-byte body gives 1024 whatever the server claims.
        return RemoteDownloadedAttachment(
            fileId = fileId,
            name = download.headers["X-File-Name"] ?: fileId,
            mediaType = download.contentType ?: "application/octet-stream",
            size = download.bytes.size.toLong(),
            sha256 = download.headers["X-Sha256"].orEmpty(),
            bytes = download.bytes,
        )
    }

    /**
     * The whole reply is the planning state.
     */
    fun getPlanning(serverUrl: String, accessToken: String, sessionId: String): RemotePlanningState =
        client.getJson(serverUrl, path(sessionId, "/planning"), accessToken).toRemotePlanningState()

    /** command: enter_plan|exit_plan|submit_task|approve|revise|dismiss|execute; fields: content, planId, revision, contentHash, feedback. */
    fun sendPlanningCommand(serverUrl: String, accessToken: String, sessionId: String, command: String, fields: Map<String, Any?> = emptyMap()): RemotePlanningState =
        client.postJson(serverUrl, path(sessionId, "/planning/commands"), (toJson(fields) as JSONObject).put("command", command), accessToken).toRemotePlanningState()

    /** Replays events after cursor ("seq:N"); snapshotRequired asks the caller to reload instead. */
    fun getSessionEvents(serverUrl: String, accessToken: String, sessionId: String, cursor: String, limit: Int = 200): RemoteSessionEventPage =
        client.getJson(serverUrl, path(sessionId, "/events" + query("cursor" to cursor, "limit" to limit)), accessToken).let {
            // A reply without snapshotRequired counts as false, and nextCursor stays null when
            // absent.
            RemoteSessionEventPage(
                it.objects("events") { e -> e.toRemoteSessionEventEnvelope() },
                it.optStringOrNull("nextCursor"),
                it.optBoolean("snapshotRequired"),
                it.optStringOrNull("reason"),
            )
        }

    /** scope: dashboard|session. The ticket authorizes one WebSocket connection. */
    fun createRealtimeTicket(serverUrl: String, accessToken: String, scope: String, sessionId: String? = null): RemoteWsTicket =
        client.postJson(serverUrl, "/realtime/tickets", JSONObject().put("scope", scope).putOpt("sessionId", sessionId), accessToken).let {
            // ticket is required. expiresAt and serverTime use optString, so missing values become
            // "" rather than null.
            RemoteWsTicket(it.getString("ticket"), it.optString("expiresAt"), it.optString("serverTime"))
        }

    /** Frames: {"type":"dashboard.snapshot","snapshot":{…}} on connect and on every change. */
    fun dashboardStreamUrl(serverUrl: String, ticket: String): String = client.url(serverUrl, "/realtime/dashboard" + query("ticket" to ticket))

    /** Frames: one RemoteSessionEventEnvelope JSON each, starting after cursor. */
    fun sessionStreamUrl(serverUrl: String, sessionId: String, ticket: String, cursor: String?): String =
        client.url(serverUrl, path(sessionId, "/events/stream" + query("ticket" to ticket, "cursor" to cursor)))

    /**
     * Returns all projects in one call, with no paging.
     */
    fun listProjects(serverUrl: String, accessToken: String): List<RemoteProject> =
        client.getJson(serverUrl, "/projects", accessToken).objects("projects") { it.toRemoteProject() }

    /**
     * name is omitted when null; the created project comes back under "project".
     */
    fun createProject(serverUrl: String, accessToken: String, connectorId: String, workspacePath: String, name: String?): RemoteProject =
        client.postJson(serverUrl, "/projects", JSONObject().put("connectorId", connectorId).put("workspacePath", workspacePath).putOpt("name", name), accessToken)
            .getJSONObject("project").toRemoteProject()

    /** Null arguments leave the field unchanged; a taken name is 409 project_name_conflict. */
    fun updateProject(serverUrl: String, accessToken: String, projectId: String, name: String?, pinned: Boolean?): RemoteProject =
        client.patchJson(serverUrl, "/projects/${urlEncode(projectId)}", JSONObject().putOpt("name", name).putOpt("pinned", pinned), accessToken)
            .getJSONObject("project").toRemoteProject()

    /**
     * Returns the sessions the server changed, so the caller can patch each into its lists.
     */
    fun archiveProjectSessions(serverUrl: String, accessToken: String, projectId: String): List<RemoteSession> =
        client.postJson(serverUrl, "/projects/${urlEncode(projectId)}/archive-sessions", null, accessToken).objects("sessions") { it.toRemoteSession() }

    /**
     * Like archiveProjectSessions, with the restored sessions in the reply.
     */
    fun restoreProject(serverUrl: String, accessToken: String, projectId: String): List<RemoteSession> =
        client.postJson(serverUrl, "/projects/${urlEncode(projectId)}/restore", null, accessToken).objects("sessions") { it.toRemoteSession() }

    /**
     * Only sessionId is encoded; rest is appended as-is so it can carry its own query string. For
     * example, path("s1", "/read") gives "/sessions/s1/read".
     */
    private fun path(sessionId: String, rest: String = "") = "/sessions/${urlEncode(sessionId)}$rest"

    /**
     * Shared by every call that returns {session, serverTime}; a missing "session" throws.
     */
    private fun JSONObject.toSessionResponse() = RemoteSessionResponse(getJSONObject("session").toRemoteSession(), optStringOrNull("serverTime"))

    /**
     * Missing nextSeq becomes 0 and missing hasMore becomes false.
     */
    private fun JSONObject.toTimelinePage() =
        RemoteSessionTimelinePage(objects("items") { it.toRemoteTimelineItem() }, optLong("nextSeq"), optBoolean("hasMore"), optStringOrNull("serverTime"))
}

/** "?a=1&b=x" from the non-null pairs, values encoded; "" when none. */
internal fun query(vararg pairs: Pair<String, Any?>): String =
    pairs.filter { it.second != null }.joinToString("&") { "${it.first}=${urlEncode(it.second.toString())}" }.let { if (it.isEmpty()) "" else "?$it" }
