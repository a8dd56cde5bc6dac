/*
 * Exercises the remote terminal against the shared server: the full terminal screen, the session
 * page's embedded terminal, touch gestures, the foreground service's start and stop, and a stream
 * without credentials. RemoteTerminalPool hands out controllers keyed by device id and working
 * directory, with null for the device's home terminal, and starts the foreground service when a
 * terminal is handed out. Screens render a RemoteTerminalView, which the tests locate in the view
 * tree and read row by row from its emulator. NATIVE graphics mode lets the view measure and draw
 * text for real, which the column count check relies on.
 */
package com.allevex.app

import android.content.ClipboardManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.allevex.app.api.ApiClient
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.feature.terminal.RemoteTerminalController
import com.allevex.app.feature.terminal.RemoteTerminalForegroundService
import com.allevex.app.feature.terminal.RemoteTerminalPool
import com.allevex.app.feature.terminal.RemoteTerminalStatus
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentSession
import com.allevex.app.ui.screens.sessiondetail.SessionTerminalPage
import com.allevex.app.ui.screens.terminal.RemoteTerminalClient
import com.allevex.app.ui.screens.terminal.TerminalScreen
import com.termux.view.RemoteTerminalView
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TerminalTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store = signedInStore(context)
    /**
     * A new pool per test instance, so each test starts with no open terminals.
     */
    private val pool = RemoteTerminalPool(context, store)
    private val device = AgentDevice("dev-linux", "Build box", "linux", true, null, null)

    private fun android.app.Activity.terminalView(): RemoteTerminalView {
        // Depth-first search from the decor view for the first RemoteTerminalView; the !! fails if
        // the screen has none.
        fun find(view: View): RemoteTerminalView? = view as? RemoteTerminalView ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(window.decorView)!!
    }

    /**
     * Joins every emulator row with newlines; the emulator is absent until the view has been laid
     * out, and then !! throws.
     */
    private fun RemoteTerminalView.screen() = (0 until emulator!!.mRows).joinToString("\n") { getRowText(it) }

    /**
     * Polls for up to 15 seconds and returns silently on timeout, so callers assert afterwards.
     */
    private fun waitUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!check() && System.currentTimeMillis() < end) { Thread.sleep(30); settle(100) }
    }

    /**
     * Waits until the shell prompt is drawn, which means the stream has connected and sent its
     * first output.
     */
    private fun terminalScreen() = showing { TerminalScreen({}, SessionsState(devices = listOf(device)), pool, {}) }.also { a ->
        waitUntil { "alice@build-box" in a.terminalView().screen() }
    }

    @Test
    fun typedTextAndShortcutsReachTheStreamAndClearEmptiesTheScreen() {
        val activity = terminalScreen()
        val view = activity.terminalView()
        assertTrue(activity.allText().contains(activity.getString(R.string.common_terminal)))
        view.sendText("echo hi")
        // "/" comes from the extra-keys row and goes into the stream like typed text.
        activity.click("/")
        activity.click("CTRL")
        assertTrue(pool.controller("dev-linux", null).modifiers.value.ctrl)
        // With CTRL latched, "c" is sent as a control key rather than the letter, so the line
        // still ends in "/". The modifier unlatches after that one key.
        view.sendText("c")
        waitUntil { "echo hi/" in view.screen() }
        assertTrue(view.screen(), "alice@build-box:~$ echo hi/" in view.screen())
        assertEquals(false, pool.controller("dev-linux", null).modifiers.value.ctrl)
        activity.click(activity.getString(R.string.files_terminal_clear))
        // Clear empties the local screen, so every row is blank.
        assertEquals("", view.screen().trim())
    }

    @Test
    fun theSessionPageIsDetachedAndKeptByThePoolWhenLeft() {
        // The session's cwd makes the pool key its terminal by device and that path.
        val session = AgentSession("sess-1", "Fix", null, "dev-linux", "codex", "idle", false, false, null, "", "/home/alice/allevex")
        // Compose state, so setting it to false recomposes and removes the page.
        var shown by mutableStateOf(true)
        val activity = showing { if (shown) SessionTerminalPage(session, pool) {} }
        val controller = pool.controller("dev-linux", "/home/alice/allevex")
        // Open alone is not enough; the view must also have registered its redraw callback.
        waitUntil { controller.state.value.status == RemoteTerminalStatus.Open && controller.onRedraw != null }
        shown = false
        settle()
        // Leaving the page detaches the view's callback, but the controller stays in the pool.
        assertNull(controller.onRedraw)
        // Reopening a kept terminal starts the service again (leaving the session stopped it).
        shadowOf(context).clearStartedServices()
        // The pool must return the very same controller for the same device and path, still open.
        assertSame(controller, pool.controller("dev-linux", "/home/alice/allevex"))
        assertEquals(RemoteTerminalForegroundService::class.java.name, shadowOf(context).nextStartedService.component!!.className)
        assertEquals(RemoteTerminalStatus.Open, controller.state.value.status)
        activity.finish()
    }

    @Test
    fun longPressSelectsAWordToCopyAndPinchScalesTheText() {
        val activity = terminalScreen()
        val view = activity.terminalView()
        val time = SystemClock.uptimeMillis()
        // A press at the top-left corner, released 800 ms later, counts as a long press and
        // selects the word under it.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 4f, 4f, 0))
        settle(800)
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 800, MotionEvent.ACTION_UP, 4f, 4f, 0))
        activity.click(activity.getString(R.string.common_copy))
        // The selected word is the prompt's first word, which Copy puts on the clipboard.
        assertEquals("alice@build-box:~$", context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        val columns = view.emulator!!.mColumns
        // Scaling the text up by 1.5 makes each cell wider, so fewer columns fit in the same
        // width.
        RemoteTerminalClient(view, pool.controller("dev-linux", null), {}, {}).onScale(1.5f)
        assertTrue(view.emulator!!.mColumns < columns)
    }

    @Test
    fun theServiceRunsWhileATerminalIsOpenAndSignOutClosesAll() {
        // Asking for a controller starts the foreground service.
        val controller = pool.controller("dev-linux", null)
        assertEquals(RemoteTerminalForegroundService::class.java.name, shadowOf(context).nextStartedService.component!!.className)
        // closeAll stops the service and closes every controller it handed out.
        pool.closeAll()
        assertEquals(RemoteTerminalForegroundService::class.java.name, shadowOf(context).nextStoppedService.component!!.className)
        assertEquals(RemoteTerminalStatus.Closed, controller.state.value.status)
    }

    @Test
    fun anUnauthorizedStreamShowsTheAuthError() {
        // Strips the Authorization header from every request, so the stream reaches the server
        // without a token.
        val noAuth = OkHttpClient.Builder().addInterceptor { it.proceed(it.request().newBuilder().removeHeader("Authorization").build()) }.build()
        val controller = RemoteTerminalController("dev-linux", null, store, client = ApiClient(noAuth))
        runBlocking { controller.connect() }
        waitUntil { controller.state.value.status == RemoteTerminalStatus.Error }
        // The error status carries the server's 401 message.
        assertEquals("Unauthorized", controller.state.value.message)
    }
}
