/*
 * Starts the full MainActivity signed in against the shared StandInServer with the session sidebar
 * chosen. It checks the session's Files and Terminal pages and Home's entries to them. openSession
 * reads sess-1's title through the API, so the click matches what the list shows, and waits for
 * the Files label as the sign that the session screen has opened. Each test builds its activity in
 * signIn, and the After hook settles both before and after destroying it.
 */
package com.allevex.app.sessiondetail

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import com.allevex.app.MainActivity
import com.allevex.app.R
import com.allevex.app.signedInStore
import com.allevex.app.allText
import com.allevex.app.api.SessionsApi
import com.allevex.app.click
import com.allevex.app.feature.terminal.RemoteTerminalForegroundService
import com.allevex.app.findView
import com.allevex.app.nodes
import com.allevex.app.settle
import com.allevex.app.texts
import com.allevex.app.waitFor
import com.allevex.app.ui.screens.home.sessionDisplayTitle
import com.allevex.stubs.StandInServer
import com.termux.view.RemoteTerminalView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The session screen's Files and Terminal pages and Home's Files/Terminal entries, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class SessionPagesTest {
    /**
     * The shared server is neither started nor closed here.
     */
    private val server = StandInServer.shared
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var token: String
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    @Before
    fun signIn() {
        // Only the access token is kept, for the API calls made alongside the UI.
        token = signedInStore(app, role = "member").readAccessToken()
        app.getSharedPreferences("app-preferences", Context.MODE_PRIVATE).edit().putString("sidebar", "session").commit()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
    }

    @After
    fun idle() { settle(1000); controller.pause().stop().destroy(); settle() }

    private fun s(id: Int) = app.getString(id)

    private fun openSession() {
        val title = SessionsApi().getSessionMeta(server.url, token, "sess-1").session.title.sessionDisplayTitle()
        activity.waitFor(title, 15000)
        activity.click(title)
        activity.waitFor(s(R.string.common_files), 15000)
    }

    @Test
    fun theFilesPageBrowsesTheWorkspaceAndCopiesAPath() {
        openSession()
        activity.click(s(R.string.common_files))
        activity.waitFor("README.md", 15000)
        assertFalse("‹" in activity.allText())
        activity.click(s(R.string.files_copy_path))
        // Copying the path puts the workspace folder on the clipboard.
        assertEquals("/home/alice/allevex", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        activity.click("README.md")
        activity.waitFor(s(R.string.files_copy_code), 15000)
    }

    @Test
    fun aFileLinkInTheChatOpensOnTheFilesPage() {
        // Sent before the session opens, so the link arrives with the timeline when it loads.
        SessionsApi().sendMessage(server.url, token, "sess-1", "link-1", "See [the readme](README.md)", emptyList())
        openSession()
        activity.waitFor("Received: See the readme", 15000)
        val text = activity.nodes().first { "Received: See the readme" in it.texts() }
        // Runs the OnClick semantics action of the first child node of that text that has one.
        text.children.first { it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action!!.invoke()
        // The README's full content, shown on the Files page.
        activity.waitFor("# allevex\n\nThe app's workspace.\n", 15000)
    }

    @Test
    fun theTerminalPageOpensAShellAndLeavingTheSessionStopsTheService() {
        openSession()
        activity.click(s(R.string.common_terminal))
        val end = System.currentTimeMillis() + 15000
        // Polls the terminal's first row for up to 15 s. The null-safe chain treats a view that is
        // not there yet as not ready.
        while (activity.findView<RemoteTerminalView>()?.getRowText(0)?.contains("alice@build-box:~/allevex$") != true && System.currentTimeMillis() < end) { Thread.sleep(30); settle(100) }
        assertTrue(activity.findView<RemoteTerminalView>()!!.getRowText(0).contains("alice@build-box:~/allevex$")) // the session's folder
        // Opening the terminal started the foreground service. nextStartedService consumes
        // Robolectric's record of that start.
        assertEquals(RemoteTerminalForegroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        activity.click(s(R.string.common_back))
        // Two backs leave the Terminal page and then the session, after which the service must
        // have been stopped.
        activity.click(s(R.string.common_back))
        assertEquals(RemoteTerminalForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun homeOpensFilesAndTerminal() {
        activity.waitFor(s(R.string.common_files), 15000)
        activity.click(s(R.string.common_files))
        activity.waitFor("▸ allevex", 15000)
        activity.click(s(R.string.common_back))
        activity.click(s(R.string.common_terminal))
        assertTrue(activity.findView<RemoteTerminalView>() != null)
    }
}
