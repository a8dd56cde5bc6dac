/*
 * Hosts SessionDetailScreen directly in a bare ComponentActivity, with real controllers built from
 * a signed-in store. It drives notices, the command list, stop, the offline and read-only
 * composers, runtime settings and the plan flow. Each test waits on screen text through until,
 * then checks the outcome on the server through the API clients. Each test instance starts its own
 * server from the seed file. Every activity opened is recorded in opened, so close tears all of
 * them down, including both activities of the takeover test.
 */
package com.allevex.app.sessiondetail

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.allevex.app.R
import com.allevex.app.allText
import com.allevex.app.api.RuntimeWorkflowApi
import com.allevex.app.api.SessionsApi
import com.allevex.app.click
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.feature.files.FilesController
import com.allevex.app.feature.realtime.SessionRealtimeController
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.terminal.RemoteTerminalPool
import com.allevex.app.settle
import com.allevex.app.signedInStore
import com.allevex.app.type
import com.allevex.app.ui.designsystem.AlleVexTheme
import com.allevex.app.ui.screens.sessiondetail.SessionComposerDraftStore
import com.allevex.app.ui.screens.sessiondetail.SessionDetailScreen
import com.allevex.stubs.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** Notices, commands, stop and takeover of the session screen, each test against a fresh stand-in. */
@RunWith(RobolectricTestRunner::class)
class RuntimeControlsTest {
    /**
     * A getter, so each access reads Robolectric's current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A field initializer: JUnit 4 builds a new instance for each test method, so each test gets
     * its own freshly seeded server.
     */
    private val server = StandInServer(File("stubs/standin-data.json")).start()
    private lateinit var store: AuthSessionStore

    @Before
    fun signIn() {
        store = signedInStore(app, server, "member")
    }

    /**
     * Each controller is added here before setup runs, so close can destroy it even if a later
     * step fails.
     */
    private val opened = mutableListOf<ActivityController<ComponentActivity>>()

    /** Ends each screen (its realtime loop with it) and the stand-in, so no work is left for the next test class. */
    @After
    fun close() {
        opened.forEach { it.pause().stop().destroy() }
        settle(1000)
        server.close()
    }

    /**
     * The callbacks that call error() fail the test if the screen ever invokes them. The session
     * id is the only input that varies between tests.
     */
    private fun open(sessionId: String): ComponentActivity = Robolectric.buildActivity(ComponentActivity::class.java).also { opened += it }.setup().get().apply {
        setContent {
            AlleVexTheme("light") {
                SessionDetailScreen(
                    {}, sessionId, null, null, { error("not prepared") }, {}, { _, _ -> error("") }, { _, _ -> error("") }, emptyList(),
                    SessionDetailController(store, app), SessionRealtimeController(), FilesController(store, app.cacheDir), RemoteTerminalPool(app, store),
                    SessionComposerDraftStore(app, "user-1"), {},
                )
            }
        }
    }

    /**
     * Polls for up to 60 s of wall time, passing the current screen text to condition and
     * advancing the UI with settle(50) and a 20 ms sleep between checks. On timeout the message
     * includes the text that was on screen.
     */
    private fun ComponentActivity.until(what: String, condition: (List<String>) -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) { if (condition(allText())) return; settle(50); Thread.sleep(20) }
        throw AssertionError("timed out: $what in ${allText()}")
    }

    /**
     * Reads the open notices of sess-2 straight from the server, to confirm that answering on
     * screen left none.
     */
    private fun openNotices() = SessionsApi().getSessionRuntimeNotices(server.url, store.readAccessToken(), "sess-2").notices

    @Test
    fun answersAnApprovalAndAnInputRequest() {
        val activity = open("sess-2")
        activity.until("notices") { "Run git log?" in it && "Which version?" in it }
        activity.click("Allow")
        activity.until("approval answered") { "Run git log?" !in it }
        activity.click(app.getString(R.string.session_notice_submit))
        // Submitting with nothing filled in shows the required message instead of sending. The
        // field and the option are then filled before the second submit.
        assertTrue(app.getString(R.string.runtime_config_issue_required) in activity.allText())
        activity.type("Version", "2.1")
        activity.click("Stable")
        activity.click(app.getString(R.string.session_notice_submit))
        activity.until("input answered") { "Which version?" !in it }
        // emptyList<Any>() equals any empty list, so this passes only when the server has no
        // notices left.
        assertEquals(emptyList<Any>(), openNotices())
    }

    @Test
    fun runsACommandFromTheList() {
        val activity = open("sess-1")
        activity.until("loaded") { "Fix the login bug" in it }
        activity.click(app.getString(R.string.session_command))
        activity.until("commands") { "/compact" in it }
        activity.click("/compact")
        activity.until("accepted") { app.getString(R.string.session_command_accepted) in it }
        // Reads up to 100 timeline changes from position 0 and looks for the command's result
        // item.
        assertTrue(SessionsApi().getSessionTimelineChanges(server.url, store.readAccessToken(), "sess-1", 0, 100).items.any { it.text == "/compact: done" })
    }

    @Test
    fun stopsTheAgent() {
        val activity = open("sess-2")
        // The stop button ■ shows while the agent runs, so its disappearance is the wait for idle.
        activity.until("stop button") { "■" in it }
        activity.click("■")
        activity.until("agent idle") { "■" !in it }
        assertEquals("idle", SessionsApi().getSessionRuntimeState(server.url, store.readAccessToken(), "sess-2").state.status)
    }

    @Test
    fun readOnlyComposerSaysTheDeviceIsOfflineOrOffersTakeover() {
        val offline = open("sess-3")
        offline.until("offline composer") { app.getString(R.string.session_device_offline_placeholder) in it }
        offline.click(app.getString(R.string.session_device_offline_placeholder))
        assertTrue(app.getString(R.string.session_device_offline_title) in offline.allText())
        // Turns takeover off for sess-1 on the server before that session is opened, so its screen
        // starts read-only.
        SessionsApi().setTakeover(server.url, store.readAccessToken(), "sess-1", false)
        val activity = open("sess-1")
        activity.until("read-only composer") { app.getString(R.string.session_read_only_placeholder) in it }
        activity.click(app.getString(R.string.session_read_only_placeholder))
        // last = true picks the last node with the takeover text, the one that appears after the
        // placeholder is clicked.
        activity.click(app.getString(R.string.session_takeover), last = true)
        activity.until("composer back") { app.getString(R.string.session_input) in it }
    }

    @Test
    fun changesTheReasoningEffortFromTheLiveCatalog() {
        val activity = open("sess-1")
        activity.until("loaded") { "Fix the login bug" in it }
        activity.click(app.getString(R.string.session_runtime_settings_title))
        activity.until("catalogs") { "GPT-5" in it && app.getString(R.string.runtime_permission_request_approval) in it }
        activity.click("High")
        activity.until("chosen") { "✓ High" in it }
        // The choice is checked as the stored effort value on the server, not as the on-screen
        // label.
        assertEquals("model:gpt-5:high", RuntimeWorkflowApi().configuration(server.url, store.readAccessToken(), "sess-1").getJSONObject("values").getString("effort"))
    }

    @Test
    fun plansReviewsAndExecutesATask() {
        val activity = open("sess-1")
        activity.until("loaded") { "Fix the login bug" in it }
        activity.type(app.getString(R.string.session_input), "/plan Add a login test")
        activity.click(app.getString(R.string.common_send))
        activity.until("plan") { app.getString(R.string.planning_status_open) in it && "1. Add a login test" in it }
        activity.click(app.getString(R.string.planning_revise))
        // Revising without feedback only shows the required message. The test moves straight on to
        // export.
        activity.until("feedback required") { app.getString(R.string.planning_task_required) in it }
        activity.click(app.getString(R.string.planning_export))
        // The started activity's intent wraps another intent under EXTRA_INTENT, whose EXTRA_TEXT
        // must be exactly the plan's single numbered step.
        assertEquals("1. Add a login test", shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        activity.click(app.getString(R.string.planning_approve))
        activity.until("executed") { app.getString(R.string.planning_status_executed) in it }
        assertTrue(SessionsApi().getSessionTimelineChanges(server.url, store.readAccessToken(), "sess-1", 0, 100).items.any { it.text == "Executing the plan: Add a login test" })
        activity.click(app.getString(R.string.planning_close))
        activity.until("plan in the timeline") { "Add a login test" in it }
    }
}
