/*
 * Drives the new-session screen, its project-only variant and the runtime workflow dialog inside a
 * Robolectric MainActivity. Real SessionsController and RuntimeWorkflowCoordinator instances are
 * wired in, and they talk to the shared StandInServer. The field initialisers run in declaration
 * order: the activity is built, the AuthSessionStore is signed in, and only then are the server
 * URL, token and devices read from it. show() composes the screen with callbacks that append
 * navigations and prepared drafts to lists, which the tests assert on after invoking semantics
 * actions. Data loads asynchronously, so every check polls the on-screen text first.
 */
package com.allevex.app

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.lifecycleScope
import com.allevex.app.api.AinowCloudApi
import com.allevex.app.api.AuthApi
import com.allevex.app.api.DevicesApi
import com.allevex.app.api.RuntimeWorkflowApi
import com.allevex.app.api.SessionsApi
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.feature.devices.toDeviceRuntime
import com.allevex.app.feature.devices.DeviceRuntimeList
import com.allevex.app.feature.sessions.NewSessionCreateDraft
import com.allevex.app.feature.sessions.NewSessionCreateOutcome
import com.allevex.app.feature.sessions.NewSessionDraft
import com.allevex.app.feature.sessions.NewSessionSelections
import com.allevex.app.feature.sessions.RuntimeWorkflowCoordinator
import com.allevex.app.feature.sessions.RuntimeWorkflowReferenceStore
import com.allevex.app.feature.sessions.SessionsController
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.model.AgentDevice
import com.allevex.app.navigation.AppDestination
import com.allevex.app.ui.designsystem.AlleVexTheme
import com.allevex.app.ui.screens.home.NewSessionScreen
import com.allevex.app.ui.screens.home.RuntimeWorkflowDialog
import com.allevex.stubs.StandInServer
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** New session, new project and the runtime workflow, composed with the app's controllers against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class NewSessionTest {
    /**
     * One server instance serves every test, so a change made here, such as deactivating runtimes,
     * stays visible to later tests unless the test undoes it.
     */
    private val standIn = StandInServer.shared
    private val clock = freshClock()
    /**
     * setup() takes the activity through its lifecycle to resumed, and get() returns the instance
     * that the stores use as their Context.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Signs in through the cloud ticket and the SSO exchange, then saves the token under "user-1".
     * That is the same user id passed to NewSessionScreen and read back from the reference store
     * in the workflow test.
     */
    private val store = AuthSessionStore(activity).apply {
        val ticket = AinowCloudApi().signIn(StandInServer.TENANT, StandInServer.USERNAME, StandInServer.PASSWORD, "Pixel", BuildConfig.VERSION_NAME)
        save(ticket.serverBaseUrl, AuthApi().exchangeAinowSso(ticket.serverBaseUrl, ticket.ssoToken, "Pixel").accessToken, "user-1", "admin")
    }
    /**
     * Holds the pending-operation reference in a store backed by the activity, which lets a second
     * coordinator built on the same store restore it.
     */
    private val workflow = RuntimeWorkflowCoordinator(RuntimeWorkflowApi(), store, RuntimeWorkflowReferenceStore(activity))
    /**
     * Shares the workflow coordinator, so prompts raised during createSession appear in a
     * RuntimeWorkflowDialog bound to that coordinator.
     */
    private val controller = SessionsController(store, workflow)
    /**
     * Read after the store's apply block has saved them; moving these above the store field would
     * read nothing.
     */
    private val server = store.readServerUrl()
    private val token = store.readAccessToken()
    /**
     * A device counts as online only when its status is exactly "online"; any other status becomes
     * offline.
     */
    private val devices = SessionsApi().getDashboard(server, token).devices.map { AgentDevice(it.id, it.name, it.deviceOs, it.status == "online", it.lastSeenAt, it.createdAt) }
    private val destinations = mutableListOf<AppDestination>()
    private val drafts = mutableListOf<NewSessionDraft>()

    /**
     * Fetches a device's runtimes and rewraps them with toDeviceRuntime into the DeviceRuntimeList
     * shape the screen's callback returns; a failed call throws here.
     */
    private fun runtimes(id: String) = DevicesApi().listDeviceRuntimes(server, token, id).let { list ->
        DeviceRuntimeList(list.connectorId, list.runtimes.map { it.toDeviceRuntime() }, list.serverTime)
    }

    /**
     * Each call replaces the activity content, so a second call in the same test swaps the screen.
     * loadProjects answers from the given state without a request, and runCatching turns a failed
     * runtime fetch into a failed Result the screen can show.
     */
    private fun show(state: SessionsState, createProjectOnly: Boolean = false) = activity.setContent {
        AlleVexTheme("light") {
            NewSessionScreen(
                navigate = { destinations += it }, sessionsState = state, projectSessionsById = emptyMap(), serverUrl = server, userId = "user-1",
                sidebarViewMode = "", loadProjects = { Result.success(state.projects) }, listDirectory = controller::listDirectory,
                listDeviceRuntimes = { runCatching { runtimes(it) } }, loadRuntimeCapabilities = controller::loadRuntimeCapabilities,
                prepareRuntimeWorkspace = controller::prepareRuntimeWorkspace, loadModelCatalog = controller::loadModelCatalog,
                loadPermissionCatalog = controller::loadPermissionCatalog, onPrepareSession = { drafts += it }, onRefreshSessions = {}, isRefreshing = false,
                createProjectOnly = createProjectOnly, createProject = controller::createProject,
            )
        }
    }

    /**
     * Polls up to 100 times, sleeping 50 ms and settling between checks. On timeout it throws with
     * the whole visible text, so a failure shows what was on screen instead.
     */
    private fun waitFor(text: String) {
        repeat(100) { if (text in activity.allText()) return; Thread.sleep(50); settle(100) }
        throw AssertionError("'$text' never showed: ${activity.allText()}")
    }

    /**
     * The content description can sit on a child that carries no click action. The search
     * therefore walks up the parents to the first node with OnClick and invokes that action
     * directly. It throws if no node matches.
     */
    private fun clickDescribed(description: String) {
        activity.nodes().first { description in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
            .let { generateSequence(it) { n -> n.parent }.first { n -> n.config.getOrNull(SemanticsActions.OnClick) != null } }
            .config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Clicks the last node showing [text] (the button, not the heading that repeats it). */
    private fun clickLast(text: String) {
        // Takes the last match and walks up its parents to the nearest clickable node.
        activity.nodes().last { text in it.texts() }.let { generateSequence(it) { n -> n.parent }.first { n -> n.config.getOrNull(SemanticsActions.OnClick) != null } }
            .config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Types into the project name, the only text field while a project is created. */
    private fun typeName(value: String) {
        // Passing an empty string clears the field, which is how the tests trigger the
        // name-required message.
        activity.nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        settle()
    }

    /**
     * Reads the project list straight from the server, so the check does not depend on what the
     * screen shows.
     */
    private fun projects() = runBlocking { SessionsApi().listProjects(server, token) }

    @Test
    fun startPreparesADraftForTheChosenDeviceRuntimeAndFolder() {
        // An empty project list makes the screen default the title from the chosen folder.
        show(SessionsState(devices = devices, projects = listOf()))
        waitFor("GPT-5")
        // Both dashboard devices are listed, the offline one carrying the offline string, along
        // with the default runtime and permission labels.
        assertTrue(activity.allText().containsAll(listOf("Build box", "Old laptop", activity.getString(R.string.devices_offline), "Codex", "Ask first")))
        activity.click(activity.getString(R.string.workspace_browse))
        // Browsing opens the folder picker; the folder entry proves the listing has loaded before
        // it is clicked.
        waitFor("allevex")
        activity.click("allevex")
        // The empty-directory message confirms the picker has entered the folder; Done then
        // accepts it as the workspace.
        waitFor(activity.getString(R.string.new_session_empty_directory))
        clickDescribed(activity.getString(R.string.common_done))
        activity.click(activity.getString(R.string.new_session_start_chat))
        // single() fails on zero or on several drafts, so one click on start must prepare exactly
        // one draft.
        val draft = drafts.single()
        // Expected: the online device, the first runtime, the home path plus the chosen folder, a
        // title taken from the folder name, and the model selection id.
        assertEquals(listOf("dev-linux", "rt-codex", "/home/alice/allevex", "allevex", "model:gpt-5"),
            listOf(draft.device.id, draft.runtime.id, draft.workspacePath, draft.title, draft.selections.modelSelectionId))
        // The preview session built from the draft must carry the workspace path as its cwd; !!
        // fails if no preview could be built.
        assertEquals("/home/alice/allevex", draft.previewSession()!!.cwd)
    }

    @Test
    fun newProjectNeedsANameThenShowsInTheProjectList() {
        show(SessionsState(devices = devices), createProjectOnly = true)
        // ".." appearing means the project-only screen opened straight into a folder listing that
        // has a parent.
        waitFor("..")
        clickDescribed(activity.getString(R.string.common_done))
        // An empty name must be refused with the name-required message before any project is
        // created.
        typeName("")
        clickLast(activity.getString(R.string.new_session_create_project))
        waitFor(activity.getString(R.string.device_agents_name_required))
        typeName("Alice home")
        clickLast(activity.getString(R.string.new_session_create_project))
        // Navigation happens after the create request returns, so this polls up to 20 times; a
        // timeout surfaces in the assertion below.
        repeat(20) { if (destinations.isEmpty()) { Thread.sleep(20); settle(100) } }
        assertEquals(listOf(AppDestination.Sessions), destinations)
        // The new project's workspace path is the folder that was accepted with Done.
        assertTrue(projects().any { it.name == "Alice home" && it.workspacePath == "/home/alice" })
    }

    @Test
    fun creationAsksEachPromptThenOpensTheSessionAndRestoresWhilePending() {
        val device = devices.first { it.online }
        // This runtime's session creation goes through the chain of prompts answered below.
        val runtime = runtimes(device.id).runtimes.first { it.id == "rt-review" }
        val draft = NewSessionDraft(device, runtime, "/home/alice", null, "Review", NewSessionSelections(), null)
        var outcome: NewSessionCreateOutcome? = null
        // The dialog is bound to the same coordinator the controller uses, so it shows each prompt
        // that createSession raises.
        activity.setContent { AlleVexTheme("light") { RuntimeWorkflowDialog(workflow) {} } }
        // createSession suspends until the whole workflow finishes, so it runs on the activity's
        // scope while the test keeps answering prompts; the result lands in outcome.
        activity.lifecycleScope.launch { outcome = controller.createSession(NewSessionCreateDraft(draft, "Review the parser", "msg-1")) }
        waitFor("Use this folder?")
        // A fresh coordinator reading the same reference store must restore the operation that is
        // still pending, with the same id, as if the app had been recreated mid-workflow.
        val restored = RuntimeWorkflowCoordinator(RuntimeWorkflowApi(), store, RuntimeWorkflowReferenceStore(activity))
        runBlocking { restored.restore() }
        assertEquals(workflow.operation.value!!.getString("id"), restored.operation.value!!.getString("id"))
        // The prompts are answered in order: confirm the folder, choose a branch, pick a review
        // depth, send a ticket, then save notes.
        activity.click("Continue")
        waitFor("Pick a branch")
        activity.click("next")
        activity.click("Choose")
        waitFor("Review depth")
        activity.click("quick")
        activity.click("Apply")
        waitFor("Ticket")
        activity.click("Send ticket")
        waitFor("Notes for the agent")
        activity.click("Save notes")
        // Polls up to 60 times for createSession to return after the last prompt.
        repeat(60) { if (outcome == null) { Thread.sleep(20); settle(100) } }
        // The cast throws if creation has not finished or gave any outcome other than Created.
        val session = (outcome as NewSessionCreateOutcome.Created).session
        assertEquals(listOf("Review", "/home/alice"), listOf(session.title, session.cwd))
        // Once creation completes, the stored reference for this server and user is cleared, so
        // there is nothing left to restore.
        assertTrue(RuntimeWorkflowReferenceStore(activity).read(server, "user-1").isEmpty())
    }

    @Test
    fun missingDeviceRuntimeOrUnreadableFolderShowTheScreensMessages() {
        // With only offline devices, the screen shows the offline title and offers no start
        // button.
        show(SessionsState(devices = devices.filter { !it.online }))
        waitFor(activity.getString(R.string.new_session_devices_offline_title))
        assertTrue(activity.getString(R.string.new_session_start_chat) !in activity.allText())
        // Deactivating all three runtimes leaves the online device with no usable agent. The
        // finally block reactivates them even when the wait throws, because the server is shared.
        listOf("rt-codex", "rt-review", "rt-pi").forEach { DevicesApi().setDeviceRuntimeActive(server, token, "dev-linux", it, false) }
        try {
            show(SessionsState(devices = devices))
            waitFor(activity.getString(R.string.new_session_no_available_agents))
        } finally {
            listOf("rt-codex", "rt-review", "rt-pi").forEach { DevicesApi().setDeviceRuntimeActive(server, token, "dev-linux", it, true) }
        }
        activity.click(activity.getString(R.string.workspace_browse))
        waitFor("allevex")
        // Going up from the folder fails to load on the server, so the screen shows its
        // load-failed message with a Retry action.
        activity.click("..")
        waitFor(activity.getString(R.string.new_session_load_directory_failed))
        assertTrue(activity.getString(R.string.common_retry) in activity.allText())
    }
}
