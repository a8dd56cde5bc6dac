/*
 * Tests the device screens (list, detail, actions sheet, agents panel, setup sheet, QR pairing) by
 * composing each directly into a MainActivity with setContent. Each test instance gets a freshly
 * started StandInServer, which close() stops afterwards. Field order matters: the server starts,
 * the activity is built, the store is signed in through a mobile login the server approves, and
 * DevicesController reads that store. Screens take their data from state(), which maps the
 * server's dashboard into a SessionsState. Results are checked on screen and also by asking the
 * server again through DevicesApi or the controller.
 */
package com.allevex.app

import android.Manifest
import androidx.camera.view.PreviewView
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.allevex.app.api.AuthApi
import com.allevex.app.api.DevicesApi
import com.allevex.app.api.SessionsApi
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.feature.devices.DevicePairingMonitor
import com.allevex.app.feature.devices.DevicePairingStatus
import com.allevex.app.feature.devices.DevicesController
import com.allevex.app.feature.devices.DeviceRuntimeStatus
import com.allevex.app.feature.devices.hasConfiguredDeviceAgents
import com.allevex.app.feature.devices.onlineAgentCount
import com.allevex.app.feature.devices.toAgentDevice
import com.allevex.app.feature.sessions.SessionsController
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentSession
import com.allevex.app.navigation.AppDestination
import com.allevex.app.ui.designsystem.AlleVexTheme
import com.allevex.app.ui.screens.devices.DeviceAgentSetupSheet
import com.allevex.app.ui.screens.devices.DeviceDetailScreen
import com.allevex.app.ui.screens.devices.DevicesScreen
import com.allevex.app.ui.screens.devices.PairDeviceScanScreen
import com.allevex.app.ui.screens.devices.rememberDeviceAgentPreviews
import com.allevex.stubs.StandInCamera
import com.allevex.stubs.StandInServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The devices jobs against a fresh stand-in, signed in, composed in MainActivity as the NavHost composes them. */
@RunWith(RobolectricTestRunner::class)
class DevicesTest {
    /**
     * JUnit makes a new instance per test, so renames, revokes and deletions made by one test
     * never reach another.
     */
    private val server = StandInServer().start()
    /**
     * Built before the store, which uses the activity as its context.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val store = AuthSessionStore(activity).apply {
        // The code after "code=" in the login QR is requested as a mobile login and approved at
        // once; exchanging the approved login gives the token, saved with user "user" and role
        // "member".
        val login = AuthApi().requestMobileLogin(server.url, server.showLoginQr().substringAfter("code="), "Pixel").also { server.decideMobileLogins(true) }
        save(server.url, AuthApi().exchangeMobileLogin(server.url, login).accessToken, "user", "member")
    }
    /**
     * Shares the store, so its calls use the same server URL and token.
     */
    private val devices = DevicesController(store)
    /**
     * A getter, read on each use, so it always follows what the store holds at that moment.
     */
    private val api get() = store.readServerUrl() to store.readAccessToken()

    @After
    fun close() {
        server.close()
    }

    /**
     * Fetches the dashboard on every call, so later calls see the tests' changes; sessions are
     * copied field by field into AgentSession, devices go through toAgentDevice, and the state is
     * marked loaded.
     */
    private fun state(): SessionsState {
        val (url, token) = api
        val dashboard = SessionsApi().getDashboard(url, token)
        val sessions = dashboard.sessions.map {
            AgentSession(it.id, it.title, it.projectId, it.connectorId, it.runtime, it.status, it.pinned, it.archived, it.archivedAt, it.updatedAt, it.cwd)
        }
        return SessionsState(devices = dashboard.devices.map { it.toAgentDevice() }, sessions = sessions, hasLoaded = true)
    }

    /**
     * Replaces whatever the activity showed before with the content in the app theme, then settles
     * once so the first composition is done.
     */
    private fun show(content: @Composable () -> Unit) {
        activity.setContent { AlleVexTheme { content() } }
        settle()
    }

    /**
     * The state is snapshotted once before composing; navigations and opened sessions collect into
     * the given lists, and the callback that errors with "not used" is one the tests here never
     * trigger.
     */
    private fun detail(deviceId: String, navigated: MutableList<AppDestination> = mutableListOf(), opened: MutableList<AgentSession> = mutableListOf()) {
        val sessionsState = state()
        val sessions = SessionsController(store)
        show {
            DeviceDetailScreen(
                { navigated += it }, sessionsState, deviceId, AppDestination.Devices, { opened += it },
                devices::renameDevice, devices::deleteDevice, devices::prepareDeviceSetup, devices, 0L,
                { _, _ -> error("not used") }, sessions::archiveAllDeviceSessions,
            )
        }
        // For dev-linux the wait lasts until its Codex agent shows; for any other id it ends at
        // once.
        waitFor { "Codex" in activity.allText() || deviceId != "dev-linux" }
    }

    /**
     * Asks the server directly; null once the device no longer exists.
     */
    private fun remoteDevice(id: String) = DevicesApi().listDevices(api.first, api.second).firstOrNull { it.id == id }

    @Test
    fun listShowsDevicesWithOnlineAgentsAndOpensOne() {
        val sessionsState = state()
        val opened = mutableListOf<AgentDevice>()
        var setup = 0
        show {
            // The previews load runtimes per device through the controller, so the online-agents
            // label appears only after those calls answer.
            val previews = rememberDeviceAgentPreviews(sessionsState.devices, false, 0L, devices::listDeviceRuntimes)
            DevicesScreen(sessionsState, false, {}, { opened += it }, {}, previews, { setup++ })
        }
        // The expected label is built from the same runtimes call and the plural resource, so the
        // test follows whatever count the server reports.
        val running = runBlocking { devices.listDeviceRuntimes("dev-linux") }.getOrThrow().onlineAgentCount()
        val agentsOnline = activity.resources.getQuantityString(R.plurals.devices_agents_online, running, running)
        waitFor { activity.allText().any { agentsOnline in it } }
        assertTrue(activity.allText().any { it.startsWith(activity.getString(R.string.devices_offline)) })
        // Clicking the device's name must open exactly dev-linux.
        activity.click("Build box")
        assertEquals(listOf("dev-linux"), opened.map { it.id })
        activity.click(activity.getString(R.string.devices_add_new))
        // The add button calls the setup callback exactly once.
        assertEquals(1, setup)
    }

    @Test
    fun detailFiltersSessionsOpensOneAndArchivesAll() {
        val opened = mutableListOf<AgentSession>()
        detail("dev-linux", opened = opened)
        // Takes the first dev-linux session the server reports; clicking its title must open
        // exactly that one session.
        val title = state().sessions.first { it.connectorId == "dev-linux" }.title
        activity.click(title)
        assertEquals(title, opened.single().title)
        activity.click(activity.getString(R.string.device_detail_archive_all))
        // last = true picks the confirm button in the dialog, whose window comes after the
        // screen's in nodes().
        activity.click(activity.getString(R.string.device_confirm_archive_all_confirm), last = true)
        // Polls the server until no unarchived dev-linux session is left.
        waitFor { state().sessions.none { it.connectorId == "dev-linux" && !it.archived } }
    }

    @Test
    fun renameRefusesEmptyNameThenRevokeAndDeleteChangeTheStandIn() {
        val navigated = mutableListOf<AppDestination>()
        detail("dev-linux", navigated)
        val actions = activity.getString(R.string.device_detail_device_actions)
        activity.click(actions)
        activity.click(activity.getString(R.string.device_actions_rename))
        // The rename field is the first node that accepts text; a blank name of two spaces is
        // typed into it.
        val field = activity.nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("  "))
        settle()
        activity.click(activity.getString(R.string.common_save))
        // Checked right after saving: the blank name must leave the server's name unchanged.
        assertEquals("Build box", remoteDevice("dev-linux")!!.name)
        activity.click(activity.getString(R.string.device_actions_rename))
        activity.nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("CI box"))
        settle()
        activity.click(activity.getString(R.string.common_save))
        // The rename is done when the server has the new name and the rename dialog has closed.
        waitFor { remoteDevice("dev-linux")!!.name == "CI box" && activity.getString(R.string.device_actions_rename_device) !in activity.allText() }

        activity.click(actions)
        activity.waitFor(activity.getString(R.string.common_revoke)) // the sheet's window may attach a frame later
        // The first click opens the confirmation and the last confirms it; once the device is
        // revoked, the screen shows the setup command and the server reports it offline.
        activity.click(activity.getString(R.string.common_revoke))
        activity.click(activity.getString(R.string.common_revoke), last = true)
        waitFor { activity.getString(R.string.device_setup_command_title) in activity.allText() }
        assertEquals("offline", remoteDevice("dev-linux")!!.status)

        activity.click(actions)
        activity.waitFor(activity.getString(R.string.common_delete))
        activity.click(activity.getString(R.string.common_delete))
        activity.click(activity.getString(R.string.common_delete), last = true)
        // Deleting must navigate back to Devices exactly once and remove the device from the
        // server.
        waitFor { navigated == listOf(AppDestination.Devices) }
        assertEquals(null, remoteDevice("dev-linux"))
    }

    @Test
    fun agentsPanelQuickAddsAndTheConfigFormReportsAnEmptyRequiredField() {
        detail("dev-linux")
        activity.click(activity.getString(R.string.device_agents_quick_add))
        // Quick add must create a second Codex runtime on the server, named "Codex 2".
        waitFor { runBlocking { devices.listDeviceRuntimes("dev-linux") }.getOrThrow().runtimes.any { it.name == "Codex 2" } }
        activity.click(activity.getString(R.string.device_agents_configure))
        // Emptying the Model field must make the form refuse to start and show the required-field
        // issue.
        activity.type("Model", "")
        activity.click(activity.getString(R.string.runtime_config_configure_and_start))
        assertTrue(activity.getString(R.string.runtime_config_issue_required) in activity.allText())
    }

    @Test
    fun setupSheetFinishesWithAnAgentAndRemindsWithout() {
        val sessionsState = state()
        var finished = 0
        // The monitor waits for dev-linux and observes it on an IO thread through getDevice until
        // it reports Online; the job is then cancelled.
        val monitor = DevicePairingMonitor().apply { waitForDevice("dev-linux") }
        val watching = CoroutineScope(Dispatchers.IO).launch { monitor.observe(devices::getDevice) {} }
        waitFor { monitor.states.value["dev-linux"] == DevicePairingStatus.Online }
        watching.cancel()
        // The check covers only dev-mac; runCatching turns a thrown error into a failed Result.
        val check: suspend () -> Result<Boolean> = { runCatching { hasConfiguredDeviceAgents(sessionsState.devices.filter { it.id == "dev-mac" }, devices::listDeviceRuntimes) } }
        show { DeviceAgentSetupSheet(sessionsState.devices.filter { it.id == "dev-mac" }, devices, check) { finished++ } }
        // dev-mac has no configured agent, so Done leads to the reminder, and skipping it closes
        // the sheet without calling the finish callback.
        waitFor { activity.getString(R.string.device_runtime_no_configured) in activity.allText() }
        activity.click(activity.getString(R.string.common_done))
        waitFor { activity.getString(R.string.agent_reminder_skip) in activity.allText() }
        activity.click(activity.getString(R.string.agent_reminder_skip))
        assertEquals(0, finished)
        assertFalse(activity.getString(R.string.agent_reminder_skip) in activity.allText())
    }

    @Test
    @Config(shadows = [StandInCamera::class])
    fun pairingByQrRequestsApprovalAndCompletes() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        startMlKit()
        var connected = 0
        show { PairDeviceScanScreen({}, { connected++ }) }
        // A login QR also serves for pairing; approving it on the server must fire the connected
        // callback exactly once.
        StandInCamera.show(activity.findView<PreviewView>()!!, server.showLoginQr())
        waitFor(10_000) { activity.getString(R.string.pair_scan_waiting) in activity.allText() }
        server.decideMobileLogins(approve = true)
        waitFor(10_000) { connected == 1 }
    }

    @Test
    fun newSessionRuntimeListComesFromTheDevice() {
        val runtimes = runBlocking { devices.listDeviceRuntimes("dev-linux") }.getOrThrow().runtimes
        val codex = runtimes.first { it.labels.primary == "Codex" }
        assertTrue(codex.configured && codex.status == DeviceRuntimeStatus.Running)
        // An unknown device id must give a failed Result rather than throw.
        assertFalse(runBlocking { devices.listDeviceRuntimes("dev-none") }.isSuccess)
    }
}
