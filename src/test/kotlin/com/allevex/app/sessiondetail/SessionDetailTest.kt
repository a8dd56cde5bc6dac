/*
 * Hosts SessionDetailScreen in a bare ComponentActivity and checks the timeline, paging to older
 * items, live and reconnected updates, sending with a per-session draft, retrying a failed send,
 * tool grouping with copy, and tap-to-load workspace images. All tests share one server from the
 * companion object, built lazily from the seed file with changes applied before it starts. sess-1
 * gets two tool items, sess-2 gets 120 extra messages and loses its notices, and a new sess-5
 * holds one reply linking an image. The realtime controller and draft store are fields, so tests
 * can force a reconnect and read drafts, and navigation is captured in navigated.
 */
package com.allevex.app.sessiondetail

import android.content.ClipboardManager
import android.os.SystemClock
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.allevex.app.R
import com.allevex.app.allText
import com.allevex.app.api.AuthApi
import com.allevex.app.api.SessionsApi
import com.allevex.app.click
import com.allevex.app.longClick
import com.allevex.app.freshClock
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.feature.files.FilesController
import com.allevex.app.feature.realtime.SessionRealtimeController
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.terminal.RemoteTerminalPool
import com.allevex.app.navigation.AppDestination
import com.allevex.app.nodes
import com.allevex.app.settle
import com.allevex.app.signedInStore
import com.allevex.app.type
import com.allevex.app.ui.designsystem.AlleVexTheme
import com.allevex.app.ui.screens.sessiondetail.SessionComposerDraftStore
import com.allevex.app.ui.screens.sessiondetail.SessionDetailScreen
import com.allevex.stubs.StandInServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The session screen against its own stand-in: sess-1 holds a tool run, sess-2 more than one page, sess-5 a reply naming a workspace image. */
@RunWith(RobolectricTestRunner::class)
class SessionDetailTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var store: AuthSessionStore
    private lateinit var drafts: SessionComposerDraftStore
    /**
     * One controller is shared by every screen this instance opens, so requestImmediateReconnect
     * reaches the screen under test.
     */
    private val realtime = SessionRealtimeController()
    /**
     * Set by the screen's first callback. It stays null until the screen navigates.
     */
    private var navigated: AppDestination? = null

    @Before
    fun signIn() {
        freshClock()
        store = signedInStore(app, server, "member")
        // Drafts are read per session id from this store, so a second screen for the same session
        // sees text typed in the first.
        drafts = SessionComposerDraftStore(app, "user-1")
    }

    private fun open(sessionId: String): ComponentActivity {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            AlleVexTheme("light") {
                SessionDetailScreen(
                    { navigated = it }, sessionId, null, null, { error("not prepared") }, {}, { _, _ -> error("") }, { _, _ -> error("") },
                    emptyList(), SessionDetailController(store, app), realtime, FilesController(store, app.cacheDir), RemoteTerminalPool(app, store), drafts, {},
                )
            }
        }
        return activity
    }

    /**
     * The same polling as a wall-clock loop, but condition takes no argument and reads the screen
     * itself, with 90 s allowed.
     */
    private fun ComponentActivity.until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 90_000 // wall time: the shared build machine may be slow
        while (System.currentTimeMillis() < end) { if (condition()) return; settle(50); Thread.sleep(20) }
        throw AssertionError("timed out: $what in ${allText()}")
    }

    /** Drags the list down by half the window, as a reader's finger does to see older messages. */
    private fun ComponentActivity.dragDown() {
        val view = window.decorView
        val start = SystemClock.uptimeMillis()
        // Every event shares the same down time. Steps 0 to 10 move y from 25% to 75% of the
        // window height (0.25 + 10 × 0.05 = 0.75), 10 ms apart, at the horizontal centre. Each
        // pooled event is recycled after dispatch.
        fun send(action: Int, step: Int) = MotionEvent.obtain(start, start + step * 10L, action, view.width / 2f, view.height * (0.25f + step * 0.05f), 0)
            .also { view.dispatchTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, 0)
        (1..10).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, 10)
        settle()
    }

    @Test
    fun opensTheSessionWithItsTimelineAndGoesBack() {
        val activity = open("sess-1")
        activity.until("timeline") { "Found it: the submit flag was never reset. Fixed in LoginScreen.kt." in activity.allText() }
        assertTrue("Fix the login bug" in activity.allText())
        activity.click(app.getString(R.string.common_back))
        assertEquals(AppDestination.Sessions, navigated)
    }

    @Test
    fun olderMessagesLoadAtTheTop() {
        val activity = open("sess-2")
        activity.until("newest page") { "Step 119" in activity.allText() }
        // Each poll drags again, so the list keeps scrolling up until the older page with that
        // text has loaded.
        activity.until("older page") { activity.dragDown(); "Draft the release notes for 2.1." in activity.allText() }
    }

    @Test
    fun itemsAddedElsewhereArriveLiveAndAfterAReconnect() {
        val activity = open("sess-1")
        activity.until("timeline") { "Fix the login bug" in activity.allText() }
        // A short settle so the screen's realtime loop is running before the outside send arrives.
        settle(500)
        val api = SessionsApi()
        // Sent through the API under its own client message id, as another client would. The
        // screen waits for the server's "Received:" reply.
        api.sendMessage(server.url, store.readAccessToken(), "sess-1", "other-1", "From the desktop", emptyList())
        activity.until("live item") { "Received: From the desktop" in activity.allText() }
        // Forces the realtime loop to reconnect. The next message must still reach the screen
        // afterwards.
        realtime.requestImmediateReconnect()
        api.sendMessage(server.url, store.readAccessToken(), "sess-1", "other-2", "After the drop", emptyList())
        activity.until("recovered item") { "Received: After the drop" in activity.allText() }
    }

    @Test
    fun sendsAMessageAndKeepsTheDraftPerSession() {
        val activity = open("sess-1")
        activity.until("timeline") { "Fix the login bug" in activity.allText() }
        val before = SessionsApi().getSessionTimelineChanges(server.url, store.readAccessToken(), "sess-1", 0, 500).items.size
        // A send with an empty composer comes first. The later count shows that it added nothing
        // to the timeline.
        activity.click(app.getString(R.string.common_send))
        activity.type(app.getString(R.string.session_input), "Please add a test")
        activity.click(app.getString(R.string.common_send))
        assertTrue("optimistic bubble", "Please add a test" in activity.allText())
        activity.until("agent reply") { "Received: Please add a test" in activity.allText() }
        // Exactly two new items: the user's message and the server's reply to it.
        assertEquals(before + 2, SessionsApi().getSessionTimelineChanges(server.url, store.readAccessToken(), "sess-1", 0, 500).items.size)
        activity.type(app.getString(R.string.session_input), "Half a thought")
        // The second screen shares the drafts store, so the unsent text typed in the first one
        // reappears.
        val reopened = open("sess-1")
        settle()
        assertTrue("Half a thought" in reopened.allText())
    }

    @Test
    fun aFailedSendKeepsItsTextForARetryUnderTheSameId() {
        val activity = open("sess-1")
        activity.until("timeline") { "Fix the login bug" in activity.allText() }
        // Logging out on the server invalidates the token the store still holds, so the screen's
        // send is refused.
        AuthApi().logout(server.url, store.readAccessToken()) // the next send is refused
        activity.type(app.getString(R.string.session_input), "Are you there?")
        activity.click(app.getString(R.string.common_send))
        activity.until("failure") { app.getString(R.string.session_send_failed) in activity.allText() }
        // The failed send leaves a retry client message id in the session's draft. The second send
        // must reuse it rather than create a new one.
        val retryId = drafts.read("sess-1").retryClientMessageId
        assertNotNull(retryId)
        activity.click(app.getString(R.string.common_send))
        // Waits until the text appears on screen exactly twice after the second send.
        activity.until("second failure") { activity.allText().count { it == "Are you there?" } == 2 }
        assertEquals(retryId, drafts.read("sess-1").retryClientMessageId)
    }

    @Test
    fun toolRunsCollapseIntoOneExpandableGroupAndRepliesGetTheActionBarAndCopyOnLongPress() {
        val activity = open("sess-1")
        // Formatted with the count 2, matching the two tool items inserted in the companion.
        val summary = app.getString(R.string.session_tool_summary_items, 2)
        activity.until("group") { summary in activity.allText() }
        // The collapsed group hides each tool's text until the summary is clicked.
        assertFalse("ran ls -la" in activity.allText())
        assertTrue(app.getString(R.string.session_copy_reply) in activity.allText())
        activity.click(summary)
        assertTrue("ran ls -la" in activity.allText())
        val reply = "Found it: the submit flag was never reset. Fixed in LoginScreen.kt."
        activity.longClick(reply) // a long press copies an agent's message
        // The clipboard's first item must equal the reply text exactly.
        assertEquals(reply, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun aWorkspaceImageTheReplyLinksToLoadsOnTap() {
        val activity = open("sess-5")
        val tap = app.getString(R.string.session_workspace_image_tap_to_load)
        activity.until("placeholder") { tap in activity.allText() }
        activity.click(tap)
        // Loaded means the tap placeholder is gone and the linked file's name, logo.png, is shown.
        activity.until("image") { tap !in activity.allText() && "logo.png" in activity.allText() }
    }

    companion object {
        /**
         * by lazy in the companion: built once for the class on first use in signIn and shared by
         * all its tests, so a change one test makes on the server carries over to the next.
         */
        private val server: StandInServer by lazy {
            val seed = JSONObject(File("stubs/standin-data.json").readText())
            val sessions = seed.getJSONArray("sessions")
            fun session(id: String) = (0 until sessions.length()).map { sessions.getJSONObject(it) }.first { it.getString("id") == id }
            fun items(id: String) = session(id).getJSONArray("items")
            val first = items("sess-1")
            // Takes the second item of sess-1 out and puts it back after the two tool items. For
            // example, [a, r, b] becomes [a, b, tool, tool, r].
            val reply = first.remove(1)
            first.put(JSONObject().put("kind", "tool").put("text", "ran ls -la")).put(JSONObject().put("kind", "tool").put("text", "ran git status")).put(reply)
            val second = items("sess-2")
            session("sess-2").remove("notices") // the long list needs the room its notice cards take
            val image = JSONObject().put("kind", "message").put("role", "assistant").put("text", "See [the logo](logo.png)")
            // The toString round trip makes an independent copy of sess-1, so changing the id and
            // items leaves sess-1 itself as it was.
            sessions.put(JSONObject(session("sess-1").toString()).put("id", "sess-5").put("items", JSONArray().put(image)))
            // Adds messages "Step 0" to "Step 119". "Step 119" is the newest-page check in
            // olderMessagesLoadAtTheTop.
            repeat(120) { second.put(JSONObject().put("kind", "message").put("role", "assistant").put("text", "Step $it")) }
            // The server is started from a file, so the edited seed is written to a temp file that
            // deleteOnExit removes when the JVM ends.
            val file = File.createTempFile("standin-detail", ".json").apply { writeText(seed.toString()); deleteOnExit() }
            StandInServer(file).start()
        }
    }
}
