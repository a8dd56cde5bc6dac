/*
 * Tests the files browser and the session files page against the shared StandInServer, each
 * composed in a bare ComponentActivity by showing and signed in through signedInStore. Per test,
 * the fields run in order: sign in, build a FilesController over the store and the cache
 * directory, then list the server's devices as the AgentDevice values every screen here receives.
 * Tests go by visible text and use Activity.waitFor with a 15-second limit for server answers.
 * They also check clipboard contents, the image node's content description and what
 * loadWorkspaceImage returns.
 */
package com.allevex.app

import android.content.ClipboardManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.allevex.app.api.AinowCloudApi
import com.allevex.app.api.AuthApi
import com.allevex.app.api.DevicesApi
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentSession
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import com.allevex.app.feature.sessiondetail.SessionDetailState
import com.allevex.app.ui.screens.sessiondetail.OpenReferencedFileAction
import com.allevex.app.ui.screens.sessiondetail.SessionAgentFilesScreen
import com.allevex.app.ui.screens.sessiondetail.loadWorkspaceImage
import kotlinx.coroutines.runBlocking
import com.allevex.app.feature.files.FilesController
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.ui.designsystem.AlleVexTheme
import com.allevex.app.ui.screens.files.FilesScreen
import com.allevex.stubs.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Signs alice in against [server] and keeps the session in the app's store. */
fun signedInStore(context: android.content.Context, server: StandInServer = StandInServer.shared, role: String = "admin"): AuthSessionStore {
    // AinowCloudApi is pointed at the given server; its SSO token is exchanged for an access
    // token, saved under "user-1" with the given role, "admin" by default.
    val ticket = AinowCloudApi(server.url).signIn(StandInServer.TENANT, StandInServer.USERNAME, StandInServer.PASSWORD, "Pixel", BuildConfig.VERSION_NAME)
    val token = AuthApi().exchangeAinowSso(ticket.serverBaseUrl, ticket.ssoToken, "Pixel")
    return AuthSessionStore(context).apply { save(ticket.serverBaseUrl, token.accessToken, "user-1", role) }
}

/** An activity showing [content] in the app theme. */
fun showing(content: @Composable () -> Unit): ComponentActivity =
    Robolectric.buildActivity(ComponentActivity::class.java).setup().get().apply { setContent { AlleVexTheme { content() } } }

@RunWith(RobolectricTestRunner::class)
class FilesTest {
    private val context = org.robolectric.RuntimeEnvironment.getApplication()
    private val store = signedInStore(context)
    private val controller = FilesController(store, context.cacheDir)
    /**
     * A status of "online" becomes the boolean; the last two fields stay null.
     */
    private val devices = DevicesApi().listDevices(store.readServerUrl(), store.readAccessToken()).map { AgentDevice(it.id, it.name, it.deviceOs, it.status == "online", null, null) }

    /**
     * Ready once "▸ allevex" shows, the entry the tests click to reach README.md and logo.png.
     */
    private fun filesScreen() = showing { FilesScreen({}, SessionsState(devices = devices), controller, {}) }.also { it.waitFor(timeoutMillis = 15000, text = "▸ allevex") }

    @Test
    fun browsesFiltersAndCopiesPathsOnLinuxAndWindows() {
        val activity = filesScreen()
        assertTrue(activity.allText().toString(), "notes.txt" in activity.allText())
        activity.click("▸ allevex")
        activity.waitFor(timeoutMillis = 15000, text = "logo.png")
        // Searching "read" must keep README.md and drop logo.png; the filter ignores all other
        // text on screen.
        activity.type(activity.getString(R.string.files_search), "read")
        assertEquals(listOf("README.md"), activity.allText().filter { it == "README.md" || it == "logo.png" })
        activity.click(activity.getString(R.string.files_copy_path))
        // Copy path puts the folder's full path on the system clipboard.
        assertEquals("/home/alice/allevex", context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        // A second screen given only the windows devices must list drives, starting with "▸ C:".
        val windows = showing { FilesScreen({}, SessionsState(devices = devices.filter { it.os == "windows" }), controller, {}) }
        windows.waitFor(timeoutMillis = 15000, text = "▸ C:")
        assertTrue(windows.allText().contains(activity.getString(R.string.files_windows_drives)))
    }

    @Test
    fun opensATextFileSearchesItAndSaysWhenAFileIsNotText() {
        val activity = filesScreen()
        activity.click("▸ allevex")
        activity.waitFor(timeoutMillis = 15000, text = "README.md")
        activity.click("README.md")
        // The copy-code button showing means the text file has opened.
        activity.waitFor(timeoutMillis = 15000, text = activity.getString(R.string.files_copy_code))
        activity.type(activity.getString(R.string.files_search_in_file), "workspace")
        // Searching "workspace" must report one match of one.
        assertTrue(activity.allText().toString(), "1/1" in activity.allText())
        activity.click(activity.getString(R.string.files_copy_code))
        // Copy code copies the whole file, newlines included.
        assertEquals("# allevex\n\nThe app's workspace.\n", context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        activity.click(activity.getString(R.string.common_close))
        activity.click("data.bin")
        activity.waitFor(timeoutMillis = 15000, text = activity.getString(R.string.files_binary_preview_unavailable))
        assertTrue(activity.getString(R.string.files_binary_preview_unavailable) in activity.allText())
        // A file that is not text gets the unavailable message and no copy button.
        assertFalse(activity.getString(R.string.files_copy_code) in activity.allText())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the app starts: the real decoder reads the file
    fun anImageOpensAsAnImage() {
        val activity = filesScreen()
        activity.click("▸ allevex")
        activity.waitFor(timeoutMillis = 15000, text = "logo.png")
        activity.click("logo.png")
        activity.waitFor(timeoutMillis = 15000, text = activity.getString(R.string.common_close))
        // The image node carries the file name as its content description.
        assertTrue(activity.nodes().any { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("logo.png") })
    }

    /**
     * A dev-linux session whose working directory is the folder browsed above, so the files page
     * opens there.
     */
    private val session = AgentSession("sess-1", "Fix", null, "dev-linux", "codex", "idle", false, false, null, "", "/home/alice/allevex")

    @Test
    fun theSessionFilesPageBrowsesItsWorkspaceAndRefusesPathsOutside() {
        val pending = mutableStateOf<String?>(null)
        val activity = showing { SessionAgentFilesScreen(session, devices, controller, pending) }
        activity.waitFor(timeoutMillis = 15000, text = "README.md")
        // Opened on the session's workspace, the page shows no "‹" text.
        assertFalse("‹" in activity.allText())
        // A pending path that climbs out of the workspace with ".." must end in the open-failed
        // message.
        pending.value = "../notes.txt"
        activity.waitFor(timeoutMillis = 15000, text = activity.getString(R.string.files_open_failed))
    }

    @Test
    fun aFileNamedInTheChatOpensOnTheFilesPage() {
        val pending = mutableStateOf<String?>(null)
        lateinit var open: (String) -> Unit
        val activity = showing {
            val pager = rememberPagerState { 2 }
            // The action is built inside composition with its own scope and the two-page pager;
            // page 1 holds the files page.
            open = OpenReferencedFileAction(rememberCoroutineScope(), pending, pager)
            HorizontalPager(pager) { if (it == 1) SessionAgentFilesScreen(session, devices, controller, pending) else Text("chat") }
        }
        // Opening a name from outside the pager must bring up the files page with that file's full
        // text.
        open("README.md")
        activity.waitFor(timeoutMillis = 15000, text = "# allevex\n\nThe app's workspace.\n")
    }

    @Test
    fun workspaceImagesLoadForMessagesAndStayInTheCache() {
        val state = mutableStateOf(SessionDetailState(session = session))
        // Loaded once, then again with the last argument true; both calls must return the same
        // file.
        val file = runBlocking { loadWorkspaceImage(controller, context, state, "logo.png", false) }.getOrThrow()
        assertEquals(file, runBlocking { loadWorkspaceImage(controller, context, state, "logo.png", true) }.getOrThrow())
        // An absolute path outside the workspace must fail.
        assertTrue(runBlocking { loadWorkspaceImage(controller, context, state, "/etc/passwd", false) }.isFailure)
    }
}
