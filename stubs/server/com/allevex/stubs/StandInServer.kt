// Stand-in for the service's servers (the AINow cloud sign-in and the AlleVex server that commands
// the user's computers), which cannot be had here. It keeps its state in memory, seeded from
// stubs/standin-data.json, answers the app's API calls from that state and pushes realtime events
// over WebSocket. The devices are not real: an online device answers file reads from the seed,
// echoes terminal input, and its agent acknowledges each message.
package com.allevex.stubs

import java.io.File
import java.security.MessageDigest
import java.time.Instant
import java.util.Base64
import java.util.UUID
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

class StandInServer(dataFile: File = File(System.getProperty("allevex.standinData", "stubs/standin-data.json"))) : Dispatcher() {
    private val seed = JSONObject(dataFile.readText())
    private val server = MockWebServer().apply { dispatcher = this@StandInServer }
    private val users = seed.getJSONArray("tenants").objects().flatMap { t -> t.getJSONArray("users").objects().map { t.getString("code") to it } }
    private val devices = seed.getJSONArray("devices").objects().associateByTo(LinkedHashMap()) { it.getString("id") }
    private val projects = seed.getJSONArray("projects").objects().associateByTo(LinkedHashMap()) { it.getString("id") }
    private val sessions = LinkedHashMap<String, JSONObject>()
    private val items = HashMap<String, MutableList<JSONObject>>()
    private val notices = HashMap<String, MutableList<JSONObject>>()
    private val events = HashMap<String, MutableList<JSONObject>>()
    private val planning = HashMap<String, JSONObject>()
    private val nativeHistories = HashMap<String, JSONObject>()
    private val configurations = HashMap<String, JSONObject>()
    private val operations = HashMap<String, JSONObject>()
    private val creations = HashMap<String, Triple<JSONObject, JSONObject, List<JSONObject>>>()
    private val files = HashMap<String, Pair<JSONObject, ByteArray>>()
    private val tokens = HashMap<String, String>()
    private val loginTokens = HashMap<String, String>()
    private val ssoTickets = HashMap<String, String>()
    private val tickets = HashMap<String, String>()
    private val mobileLogins = HashMap<String, JSONObject>()
    private val shownQrCodes = HashMap<String, String>()
    private val loginUsers = HashMap<String, String>()
    private val emailCodes = HashMap<String, Pair<String, String>>()
    private val shares = HashMap<String, JSONObject>()
    private val authCodes = HashMap<String, String>()
    private val authChallenges = HashMap<String, String>()
    private val terminals = HashMap<String, Pair<String, String>>()
    private val heldAnswers = HashMap<String, java.util.concurrent.CountDownLatch>()
    private val dashboardSockets = mutableListOf<WebSocket>()
    private val sessionSockets = HashMap<String, MutableList<WebSocket>>()
    private var seq = 0L
    private var announcement: JSONObject? = seed.optJSONObject("announcement")
    private var release: Pair<String, ByteArray>? = null

    /** Publishes (or with null withdraws) the announcement, as the service's admin would. */
    fun publishAnnouncement(markdown: String?) = synchronized(this) {
        announcement = markdown?.let { obj("markdown" to it, "publishedAt" to now()) }
    }

    /** Publishes (or with null withdraws) the latest Android release and its APK. */
    fun publishRelease(versionName: String?, apk: ByteArray = ByteArray(0)) = synchronized(this) {
        release = versionName?.let { it to apk }
    }

    init {
        for (s in seed.getJSONArray("sessions").objects()) {
            val id = s.getString("id")
            items[id] = (s.remove("items") as JSONArray).objects().mapTo(mutableListOf()) { newItem(id, it) }
            notices[id] = ((s.remove("notices") as? JSONArray)?.objects() ?: emptyList()).mapTo(mutableListOf()) {
                it.put("noticeId", "notice-" + (++seq)).put("sessionId", id).put("status", "open").put("createdAt", now())
            }
            (s.remove("nativeHistory") as? JSONObject)?.let { nativeHistories[id] = it }
            sessions[id] = s.put("updatedAt", s.optString("lastActivityAt"))
        }
    }

    /** Base URL, e.g. http://127.0.0.1:PORT (no trailing slash). */
    val url: String get() = "http://127.0.0.1:${server.port}"

    fun start(): StandInServer = apply { server.start(java.net.InetAddress.getByName("127.0.0.1"), 0) }

    fun close() = server.shutdown()

    /** The command-line Agent of [sessionId] exits on the computer, so its history can be continued in the app. */
    fun exitNativeCli(sessionId: String) = synchronized(this) { nativeHistories.getValue(sessionId).put("cliRunning", false); Unit }

    /** The native history state of [sessionId]: history, cliRunning and, once handed back, handedBack. */
    fun nativeHistory(sessionId: String): JSONObject = synchronized(this) { JSONObject(nativeHistories.getValue(sessionId).toString()) }

    /** The desktop signed in as [username] shows a login QR code; its text is what the phone scans. */
    fun showLoginQr(username: String = USERNAME): String = synchronized(this) {
        "$url/mobile-login?code=" + UUID.randomUUID().also { shownQrCodes[it.toString()] = users.first { u -> u.second.getString("username") == username }.second.getString("id") }
    }

    /** The code mailed to [email] by the last request for one. */
    fun emailCode(email: String): String? = synchronized(this) { emailCodes.values.lastOrNull { it.first == email }?.second }

    /** What the link [url] shares: sessionId, scope and, for a reply, itemId. */
    fun share(url: String): JSONObject = synchronized(this) { JSONObject(shares.getValue(url.substringAfterLast('/')).toString()) }

    /** The desktop approves (signing the phone in as its own user) or rejects every pending mobile login. */
    fun decideMobileLogins(approve: Boolean) = synchronized(this) {
        mobileLogins.values.filter { it.getString("status") == "pending" }.forEach { it.put("status", if (approve) "approved" else "rejected") }
    }

    /**
     * A slow connection: the next request starting with [request] (e.g. "GET /sessions?archived=true") is answered
     * as the server stands when asked, but only once the returned call lets the answer go.
     */
    fun holdNextAnswer(request: String): () -> Unit = synchronized(this) { java.util.concurrent.CountDownLatch(1).also { heldAnswers[request] = it }::countDown }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val held = synchronized(this) { heldAnswers.keys.firstOrNull { "${request.method} ${request.path}".startsWith(it) }?.let(heldAnswers::remove) }
        return answer(request).also { held?.await() }
    }

    private fun answer(request: RecordedRequest): MockResponse = synchronized(this) {
        try {
            route(Call(request))
        } catch (error: OfflineException) {
            fail(409, "connector_offline", "The device is offline.")
        } catch (error: NoSuchElementException) {
            fail(404, "not_found", error.message ?: "Not found.")
        } catch (error: Exception) {
            fail(400, "bad_request", error.message ?: "Bad request.")
        }
    }

    private inner class Call(val request: RecordedRequest) {
        val method = request.method!!
        val segments = request.requestUrl!!.pathSegments
        val body: JSONObject by lazy {
            val text = request.body.clone().readUtf8()
            if (text.isBlank() || request.getHeader("Content-Type")?.startsWith("application/json") != true) JSONObject() else JSONObject(text)
        }
        var args: List<String> = emptyList()
        val user: String? get() = tokens[request.getHeader("Authorization")?.removePrefix("Bearer ")]

        fun q(name: String): String? = request.requestUrl!!.queryParameter(name)

        /** Matches "METHOD /a/<star>/b"; each star is captured into args. */
        fun on(pattern: String): Boolean {
            val (m, path) = pattern.split(" ")
            val parts = path.trim('/').split("/")
            if (m != method || parts.size != segments.size) return false
            if (parts.indices.any { parts[it] != "*" && parts[it] != segments[it] }) return false
            args = parts.indices.filter { parts[it] == "*" }.map { segments[it] }
            return true
        }
    }

    private fun route(c: Call): MockResponse {
        // Sign-in steps and public reads need no token.
        when {
            c.on("POST /api/v1/auth/login") -> {
                val user = users.firstOrNull { (tenant, u) ->
                    tenant == c.body.optString("tenantCode") && u.getString("username") == c.body.optString("username") && u.getString("password") == c.body.optString("password")
                } ?: return fail(401, "invalid_credentials", "Organization, username or password is wrong.")
                return ok(obj("token" to obj("accessToken" to issue(loginTokens, user.second.getString("id")))))
            }
            c.on("POST /api/v1/auth/aa-sso") -> {
                val userId = loginTokens[c.request.getHeader("Authorization")?.removePrefix("Bearer ")] ?: return fail(401, "unauthorized", "Sign in again.")
                return ok(obj("ssoToken" to issue(ssoTickets, userId), "server" to obj("baseUrl" to url)))
            }
            c.on("POST /auth/sso/exchange") -> {
                val userId = ssoTickets.remove(c.body.getString("ssoToken")) ?: return fail(401, "invalid_sso_token", "The sign-in ticket is not valid.")
                return ok(tokenResponse(userId))
            }
            // The browser is signed in as the first user: authorize answers at once with a code.
            c.on("GET /oauth/authorize") -> {
                val code = issue(authCodes, users.first().second.getString("id"))
                authChallenges[code] = c.q("code_challenge") + " " + c.q("redirect_uri")
                return MockResponse().setResponseCode(302).setHeader("Location", "${c.q("redirect_uri")}?code=$code&state=${c.q("state")}")
            }
            c.on("POST /oauth/token") -> {
                val form = ("http://form/?" + c.request.body.clone().readUtf8()).toHttpUrl()
                val code = form.queryParameter("code").orEmpty()
                val verifier = MessageDigest.getInstance("SHA-256").digest(form.queryParameter("code_verifier").orEmpty().toByteArray())
                val expected = Base64.getUrlEncoder().withoutPadding().encodeToString(verifier) + " " + form.queryParameter("redirect_uri")
                // A grant_type other than authorization_code gets the error code invalid_grant in
                // this stub, whereas OAuth names that case unsupported_grant_type.
                if (form.queryParameter("grant_type") != "authorization_code" || authChallenges.remove(code) != expected) return fail(400, "invalid_grant", "The sign-in code is not valid.")
                return ok(tokenResponse(authCodes.remove(code)!!))
            }
            c.on("GET /auth/config") -> return ok(seed.getJSONObject("authConfig"))
            c.on("GET /announcement") -> return ok(obj("announcement" to announcement))
            c.on("GET /app-releases/android/latest") -> return ok(obj("release" to release?.let { obj("versionName" to it.first, "downloadUrl" to "$url/app-releases/android/${it.first}.apk") }))
            c.on("GET /app-releases/android/*") -> {
                val apk = release?.takeIf { c.args[0] == it.first + ".apk" }?.second ?: throw NoSuchElementException("Unknown release.")
                return MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive").setBody(Buffer().write(apk))
            }
            c.on("POST /auth/mobile-login") -> {
                val approver = shownQrCodes.remove(c.body.getString("qrCode")) ?: return fail(404, "unknown_qr_code", "This QR code is not valid.")
                val login = obj("requestId" to "login-" + UUID.randomUUID(), "pollToken" to UUID.randomUUID().toString(), "expiresAt" to Instant.now().plusSeconds(300).toString(), "status" to "pending")
                mobileLogins[login.getString("requestId")] = login
                loginUsers[login.getString("requestId")] = approver
                return ok(login)
            }
            c.on("GET /auth/mobile-login/*") -> return ok(obj("status" to mobileLogin(c).getString("status")))
            c.on("POST /auth/mobile-login/*/exchange") -> {
                val login = mobileLogin(c)
                if (login.getString("status") != "approved") return fail(409, "mobile_login_" + login.getString("status"), "This login can no longer be used.")
                login.put("status", "consumed")
                return ok(tokenResponse(loginUsers.getValue(login.getString("requestId"))))
            }
            c.on("GET /realtime/dashboard") -> return socket(c) { dashboardSockets += it; it.send(dashboardFrame().toString()) }
            c.on("GET /sessions/*/events/stream") -> return socket(c) { ws ->
                val after = c.q("cursor")?.removePrefix("seq:")?.toLongOrNull() ?: seq
                eventsOf(c.args[0]).filter { it.getLong("sequence") > after }.forEach { ws.send(it.toString()) }
                sessionSockets.getOrPut(c.args[0]) { mutableListOf() } += ws
            }
            c.on("GET /terminals/*/stream") -> {
                val (_, prompt) = terminals[c.args[0]]?.takeIf { c.request.getHeader("Authorization") == "Bearer " + it.first } ?: return fail(401, "unauthorized", "Bad terminal token.")
                return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        webSocket.send(obj("type" to "output", "data" to prompt).toString())
                    }
                    override fun onMessage(webSocket: WebSocket, text: String) {
                        val frame = JSONObject(text)
                        if (frame.optString("type") == "input") webSocket.send(obj("type" to "output", "data" to frame.getString("data")).toString())
                    }
                })
            }
            c.on("GET /transfers/*") -> {
                val (meta, bytes) = files[c.args[0]] ?: throw NoSuchElementException("Unknown transfer.")
                return MockResponse().setHeader("Content-Type", meta.getString("mediaType")).setBody(Buffer().write(bytes))
            }
        }
        val userId = c.user ?: return fail(401, "unauthorized", "Sign in again.")
        val me = users.first { it.second.getString("id") == userId }.second
        return when {
            c.on("GET /auth/me") -> ok(publicUser(me))
            c.on("PATCH /auth/me") -> ok(publicUser(me.put("displayName", c.body.getString("displayName").trim())))
            c.on("POST /auth/me/email/code") -> ok(obj("retryAfter" to 60)).also { emailCodes[userId] = c.body.getString("email") to (100000..999999).random().toString() }
            c.on("POST /auth/me/email") ->
                if (seed.getJSONObject("authConfig").optBoolean("emailVerificationRequired") && emailCodes[userId] != c.body.getString("email") to c.body.optString("code")) {
                    fail(422, "invalid_email_code", "The code is not valid.")
                } else ok(publicUser(me.put("email", c.body.getString("email")).put("emailVerified", true))).also { emailCodes.remove(userId) }
            c.on("PUT /auth/me/avatar") -> ok(publicUser(me.put("avatarUrl", c.body.getString("dataUrl"))))
            c.on("DELETE /auth/me/avatar") -> ok(publicUser(me.apply { remove("avatarUrl") }))
            c.on("POST /auth/me/password") -> {
                if (c.body.getString("newPassword").length < seed.getJSONObject("authConfig").optInt("passwordMinLength", 8)) fail(422, "password_too_short", "The password is too short.")
                else { me.put("password", c.body.getString("newPassword")); ok(JSONObject()) }
            }
            c.on("POST /auth/logout") -> { tokens.values.removeAll { it == userId }; ok(JSONObject()) }
            c.on("POST /realtime/tickets") -> ok(obj("ticket" to issue(tickets, userId), "expiresAt" to Instant.now().plusSeconds(60).toString(), "serverTime" to now()))
            c.on("GET /dashboard") -> ok(dashboard())
            c.on("GET /sessions") -> {
                val archived = c.q("archived") == "true"
                val all = sessions.values.filter {
                    it.optBoolean("archived") == archived && (c.q("projectId") ?: it.optString("projectId")) == it.optString("projectId") &&
                        (c.q("connectorId") ?: it.getString("connectorId")) == it.getString("connectorId")
                }.sortedByDescending { it.optString("lastActivityAt") }
                val from = c.q("cursor")?.toInt() ?: 0
                val limit = c.q("limit")?.toInt() ?: 50
                val page = all.drop(from).take(limit)
                ok(obj("sessions" to JSONArray(page.map(::publicSession)), "hasMore" to (from + limit < all.size),
                    "nextCursor" to (from + limit).takeIf { it < all.size }?.toString(), "serverTime" to now()))
            }
            c.on("POST /sessions/archive") -> {
                val ids = c.body.getJSONArray("sessionIds").let { a -> List(a.length()) { a.getString(it) } }
                val changed = ids.mapNotNull { sessions[it] }.map { setArchived(it, c.body.getBoolean("archived")) }
                ok(obj("sessions" to JSONArray(changed.map(::publicSession)), "notFound" to JSONArray(ids.filter { it !in sessions }), "serverTime" to now()))
            }
            c.on("GET /sessions/*") -> sessionResponse(session(c))
            c.on("PATCH /sessions/*") -> {
                val s = session(c)
                c.body.optString("title").takeIf { it.isNotBlank() }?.let { s.put("title", it.trim()) }
                if (c.body.has("pinned")) s.put("pinned", c.body.getBoolean("pinned")).put("pinnedAt", if (c.body.getBoolean("pinned")) now() else JSONObject.NULL)
                if (c.body.has("archived")) setArchived(s, c.body.getBoolean("archived"))
                sessionChanged(s)
                sessionResponse(s)
            }
            c.on("POST /sessions/*/read") -> sessionResponse(session(c).put("unread", false).also(::sessionChanged))
            c.on("GET /sessions/*/timeline") -> {
                val list = items.getValue(session(c).getString("id"))
                val limit = c.q("limit")?.toInt() ?: 100
                val before = c.q("beforeSeq")?.toLong()
                val page = if (before != null) list.filter { it.getLong("seq") < before }.takeLast(limit)
                else list.filter { it.getLong("seq") > (c.q("afterSeq")?.toLong() ?: 0) }.take(limit)
                ok(obj("items" to JSONArray(page), "nextSeq" to (page.lastOrNull()?.getLong("seq") ?: c.q("afterSeq")?.toLong() ?: 0),
                    "hasMore" to (page.size == limit), "serverTime" to now()))
            }
            c.on("GET /sessions/*/runtime/state") -> ok(obj("state" to runtimeState(session(c)), "serverTime" to now()))
            c.on("GET /sessions/*/runtime/capabilities") -> session(c).let { ok(obj("connectorId" to it.getString("connectorId"), "capabilitySet" to capabilitySet(it), "serverTime" to now())) }
            c.on("GET /sessions/*/runtime/notices") -> ok(obj("notices" to JSONArray(notices.getValue(session(c).getString("id")).filter { it.getString("status") == "open" }), "serverTime" to now()))
            c.on("POST /sessions/*/runtime/notices/*/responses") -> {
                val s = session(c)
                val notice = notices.getValue(s.getString("id")).firstOrNull { it.getString("noticeId") == c.args[1] } ?: throw NoSuchElementException("Unknown notice.")
                if (notice.getString("status") != "open") return fail(409, "notice_closed", "This request was already answered.")
                notice.put("status", "answered").put("response", obj("actionId" to c.body.getString("actionId"), "input" to c.body.opt("input")))
                event(s.getString("id"), "runtime.notice.updated", obj("notice" to notice))
                if (notices.getValue(s.getString("id")).none { it.getString("status") == "open" }) s.put("status", "idle").also(::sessionChanged)
                ok(obj("notice" to notice))
            }
            c.on("GET /sessions/*/runtime/model-catalog") -> { session(c); ok(obj("catalog" to seed.getJSONObject("modelCatalog"), "serverTime" to now())) }
            c.on("GET /sessions/*/runtime/permission-catalog") -> { session(c); ok(obj("catalog" to seed.getJSONObject("permissionCatalog"), "serverTime" to now())) }
            c.on("GET /sessions/*/runtime/commands") -> { session(c); ok(obj("commands" to seed.getJSONArray("commands"))) }
            c.on("POST /sessions/*/runtime/commands") -> {
                val command = seed.getJSONArray("commands").objects().firstOrNull { it.getString("commandId") == c.body.getString("commandId") } ?: throw NoSuchElementException("Unknown command.")
                addItem(online(session(c)), obj("kind" to "message", "role" to "system", "text" to command.getString("label") + ": done"))
                ok(obj("status" to "accepted"))
            }
            c.on("POST /sessions/*/messages") -> {
                val s = online(session(c))
                val attachments = JSONArray(c.body.optJSONArray("attachments")?.objects().orEmpty().map { files[it.getString("fileId")]?.first ?: throw NoSuchElementException("Unknown attachment.") })
                val item = addItem(s, obj("kind" to "message", "role" to "user", "text" to c.body.getString("text"), "clientMessageId" to c.body.optString("clientMessageId"), "attachments" to attachments))
                addItem(s, obj("kind" to "message", "role" to "assistant", "text" to "Received: " + c.body.getString("text")))
                ok(obj("item" to item, "attachments" to attachments))
            }
            c.on("POST /sessions/*/interrupt") -> { sessionChanged(online(session(c)).put("status", "idle")); ok(JSONObject()) }
            c.on("PUT /sessions/*/takeover") -> sessionResponse(session(c).put("takeover", c.body.getBoolean("enabled")).also(::sessionChanged))
            c.on("POST /sessions/*/native-history") -> {
                val s = online(session(c))
                val native = nativeHistories[s.getString("id")] ?: throw NoSuchElementException("No native history.")
                when {
                    c.body.getBoolean("interrupt") -> native.put("cliRunning", true).put("handedBack", true).also { sessionChanged(s.put("status", "idle")) }
                    native.getBoolean("cliRunning") -> return fail(409, s.getString("runtime") + "_cli_exit_required", "Exit the command-line Agent first.")
                    else -> c.body.getJSONObject("history").getJSONArray("items").objects().forEach { addItem(s, obj("kind" to "message", "role" to it.getString("role"), "text" to it.getString("text"))) }
                }
                MockResponse().setResponseCode(204)
            }
            c.on("POST /sessions/*/shares") -> if (c.body.optString("scope") == "reply" && !c.body.has("itemId")) fail(400, "share_item_required", "A reply share names its reply.")
                else UUID.randomUUID().toString().let { id ->
                    shares[id] = obj("sessionId" to session(c).getString("id"), "scope" to c.body.getString("scope"), "itemId" to c.body.opt("itemId"))
                    ok(obj("url" to "$url/share/$id"))
                }
            c.on("POST /sessions/*/attachments") -> {
                val s = session(c)
                val reader = MultipartReader(c.request.body.clone(), c.request.getHeader("Content-Type")!!.toMediaType().parameter("boundary")!!)
                val uploaded = JSONArray()
                while (true) {
                    val part = reader.nextPart() ?: break
                    val bytes = part.body.readByteArray()
                    val meta = obj("fileId" to "file-" + UUID.randomUUID(), "name" to Regex("filename=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1),
                        "mediaType" to (part.headers["Content-Type"] ?: "application/octet-stream"), "size" to bytes.size, "sha256" to sha256(bytes), "sessionId" to s.getString("id"))
                    files[meta.getString("fileId")] = meta to bytes
                    uploaded.put(meta)
                }
                ok(obj("attachments" to uploaded))
            }
            c.on("GET /sessions/*/attachments/*") -> {
                val (meta, bytes) = files[c.args[1]]?.takeIf { it.first.getString("sessionId") == session(c).getString("id") } ?: throw NoSuchElementException("Unknown attachment.")
                MockResponse().setHeader("Content-Type", meta.getString("mediaType")).setHeader("X-Sha256", meta.getString("sha256"))
                    .setHeader("X-File-Name", meta.getString("name")).setBody(Buffer().write(bytes))
            }
            c.on("GET /sessions/*/planning") -> ok(plan(session(c)))
            c.on("POST /sessions/*/planning/commands") -> ok(planCommand(session(c), c.body))
            c.on("GET /sessions/*/events") -> {
                val after = c.q("cursor")?.removePrefix("seq:")?.toLongOrNull() ?: 0
                val all = eventsOf(session(c).getString("id"))
                // A cursor ahead of the server's sequence is unknown here: the client reloads instead.
                if (after > seq) ok(obj("events" to JSONArray(), "snapshotRequired" to true, "reason" to "cursor_unknown"))
                else all.filter { it.getLong("sequence") > after }.take(c.q("limit")?.toInt() ?: 200).let {
                    ok(obj("events" to JSONArray(it), "nextCursor" to "seq:" + (it.lastOrNull()?.getLong("sequence") ?: after), "snapshotRequired" to false))
                }
            }
            c.on("GET /projects") -> ok(obj("projects" to JSONArray(projects.values.map(::publicProject))))
            c.on("POST /projects") -> {
                val name = c.body.optString("name").ifBlank { c.body.getString("workspacePath").trimEnd('/').substringAfterLast('/') }
                if (projects.values.any { it.getString("name") == name }) return fail(409, "project_name_conflict", "A project with this name exists.")
                val project = obj("id" to "proj-" + UUID.randomUUID(), "userId" to userId, "connectorId" to device(c.body.getString("connectorId")).getString("id"), "name" to name,
                    "workspacePath" to c.body.getString("workspacePath"), "pinned" to false, "createdAt" to now(), "updatedAt" to now(), "manuallyCreated" to true)
                projects[project.getString("id")] = project
                dashboardChanged()
                ok(obj("project" to publicProject(project)))
            }
            c.on("PATCH /projects/*") -> {
                val project = projects[c.args[0]] ?: throw NoSuchElementException("Unknown project.")
                c.body.optString("name").takeIf { it.isNotBlank() }?.trim()?.let { name ->
                    if (projects.values.any { it !== project && it.getString("name") == name }) return fail(409, "project_name_conflict", "A project with this name exists.")
                    project.put("name", name)
                }
                if (c.body.has("pinned")) project.put("pinned", c.body.getBoolean("pinned")).put("pinnedAt", if (c.body.getBoolean("pinned")) now() else JSONObject.NULL)
                project.put("updatedAt", now())
                dashboardChanged()
                ok(obj("project" to publicProject(project)))
            }
            c.on("POST /projects/*/archive-sessions") || c.on("POST /projects/*/restore") -> {
                val archive = c.segments.last() == "archive-sessions"
                val changed = sessions.values.filter { it.optString("projectId") == c.args[0] && it.optBoolean("archived") != archive }.map { setArchived(it, archive) }
                ok(obj("sessions" to JSONArray(changed.map(::publicSession))))
            }
            c.on("GET /connectors") -> ok(obj("connectors" to JSONArray(devices.values.map(::publicDevice))))
            c.on("POST /connectors") -> {
                val device = obj("id" to "dev-" + UUID.randomUUID(), "name" to c.body.getString("name"), "deviceOs" to null, "status" to "offline", "lastSeenAt" to null,
                    "createdAt" to now(), "runtimeTypes" to JSONArray(), "runtimes" to JSONArray(), "files" to JSONObject(), "texts" to JSONObject())
                devices[device.getString("id")] = device
                dashboardChanged()
                ok(obj("connector" to publicDevice(device), "connectorToken" to "connector-" + UUID.randomUUID(), "serverUrl" to url))
            }
            c.on("GET /connectors/*") -> ok(obj("connector" to publicDevice(device(c.args[0]))))
            c.on("PATCH /connectors/*") -> ok(obj("connector" to publicDevice(device(c.args[0]).put("name", c.body.getString("name").trim())))).also { dashboardChanged() }
            c.on("DELETE /connectors/*") -> {
                val id = device(c.args[0]).getString("id")
                devices.remove(id)
                sessions.values.removeAll { it.getString("connectorId") == id }
                dashboardChanged()
                ok(JSONObject())
            }
            c.on("POST /connectors/*/token") -> {
                val device = device(c.args[0]).put("status", "offline")
                dashboardChanged()
                ok(obj("connector" to publicDevice(device), "connectorToken" to "connector-" + UUID.randomUUID(), "serverUrl" to url))
            }
            c.on("POST /connectors/*/sessions/archive") -> {
                val changed = sessions.values.filter {
                    it.getString("connectorId") == c.args[0] && it.optBoolean("archived") != c.body.getBoolean("archived") &&
                        (c.body.optString("workspacePath").ifBlank { null } ?: it.optString("cwd")) == it.optString("cwd")
                }.map { setArchived(it, c.body.getBoolean("archived")) }
                ok(obj("sessions" to JSONArray(changed.map(::publicSession))))
            }
            c.on("GET /connectors/*/runtimes") -> ok(obj("connectorId" to c.args[0], "runtimes" to runtimesOf(c.args[0]), "serverTime" to now()))
            c.on("GET /connectors/*/runtime-types") -> ok(runtimeTypes(device(c.args[0])))
            c.on("POST /connectors/*/runtime-types/discover") -> ok(runtimeTypes(online(device(c.args[0]))))
            c.on("POST /connectors/*/runtimes") -> {
                val device = online(device(c.args[0]))
                val type = device.getJSONArray("runtimeTypes").objects().firstOrNull { it.getString("runtimeType") == c.body.getString("runtimeType") && it.optBoolean("available") }
                    ?: return fail(422, "runtime_type_unavailable", "This agent is not available on the device.")
                val runtime = obj("id" to "rt-" + UUID.randomUUID(), "runtimeType" to type.getString("runtimeType"), "typeDisplayName" to type.getString("displayName"),
                    "name" to c.body.getString("name"), "configured" to true, "active" to c.body.optBoolean("active"), "status" to if (c.body.optBoolean("active")) "running" else "stopped",
                    "present" to true, "isDefaultInstance" to (runtimesOf(c.args[0]).length() == 0), "canActivate" to true, "config" to c.body.optJSONObject("config"),
                    "schema" to type.opt("schema"), "uiSchema" to type.opt("uiSchema"), "defaults" to type.opt("defaults"))
                device.getJSONArray("runtimes").put(runtime)
                ok(obj("runtime" to publicRuntime(c.args[0], runtime)))
            }
            c.on("PUT /connectors/*/runtimes/*/config") -> runtimeResponse(c) { it.put("config", c.body.getJSONObject("config")).put("configured", true) }
            c.on("DELETE /connectors/*/runtimes/*/config") -> runtimeResponse(c) { it.put("config", JSONObject.NULL).put("configured", false).put("active", false).put("status", "stopped") }
            c.on("PATCH /connectors/*/runtimes/*") -> runtimeResponse(c) {
                c.body.optString("name").takeIf { n -> n.isNotBlank() }?.let { n -> it.put("name", n.trim()) }
                if (c.body.has("active")) it.put("active", c.body.getBoolean("active")).put("status", if (c.body.getBoolean("active")) "running" else "stopped")
            }
            c.on("POST /connectors/*/runtimes/*/components") -> runtimeResponse(c) { it.put("components", c.body) }
            c.on("GET /connectors/*/runtimes/*/capabilities") -> {
                runtime(c)
                ok(obj("connectorId" to c.args[0], "capabilitySet" to obj("revision" to 1, "capabilities" to seed.getJSONArray("capabilities")), "serverTime" to now()))
            }
            c.on("POST /connectors/*/runtimes/*/workspaces/prepare") -> {
                online(device(c.args[0])); runtime(c)
                val catalog = seed.getJSONObject("modelCatalog")
                val models = catalog.getJSONArray("models").objects()
                ok(obj("preparationId" to "prep-" + UUID.randomUUID(), "expectedRevision" to 1, "catalogRevision" to catalog.getLong("revision"), "catalog" to catalog,
                    "configuration" to obj("schema" to obj("type" to "object"), "values" to JSONObject()),
                    "inputModalitiesByModel" to JSONObject().apply { models.forEach { m -> m.optJSONArray("inputModalities")?.let { put(m.getString("id"), it) } } },
                    "defaultModelId" to (models.firstOrNull { it.optBoolean("default") } ?: models.firstOrNull())?.getString("id")))
            }
            c.on("GET /connectors/*/runtimes/*/model-catalog") -> { runtime(c); ok(obj("catalog" to seed.getJSONObject("modelCatalog"), "serverTime" to now())) }
            c.on("GET /connectors/*/runtimes/*/permission-catalog") -> { runtime(c); ok(obj("catalog" to seed.getJSONObject("permissionCatalog"), "serverTime" to now())) }
            c.on("GET /connectors/*/files") -> {
                val device = online(device(c.args[0]))
                val path = c.q("path") ?: device.getJSONObject("files").keys().next()
                ok(obj("path" to path, "entries" to (device.getJSONObject("files").optJSONArray(path) ?: throw NoSuchElementException("No such directory."))))
            }
            c.on("GET /connectors/*/files/text") -> {
                val path = c.q("path")!!
                ok(obj("path" to path, "content" to (online(device(c.args[0])).getJSONObject("texts").opt(path) ?: throw NoSuchElementException("No such file.")), "truncated" to false, "binary" to false))
            }
            c.on("POST /connectors/*/files/transfers") -> {
                val path = c.body.getString("path")
                val device = online(device(c.args[0]))
                val bytes = (device.getJSONObject("texts").opt(path) as? String)?.toByteArray()
                    ?: Base64.getDecoder().decode(device.optJSONObject("images")?.optString(path).orEmpty().ifEmpty { throw NoSuchElementException("No such file.") })
                if (bytes.size > c.body.optLong("maxBytes", Long.MAX_VALUE)) return fail(413, "file_too_large", "The file is too large.")
                val meta = obj("path" to path, "name" to path.substringAfterLast('/'), "size" to bytes.size, "sha256" to sha256(bytes), "mediaType" to if (path.endsWith(".png")) "image/png" else "text/plain",
                    "transferId" to "xfer-" + UUID.randomUUID())
                files[meta.getString("transferId")] = meta.put("downloadUrl", url + "/transfers/" + meta.getString("transferId")) to bytes
                ok(meta)
            }
            c.on("POST /connectors/*/terminals") -> {
                val device = online(device(c.args[0]))
                val id = "term-" + UUID.randomUUID()
                // The shell's prompt: user@host:cwd, with the user's home shown as ~.
                val username = me.getString("username")
                val cwd = c.body.optString("cwd").ifBlank { "~" }.replace(Regex("^/(home|Users)/$username"), "~")
                terminals[id] = UUID.randomUUID().toString() to "$username@${device.getString("name").lowercase().replace(' ', '-')}:$cwd$ "
                ok(obj("terminalId" to id, "streamUrl" to "$url/terminals/$id/stream", "authorizationToken" to terminals.getValue(id).first))
            }
            c.on("POST /runtime-workflows/creations") -> {
                val b = c.body
                val device = online(device(b.getString("connectorId")))
                val runtime = device.getJSONArray("runtimes").objects().firstOrNull { it.getString("id") == b.optString("runtimeId") } ?: throw NoSuchElementException("Unknown agent.")
                // A runtime whose data names creation prompts asks them one by one before the session exists.
                val prompts = runtime.optJSONArray("creationPrompts")?.objects().orEmpty()
                if (prompts.isNotEmpty()) {
                    val id = b.optString("createOperationId").ifBlank { "op-" + UUID.randomUUID() }
                    val op = obj("id" to id, "kind" to "creation", "sessionId" to null, "state" to obj("phase" to "awaiting_input", "messageAccepted" to false,
                        "canCancel" to true, "canCancelInitialization" to false, "interactions" to JSONArray()))
                    creations[id] = Triple(b, runtime, prompts)
                    operations[id] = op
                    return ok(askPrompt(op, 0))
                }
                createSessionFrom(b, device, runtime, b.optString("createOperationId"))
            }
            c.on("POST /runtime-workflows/*/*/responses") -> {
                val op = operations[c.args[1]] ?: throw NoSuchElementException("Unknown operation.")
                val open = op.getJSONObject("state").getJSONArray("interactions").objects().firstOrNull { it.getString("interactionId") == c.body.getString("interactionId") }
                    ?: return fail(409, "interaction_closed", "This prompt is no longer open.")
                val (b, runtime, prompts) = creations.getValue(op.getString("id"))
                val next = open.getInt("index") + 1
                when {
                    c.body.getString("actionId") == "cancel" -> cancelOperation(op)
                    next < prompts.size -> askPrompt(op, next)
                    else -> createSessionFrom(b, device(b.getString("connectorId")), runtime, op.getString("id"))
                }
                ok(operations.getValue(op.getString("id")))
            }
            c.on("GET /runtime-workflows/*/*") -> ok(operations[c.args[1]] ?: throw NoSuchElementException("Unknown operation."))
            c.on("POST /runtime-workflows/*/*/cancel") -> {
                val op = operations[c.args[1]] ?: throw NoSuchElementException("Unknown operation.")
                if (op.getJSONObject("state").optBoolean("canCancel")) cancelOperation(op)
                ok(op)
            }
            c.on("POST /runtime-workflows/sessions/*/operations") || c.on("POST /runtime-workflows/sessions/*/recover") || c.on("POST /runtime-workflows/sessions/*/close") ->
                operation("session_" + c.segments.last(), online(session(c)).getString("id"), null, "completed", true)
            c.on("GET /runtime-workflows/sessions/*/configuration") -> ok(configurations.getOrPut(session(c).getString("id")) { obj("values" to JSONObject(), "revision" to 0) })
            c.on("POST /runtime-workflows/sessions/*/configuration") -> {
                val config = configurations.getOrPut(session(c).getString("id")) { obj("values" to JSONObject(), "revision" to 0) }
                c.body.optJSONObject("values")?.let { v -> v.keys().forEach { config.getJSONObject("values").put(it, v.get(it)) } }
                ok(config.put("revision", config.getLong("revision") + 1))
            }
            else -> fail(404, "not_found", "No such endpoint: ${c.method} /${c.segments.joinToString("/")}")
        }
    }

    private fun session(c: Call) = sessions[c.args[0]] ?: throw NoSuchElementException("Unknown session.")
    private fun device(id: String) = devices[id] ?: throw NoSuchElementException("Unknown device.")
    private fun runtime(c: Call) = device(c.args[0]).getJSONArray("runtimes").objects().firstOrNull { it.getString("id") == c.args[1] } ?: throw NoSuchElementException("Unknown agent.")

    /** Work that needs the device itself fails while it is offline. */
    private fun online(target: JSONObject): JSONObject {
        val device = if (target.has("connectorId")) devices[target.getString("connectorId")] else target
        if (device?.optString("status") != "online") throw OfflineException()
        return target
    }

    private class OfflineException : Exception()

    private fun mobileLogin(c: Call) =
        mobileLogins[c.args[0]]?.takeIf { it.getString("pollToken") == (c.q("pollToken") ?: c.body.optString("pollToken")) } ?: throw NoSuchElementException("Unknown login.")

    /**
     * The token response gives expires_in 3600, which an OAuth client reads as the access token's
     * lifetime in seconds, but this stub never expires it: the token stays in tokens until POST
     * /auth/logout drops every token of that user. The refresh_token is a fresh random value that
     * is never stored, and POST /oauth/token takes only the authorization_code grant, so a refresh
     * request gets 400 invalid_grant here, unlike an OAuth server that issues refresh tokens and
     * honours them.
     */
    private fun tokenResponse(userId: String) =
        obj("access_token" to issue(tokens, userId), "token_type" to "Bearer", "expires_in" to 3600, "scope" to "", "refresh_token" to UUID.randomUUID().toString())

    private fun issue(map: MutableMap<String, String>, userId: String) = UUID.randomUUID().toString().also { map[it] = userId }

    private fun publicUser(u: JSONObject) = JSONObject(u, arrayOf("id", "username", "displayName", "email", "emailVerified", "avatarUrl", "role"))
    private fun publicDevice(d: JSONObject) = JSONObject(d, arrayOf("id", "name", "deviceOs", "status", "lastSeenAt", "createdAt"))
    private fun publicSession(s: JSONObject) = JSONObject(s.toString()).put("connectorStatus", devices[s.getString("connectorId")]?.optString("status") ?: "offline")
    private fun publicRuntime(connectorId: String, r: JSONObject) = JSONObject(r.toString()).put("connectorId", connectorId)
    private fun runtimesOf(connectorId: String) = JSONArray(device(connectorId).getJSONArray("runtimes").objects().map { publicRuntime(connectorId, it) })
    private fun runtimeTypes(d: JSONObject) =
        obj("connectorId" to d.getString("id"), "runtimeTypes" to JSONArray(d.getJSONArray("runtimeTypes").objects().map { JSONObject(it.toString()).put("connectorId", d.getString("id")) }))

    private fun runtimeResponse(c: Call, change: (JSONObject) -> Unit): MockResponse {
        val runtime = runtime(c)
        change(runtime)
        return ok(obj("runtime" to publicRuntime(c.args[0], runtime)))
    }

    private fun publicProject(p: JSONObject): JSONObject {
        val own = sessions.values.filter { it.optString("projectId") == p.getString("id") }
        val active = own.count { !it.optBoolean("archived") }
        return JSONObject(p.toString()).put("activeSessionCount", active).put("lastActivityAt", own.maxOfOrNull { it.optString("lastActivityAt") })
            .put("sidebarSessionCounts", obj("active" to active, "archived" to own.size - active))
    }

    private fun sessionResponse(s: JSONObject) = ok(obj("session" to publicSession(s), "serverTime" to now()))

    private fun runtimeState(s: JSONObject) = obj("status" to s.optString("status", "idle"), "revision" to seq, "updatedAt" to s.optString("updatedAt"))

    private fun capabilitySet(s: JSONObject): JSONObject {
        val offline = devices[s.getString("connectorId")]?.optString("status") != "online"
        return obj("revision" to 1, "capabilities" to JSONArray(seed.getJSONArray("capabilities").objects().map {
            JSONObject(it.toString()).put("sessionId", s.getString("id")).put("runtime", s.opt("runtime")).put("runtimeId", s.opt("runtimeId"))
                .put("available", !offline).put("unavailableReason", if (offline) "connector_offline" else null)
                .also { c -> if (!offline && c.getString("capabilityId") == "session.message" && !s.optBoolean("takeover", true)) c.put("available", false).put("unavailableReason", "takeover_required") }
        } + listOfNotNull(nativeHistories[s.getString("id")]?.let {
            obj("capabilityId" to "session.native_history", "version" to "1", "scope" to "session", "sessionId" to s.getString("id"), "runtime" to s.opt("runtime"),
                "supported" to true, "available" to !offline, "allowed" to true, "parameters" to JSONObject(it.toString()))
        })))
    }

    private fun setArchived(s: JSONObject, archived: Boolean): JSONObject {
        s.put("archived", archived).put("archivedAt", if (archived) now() else JSONObject.NULL)
        sessionChanged(s)
        return s
    }

    private fun newItem(sessionId: String, item: JSONObject) =
        item.put("seq", ++seq).put("id", "item-$seq").put("sessionId", sessionId).put("createdAt", item.optString("createdAt").ifBlank { now() })

    private fun addItem(s: JSONObject, item: JSONObject): JSONObject {
        val id = s.getString("id")
        items.getValue(id) += newItem(id, item)
        s.put("lastActivityAt", now())
        event(id, "timeline.item_created", obj("item" to item))
        sessionChanged(s)
        return item
    }

    private fun sessionChanged(s: JSONObject) {
        s.put("updatedAt", now())
        event(s.getString("id"), "session.meta.updated", obj("session" to publicSession(s)))
        event(s.getString("id"), "runtime.state.updated", obj("state" to runtimeState(s)))
        dashboardChanged()
    }

    private fun eventsOf(sessionId: String) = events.getOrPut(sessionId) { mutableListOf() }

    private fun event(sessionId: String, type: String, payload: JSONObject) {
        val sequence = ++seq
        val envelope = obj("eventId" to "evt-$sequence", "sessionId" to sessionId, "sequence" to sequence, "cursor" to "seq:$sequence", "type" to type,
            "occurredAt" to now(), "payload" to payload)
        eventsOf(sessionId) += envelope
        sessionSockets[sessionId]?.forEach { it.send(envelope.toString()) }
    }

    private fun dashboard() =
        obj("devices" to JSONArray(devices.values.map(::publicDevice)), "sessions" to JSONArray(sessions.values.filter { !it.optBoolean("archived") }.map(::publicSession)),
            "projects" to JSONArray(projects.values.map(::publicProject)), "hasMore" to false, "nextCursor" to null, "serverTime" to now(), "cursor" to "seq:$seq")

    private fun dashboardFrame() = obj("type" to "dashboard.snapshot", "snapshot" to dashboard())

    private fun dashboardChanged() {
        if (dashboardSockets.isEmpty()) return
        val frame = dashboardFrame().toString()
        dashboardSockets.forEach { it.send(frame) }
    }

    private fun socket(c: Call, opened: (WebSocket) -> Unit): MockResponse {
        if (tickets.remove(c.q("ticket")) == null) return fail(401, "unauthorized", "The realtime ticket is not valid.")
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(this@StandInServer) { opened(webSocket) }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = forget(webSocket)
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = forget(webSocket)
        })
    }

    private fun forget(webSocket: WebSocket) = synchronized(this) {
        dashboardSockets.remove(webSocket)
        sessionSockets.values.forEach { it.remove(webSocket) }
    }

    private fun createSessionFrom(b: JSONObject, device: JSONObject, runtime: JSONObject, createOperationId: String?): MockResponse {
        val id = "sess-" + UUID.randomUUID()
        val text = b.optString("text")
        val s = obj("id" to id, "title" to b.optString("title").ifBlank { text.take(40).ifBlank { "New session" } }, "connectorId" to device.getString("id"),
            "runtime" to runtime.getString("runtimeType"), "runtimeId" to runtime.getString("id"), "runtimeType" to runtime.getString("runtimeType"),
            "projectId" to b.optString("projectId").ifBlank { null }, "cwd" to b.optString("workspacePath"), "status" to "idle", "createdAt" to now(), "lastActivityAt" to now())
        sessions[id] = s; items[id] = mutableListOf(); notices[id] = mutableListOf()
        if (text.isNotBlank()) {
            addItem(s, obj("kind" to "message", "role" to "user", "text" to text))
            addItem(s, obj("kind" to "message", "role" to "assistant", "text" to "Received: $text"))
        } else sessionChanged(s)
        return operation("creation", id, createOperationId, "completed", true)
    }

    /** Opens prompt [index] of the pending creation, in the shape the runtime-workflow dialog reads. */
    private fun askPrompt(op: JSONObject, index: Int): JSONObject {
        val prompt = JSONObject(creations.getValue(op.getString("id")).third[index].toString())
        prompt.put("interactionId", op.getString("id") + ":" + index).put("ownerGeneration", "1").put("requestRevision", 1).put("status", "open").put("index", index)
        op.getJSONObject("state").put("interactions", JSONArray().put(prompt))
        return op
    }

    private fun cancelOperation(op: JSONObject) {
        op.getJSONObject("state").put("phase", "cancelled").put("canCancel", false).put("interactions", JSONArray())
    }

    private fun operation(kind: String, sessionId: String, createOperationId: String?, phase: String, accepted: Boolean): MockResponse {
        val id = createOperationId?.ifBlank { null } ?: ("op-" + UUID.randomUUID())
        val op = obj("id" to id, "kind" to kind, "sessionId" to sessionId,
            "state" to obj("phase" to phase, "messageAccepted" to accepted, "canCancel" to false, "canCancelInitialization" to false, "interactions" to JSONArray()))
        operations[id] = op
        return ok(op)
    }

    private fun plan(s: JSONObject) = planning.getOrPut(s.getString("id")) {
        obj("sessionId" to s.getString("id"), "effectiveMode" to "default", "freshness" to "fresh", "epoch" to "1", "revision" to 0, "proposals" to JSONArray(),
            "capabilities" to obj("actions" to JSONArray(listOf("enter_plan", "submit_task"))))
    }

    /** enter_plan/exit_plan switch mode; submit_task proposes a plan for review; approve/revise/dismiss answer it; execute runs it. */
    private fun planCommand(s: JSONObject, body: JSONObject): JSONObject {
        val p = plan(s).put("revision", plan(s).getInt("revision") + 1)
        val review = p.optJSONObject("review")
        fun setReview(status: String) = review?.put("status", status) ?: throw IllegalStateException("There is no plan to review.")
        when (body.getString("command")) {
            "enter_plan" -> p.put("effectiveMode", "plan")
            "exit_plan" -> p.put("effectiveMode", "default")
            "submit_task" -> {
                p.remove("execution") // a new plan has not started
                val content = body.getString("content")
                val doc = obj("planId" to "plan-" + p.getInt("revision"), "revision" to 1, "contentHash" to "sha256:" + sha256(content.toByteArray()),
                    "title" to content.lineSequence().first().take(60), "markdown" to "1. $content", "createdAt" to now())
                p.put("effectiveMode", "plan").put("proposal", doc).put("proposals", p.getJSONArray("proposals").put(doc))
                    .put("review", obj("reviewId" to "review-" + p.getInt("revision"), "planId" to doc.getString("planId"), "planRevision" to 1, "contentHash" to doc.getString("contentHash"), "status" to "open"))
                    .put("capabilities", obj("actions" to JSONArray(listOf("approve", "revise", "dismiss"))))
            }
            "approve" -> { setReview("approved"); p.put("capabilities", obj("actions" to JSONArray(listOf("execute")))) }
            "revise" -> setReview("revision_requested").put("feedback", body.optString("feedback"))
            "dismiss" -> { setReview("dismissed"); p.remove("proposal"); p.put("capabilities", obj("actions" to JSONArray(listOf("submit_task")))) }
            "execute" -> {
                online(s)
                p.put("execution", obj("status" to "started", "retryable" to false)).put("effectiveMode", "default")
                addItem(s, obj("kind" to "message", "role" to "assistant", "text" to "Executing the plan: " + p.optJSONObject("proposal")?.optString("title")))
            }
            else -> throw IllegalArgumentException("Unknown planning command.")
        }
        event(s.getString("id"), "planning.updated", obj("planning" to p))
        return p
    }

    companion object {
        private val instance by lazy { StandInServer().start() }

        /**
         * One stand-in per class loader, started on first use. Each use points the app's settings at it, as the
         * JVM's settings are shared by Robolectric's class loaders and the plain tests'.
         */
        val shared: StandInServer
            get() = instance.also {
                System.setProperty("allevex.cloudOrigin", it.url)
                System.setProperty("allevex.officialServerUrl", it.url)
            }

        const val TENANT = "acme"
        const val USERNAME = "alice"
        const val PASSWORD = "wonderland-7"

        private fun now() = Instant.now().toString()
        private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
        private fun JSONArray.objects() = List(length()) { getJSONObject(it) }
        private fun obj(vararg pairs: Pair<String, Any?>) = JSONObject().apply { pairs.forEach { (k, v) -> put(k, v ?: JSONObject.NULL) } }
        private fun ok(body: JSONObject) = MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())
        private fun fail(status: Int, code: String, message: String) =
            MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(obj("error" to obj("code" to code, "message" to message)).toString())

        /** Starts the shared stand-in and tells where it is and how to sign in. */
        fun announce(): StandInServer = shared.also {
            println("Stand-in server: ${it.url}  (sign in: organization $TENANT, user $USERNAME, password $PASSWORD)")
        }
    }
}
