/*
 * Drives the full MainActivity under Robolectric against a StandInServer loaded from the stubs
 * JSON file. A signed-in member opens a session from the session sidebar and tries to continue its
 * native history. The app first reports that the CLI must exit; once the server marks the CLI
 * exited, the member continues, sees the reply and releases the history. Each step waits on
 * visible text before the next click, so the test follows the UI's own order. The activity
 * controller is kept in a field so the After hook can tear it down before the server closes.
 */
package com.allevex.app.sessiondetail

import android.content.Context
import com.allevex.app.MainActivity
import com.allevex.app.R
import com.allevex.app.click
import com.allevex.app.settle
import com.allevex.app.signedInStore
import com.allevex.app.ui.screens.home.sessionDisplayTitle
import com.allevex.app.waitFor
import com.allevex.stubs.StandInServer
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.io.File

/** The command-line Agent's own history of sess-4: continued in the app once the CLI exits, then handed back. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone's height: the card and the timeline both show
class NativeHistoryTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server = StandInServer(File("stubs/standin-data.json")).start()
    /**
     * Nullable so close() still runs when the test fails before the activity is built.
     */
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun close() {
        // Lifecycle order: pause, stop, destroy. The settle lets pending work finish before the
        // server goes away.
        controller?.pause()?.stop()?.destroy()
        settle(1000)
        server.close()
    }

    private fun s(id: Int) = app.getString(id)

    @Test
    fun continuesTheHistoryOnceTheCliExitsAndHandsItBack() {
        signedInStore(app, server, "member")
        // Written before the activity starts, so MainActivity comes up with the session sidebar in
        // which the test finds the session by title.
        app.getSharedPreferences("app-preferences", Context.MODE_PRIVATE).edit().putString("sidebar", "session").commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        // The list shows the sessionDisplayTitle form, not the raw title, so the same conversion
        // is used to match it.
        val title = "Rename the config loader".sessionDisplayTitle()
        activity.waitFor(title, 15000)
        activity.click(title)
        activity.waitFor(s(R.string.native_history_title), 15000)
        // Two clicks on one label: the first opens, and the second, with last = true, presses the
        // last node bearing that text.
        activity.click(s(R.string.native_history_continue))
        activity.click(s(R.string.native_history_continue), last = true)
        activity.waitFor(s(R.string.runtime_error_pi_cli_exit_required), 15000)

        // The exited message appears only after the server has recorded the CLI as exited. The
        // same double click then continues the history.
        server.exitNativeCli("sess-4")
        activity.click(s(R.string.native_history_check))
        activity.waitFor(s(R.string.native_history_cli_exited), 15000)
        activity.click(s(R.string.native_history_continue))
        activity.click(s(R.string.native_history_continue), last = true)
        activity.waitFor("Renamed it to ConfigReader.", 15000)

        activity.click(s(R.string.native_history_release))
        // Polls the server's record for sess-4, not the screen, until handedBack is true.
        waitFor(15000) { server.nativeHistory("sess-4").optBoolean("handedBack") }
        activity.waitFor(s(R.string.native_history_confirm_hint), 15000)
    }
}
