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

/** Signs alice in against the stand-in and keeps the session in the app's store. */
fun signedInStore(context: android.content.Context): AuthSessionStore {
    val ticket = AinowCloudApi(StandInServer.shared.url).signIn(StandInServer.TENANT, StandInServer.USERNAME, StandInServer.PASSWORD, "Pixel", BuildConfig.VERSION_NAME)
    val token = AuthApi().exchangeAinowSso(ticket.serverBaseUrl, ticket.ssoToken, "Pixel")
    return AuthSessionStore(context).apply { save(ticket.serverBaseUrl, token.accessToken, "user-1", "admin") }
}

/** Settles until [text] shows (network answers arrive in real time), up to fifteen seconds. */
fun android.app.Activity.waitFor(text: String): Boolean {
    val end = System.currentTimeMillis() + 15000
    while (text !in allText()) {
        if (System.currentTimeMillis() > end) return false
        Thread.sleep(30)
        settle(100)
    }
    return true
}

/** An activity showing [content] in the app theme. */
fun showing(content: @Composable () -> Unit): ComponentActivity =
    Robolectric.buildActivity(ComponentActivity::class.java).setup().get().apply { setContent { AlleVexTheme { content() } } }

@RunWith(RobolectricTestRunner::class)
class FilesTest {
    private val context = org.robolectric.RuntimeEnvironment.getApplication()
    private val store = signedInStore(context)
    private val controller = FilesController(store, context.cacheDir)
    private val devices = DevicesApi().listDevices(store.readServerUrl(), store.readAccessToken()).map { AgentDevice(it.id, it.name, it.deviceOs, it.status == "online", null, null) }

    private fun filesScreen() = showing { FilesScreen({}, SessionsState(devices = devices), controller, {}) }.also { it.waitFor("▸ allevex") }

    @Test
    fun browsesFiltersAndCopiesPathsOnLinuxAndWindows() {
        val activity = filesScreen()
        assertTrue(activity.allText().toString(), "notes.txt" in activity.allText())
        activity.click("▸ allevex")
        activity.waitFor("logo.png")
        activity.type(activity.getString(R.string.files_search), "read")
        assertEquals(listOf("README.md"), activity.allText().filter { it == "README.md" || it == "logo.png" })
        activity.click(activity.getString(R.string.files_copy_path))
        assertEquals("/home/alice/allevex", context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        val windows = showing { FilesScreen({}, SessionsState(devices = devices.filter { it.os == "windows" }), controller, {}) }
        assertTrue(windows.waitFor("▸ C:"))
        assertTrue(windows.allText().contains(activity.getString(R.string.files_windows_drives)))
    }

    @Test
    fun opensATextFileSearchesItAndSaysWhenAFileIsNotText() {
        val activity = filesScreen()
        activity.click("▸ allevex")
        activity.waitFor("README.md")
        activity.click("README.md")
        activity.waitFor(activity.getString(R.string.files_copy_code))
        activity.type(activity.getString(R.string.files_search_in_file), "workspace")
        assertTrue(activity.allText().toString(), "1/1" in activity.allText())
        activity.click(activity.getString(R.string.files_copy_code))
        assertEquals("# allevex\n\nThe app's workspace.\n", context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        activity.click("✕")
        activity.click("data.bin")
        activity.waitFor(activity.getString(R.string.files_binary_preview_unavailable))
        assertTrue(activity.getString(R.string.files_binary_preview_unavailable) in activity.allText())
        assertFalse(activity.getString(R.string.files_copy_code) in activity.allText())
    }

    @Test
    fun anImageOpensAsAnImage() {
        val activity = filesScreen()
        activity.click("▸ allevex")
        activity.waitFor("logo.png")
        activity.click("logo.png")
        activity.waitFor("✕")
        assertTrue(activity.nodes().any { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("logo.png") })
    }
}
