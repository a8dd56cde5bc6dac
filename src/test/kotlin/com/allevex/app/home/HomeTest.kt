/*
 * Runs MainActivity signed in against the shared server and checks the home screen's session,
 * project, archive and device views. @Before signs in through the cloud ticket and the SSO
 * exchange and saves the token in AuthSessionStore. Each test then writes the sidebar preference
 * and starts the activity through start(). Because server state such as archived, pinned and title
 * flags is shared, tests reset the sessions they depend on at the start, and some also at the end.
 * Helpers read sessions and projects back from the server, so waits track the server-side effect
 * of each UI action.
 */
package com.allevex.app.home

import android.content.Context
import android.widget.EditText
import com.allevex.app.BuildConfig
import com.allevex.app.MainActivity
import com.allevex.app.R
import com.allevex.app.allText
import com.allevex.app.api.AinowCloudApi
import com.allevex.app.api.AuthApi
import com.allevex.app.api.SessionsApi
import com.allevex.app.click
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.longClick
import com.allevex.app.settle
import com.allevex.app.type
import com.allevex.app.ui.screens.home.sessionDisplayTitle
import com.allevex.app.waitFor
import com.allevex.stubs.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Home against the stand-in, signed in, through MainActivity: one test per job. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val server = StandInServer.shared
    private val api = SessionsApi()
    private lateinit var token: String
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * A getter, because the controller is only assigned in start().
     */
    private val activity get() = controller.get()

    @Before
    fun signIn() {
        val ticket = AinowCloudApi().signIn(StandInServer.TENANT, StandInServer.USERNAME, StandInServer.PASSWORD, "Pixel", BuildConfig.VERSION_NAME)
        token = AuthApi().exchangeAinowSso(ticket.serverBaseUrl, ticket.ssoToken, "Pixel").accessToken
        AuthSessionStore(RuntimeEnvironment.getApplication()).save(server.url, token, "alice", "member")
    }

    private fun start(sidebar: String) {
        // Written with commit(), which is synchronous, before the activity is built, so
        // MainActivity reads this mode at startup.
        RuntimeEnvironment.getApplication().getSharedPreferences("app-preferences", Context.MODE_PRIVATE).edit().putString("sidebar", sidebar).commit()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
    }

    private fun shows(text: String) = text in activity.allText()
    private fun waitFor(text: String) = activity.waitFor(text)
    private fun s(id: Int) = activity.getString(id)
    private fun session(id: String) = api.getSessionMeta(server.url, token, id).session
    /**
     * Titles go through sessionDisplayTitle so they match the text the rows show.
     */
    private fun title(id: String) = session(id).title.sessionDisplayTitle()

    @Test
    fun sessionViewShowsActiveArchivedAndDevicesTabs() {
        // Archiving sess-3 gives the archived tab a row besides sess-1.
        api.updateSession(server.url, token, "sess-3", archived = true)
        start("session")
        waitFor(title("sess-1"))
        activity.longClick(title("sess-1"))
        activity.click(s(R.string.home_archive))
        // Waits for both the server's archived flag and the row leaving the active list.
        waitFor { session("sess-1").archived && !shows(title("sess-1")) }
        // A slow connection: the tab's first page, asked while sess-1 is archived, comes after sess-1 is restored.
        val letPageGo = server.holdNextAnswer("GET /sessions?archived=true")
        activity.click(s(R.string.home_tab_archived))
        // sess-1 appears in the archived tab even while the server's page is held.
        waitFor(title("sess-1"))
        activity.longClick(title("sess-1"))
        activity.click(s(R.string.home_unarchive))
        waitFor(s(R.string.home_session_restored))
        // The released page still lists sess-1 as archived, yet the tab must keep it removed and
        // show only sess-3.
        letPageGo()
        waitFor(title("sess-3"))
        assertTrue(!shows(title("sess-1")))
        // Archived or restored elsewhere: the tab follows the stand-in's snapshot.
        api.updateSession(server.url, token, "sess-1", archived = true)
        waitFor(title("sess-1"))
        api.updateSession(server.url, token, "sess-3", archived = false)
        waitFor { !shows(title("sess-3")) }
        // Leaves sess-1 unarchived for the other tests.
        api.updateSession(server.url, token, "sess-1", archived = false)
    }

    @Test
    fun projectViewIsTheDefaultSidebarMode() {
        // An empty sidebar value must open the project view.
        start("")
        waitFor(api.listProjects(server.url, token).first { it.id == "proj-1" }.name)
        // The devices tab label appears exactly once.
        assertTrue(shows(s(R.string.home_projects)) && activity.allText().count { it == s(R.string.home_tab_devices) } == 1)
    }

    @Test
    fun expandingAProjectLoadsItsSessionsByStatus() {
        api.updateSession(server.url, token, "sess-1", archived = false)
        api.updateSession(server.url, token, "sess-3", archived = true)
        start("project")
        val name = api.listProjects(server.url, token).first { it.id == "proj-1" }.name
        waitFor(name)
        // The project may already be expanded, so it is clicked only when sess-1 is not visible.
        if (!shows(title("sess-1"))) activity.click(name)
        waitFor(title("sess-1"))
        activity.click(s(R.string.home_project_filter_archived))
        waitFor { !shows(title("sess-1")) }
    }

    @Test
    fun openingASessionMarksItReadOnTheStandIn() {
        api.updateSession(server.url, token, "sess-2", archived = false)
        start("session")
        val before = session("sess-2").updatedAt
        // A short pause so the server's new updatedAt can differ from the one captured.
        Thread.sleep(5)
        waitFor(title("sess-2"))
        activity.click(title("sess-2"))
        waitFor { session("sess-2").updatedAt != before }
        // The active tab is gone because opening the session left home.
        assertTrue(!shows(s(R.string.home_tab_active)))
    }

    @Test
    fun sessionMenuRenamesPinsAndArchives() {
        api.updateSession(server.url, token, "sess-1", archived = false, pinned = false)
        start("session")
        waitFor(title("sess-1"))
        activity.longClick(title("sess-1"))
        activity.click(s(R.string.home_pin))
        waitFor(s(R.string.home_session_pinned))
        // The row moved to the pinned rows: its menu offers Unpin.
        activity.longClick(title("sess-1"))
        assertTrue(shows(s(R.string.home_unpin)))
        activity.click(s(R.string.home_rename))
        // The rename dialog's text field is found by walking the latest dialog's views.
        val edit = ShadowDialog.getLatestDialog().window!!.decorView.findEditText()
        // The time suffix makes the title differ on each run, so the wait below sees a real
        // change.
        edit.setText("Renamed " + System.nanoTime() % 1000)
        settle()
        activity.click(s(R.string.common_save))
        waitFor { session("sess-1").title.startsWith("Renamed") }
        waitFor(title("sess-1"))
        activity.longClick(title("sess-1"))
        activity.click(s(R.string.home_archive))
        waitFor { session("sess-1").archived }
        waitFor { !shows(title("sess-1")) }
        api.updateSession(server.url, token, "sess-1", archived = false, pinned = false)
    }

    @Test
    @Config(qualifiers = "w280dp")
    fun sessionMenuOpensInAWindowNarrowerThanTheMenuAndItsMargins() {
        api.updateSession(server.url, token, "sess-1", archived = false)
        start("session")
        waitFor(title("sess-1"))
        activity.longClick(title("sess-1"))
        assertTrue(shows(s(R.string.home_rename)))
    }

    @Test
    fun projectMenuRenameSuggestsAFreeNameOnConflictThenPinsAndArchives() {
        // A unique suffix keeps the path and name clear of projects left on the shared server by
        // earlier runs.
        val suffix = System.nanoTime().toString()
        val other = api.createProject(server.url, token, "dev-linux", "/tmp/$suffix", "taken-$suffix")
        start("project")
        val name = api.listProjects(server.url, token).first { it.id == "proj-1" }.name
        waitFor(name)
        activity.longClick(name)
        activity.click(s(R.string.home_project_edit))
        activity.type(s(R.string.home_project_name), other.name)
        activity.click(s(R.string.common_save))
        // Saving a name already taken gives the adjusted-name notice and proposes the name with "
        // 2" appended.
        waitFor(s(R.string.project_name_adjusted))
        assertTrue(shows("${other.name} 2"))
        // A second save accepts the proposed name.
        activity.click(s(R.string.common_save))
        waitFor { api.listProjects(server.url, token).first { it.id == "proj-1" }.name == "${other.name} 2" }
        activity.longClick(other.name)
        activity.click(s(R.string.home_project_pin))
        waitFor { api.listProjects(server.url, token).first { it.id == other.id }.pinned }
        activity.longClick(other.name)
        activity.click(s(R.string.home_project_archive))
        // last = true clicks the confirmation's button rather than the menu item with the same
        // label.
        activity.click(s(R.string.home_project_archive), last = true)
        // The confirmation closes only once the stand-in has archived the project's sessions.
        waitFor { !shows(s(R.string.home_project_archive_title)) }
        // Restores proj-1's original name for the other tests.
        api.updateProject(server.url, token, "proj-1", name, null)
    }

    @Test
    fun archivedPageRestoresASessionAndAProject() {
        api.updateSession(server.url, token, "sess-3", archived = true)
        api.updateSession(server.url, token, "sess-2", archived = true)
        start("project")
        waitFor(s(R.string.profile_archived_sessions))
        activity.click(s(R.string.profile_archived_sessions))
        waitFor(title("sess-3"))
        val row = activity.allText()
        assertTrue(row.toString(), shows(title("sess-2")))
        // Restoring the project brings sess-2 back from the archive.
        activity.click(s(R.string.archived_restore_project))
        waitFor { !session("sess-2").archived }
        waitFor(s(R.string.archived_restore))
        activity.click(s(R.string.archived_restore))
        waitFor { !session("sess-3").archived }
    }

    @Test
    fun aChangeOnTheStandInShowsWithoutRefresh() {
        api.updateSession(server.url, token, "sess-2", archived = false)
        start("session")
        waitFor(title("sess-2"))
        val renamed = "Live " + System.nanoTime() % 1000
        // The title changes on the server only; the screen must pick it up with no refresh action.
        api.updateSession(server.url, token, "sess-2", title = renamed)
        waitFor(renamed)
    }

    @Test
    fun headerOpensDevicesAndCreatesAProjectShownOnce() {
        start("project")
        waitFor(s(R.string.home_projects))
        activity.click(s(R.string.devices_title))
        waitFor(s(R.string.devices_add_new))
        // Back returns to home, where the header's create-project button is clicked.
        activity.click(s(R.string.common_back))
        activity.click(s(R.string.new_session_create_project))
        waitFor("..")
        activity.click(s(R.string.common_done))
        // A time-based name, so the project is new on each run.
        val name = "Home " + System.nanoTime() % 100000
        activity.type(s(R.string.new_session_project_name), name)
        // last = true clicks the button rather than the heading with the same label.
        activity.click(s(R.string.new_session_create_project), last = true)
        // The stand-in's snapshot may bring the project before the answer: it is listed once.
        waitFor(name)
        // Gives a late duplicate time to appear before counting.
        settle(1000)
        assertEquals(1, activity.allText().count { it == name })
    }

    @Test
    fun devicesTabListsDevicesAndOpensOne() {
        start("session")
        waitFor(s(R.string.home_tab_devices))
        activity.click(s(R.string.home_tab_devices))
        waitFor("Build box")
        assertTrue(shows("Old laptop"))
        activity.click("Build box")
        // Opening a device leaves home, so the tab label disappears.
        waitFor { !shows(s(R.string.home_tab_devices)) }
    }

    /**
     * Depth-first search for an EditText. A view that is neither an EditText nor a ViewGroup
     * throws on the cast; runCatching swallows that so the search moves on, and firstNotNullOf
     * throws if no field exists.
     */
    private fun android.view.View.findEditText(): EditText =
        if (this is EditText) this else (this as android.view.ViewGroup).let { g -> (0 until g.childCount).firstNotNullOf { runCatching { g.getChildAt(it).findEditText() }.getOrNull() } }
}
