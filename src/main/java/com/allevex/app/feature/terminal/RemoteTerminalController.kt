/*
 * Runs one remote shell session. connect() asks the terminal API for a session on a background
 * thread, then opens a WebSocket to the returned stream URL. The Listener callbacks arrive off the
 * main thread and are posted to the main thread, and events from any socket other than the current
 * one are dropped. Output frames feed the emulator and trigger the redraw hook. Input, resize and
 * shortcut messages go out as JSON frames only while a socket exists. Status goes into the state
 * flow and the sticky Ctrl/Alt flags into the modifier flow.
 */
package com.allevex.app.feature.terminal

import android.os.Handler
import android.os.Looper
import com.allevex.app.api.ApiClient
import com.allevex.app.api.TerminalApi
import com.allevex.app.feature.auth.AuthSessionStore
import com.termux.terminal.TerminalEmulator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * A handshake HTTP 401 and a close code of 4401 both count as unauthorized; for example, closeCode
 * 4401 gives true, and both null gives false.
 */
internal fun isUnauthorizedTerminalConnection(
    httpStatusCode: Int? = null,
    closeCode: Int? = null,
): Boolean = httpStatusCode == 401 || closeCode == 4401

/**
 * One remote shell: opens a terminal on device [connectorId] in [cwd], streams its output into
 * [emulator] and sends input, resizes and shortcuts. The pool owns it; a screen attaches by
 * setting [onRedraw] and calls [detach] when it leaves.
 */
class RemoteTerminalController(
    val connectorId: String,
    val cwd: String?,
    private val store: AuthSessionStore,
    private val api: TerminalApi = TerminalApi(),
    private val client: ApiClient = ApiClient(),
) {
    /**
     * Socket callbacks run on OkHttp threads, so every state, emulator and redraw change is posted
     * through this handler.
     */
    private val main = Handler(Looper.getMainLooper())
    private val _state = MutableStateFlow(RemoteTerminalState())
    private val _modifiers = MutableStateFlow(TerminalModifierState())
    private var socket: WebSocket? = null
    val state: StateFlow<RemoteTerminalState> = _state
    val modifiers: StateFlow<TerminalModifierState> = _modifiers
    /**
     * Starts at 80x24, and those are the sizes passed to openTerminal until updateSize changes
     * them.
     */
    val emulator = TerminalEmulator(80, 24)
    var onRedraw: (() -> Unit)? = null

    /** Opens the terminal and its stream; output, exit and failures update [state]. */
    suspend fun connect() {
        // A fresh state also clears any earlier message.
        _state.value = RemoteTerminalState(RemoteTerminalStatus.Connecting)
        val connection = withContext(Dispatchers.IO) {
            // Any exception, including one from reading the stored URL or token, turns into Error
            // with its message and no socket is opened.
            runCatching {
                val opened = api.openTerminal(store.readServerUrl(), store.readAccessToken(), connectorId, cwd, emulator.mColumns, emulator.mRows)
                TerminalStreamConnection(opened.streamUrl, opened.authorizationToken)
            }
        }.getOrElse {
            _state.value = RemoteTerminalState(RemoteTerminalStatus.Error, it.message)
            return
        }
        // Listener.update compares each callback's socket with this field when the posted block
        // runs.
        socket = client.openWebSocket(connection.streamUrl, connection.authorizationToken, Listener())
    }

    private inner class Listener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) = update(webSocket) {
            _state.value = RemoteTerminalState(RemoteTerminalStatus.Open)
            // Syncs the server with the emulator size, which may have changed after openTerminal
            // was called.
            sendResize()
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val frame = JSONObject(text)
            update(webSocket) {
                when (frame.optString("type")) {
                    "output" -> frame.optString("data").toByteArray().let { emulator.append(it, it.size) }
                    "exit" -> _state.value = RemoteTerminalState(RemoteTerminalStatus.Exited)
                }
                // Runs for every frame from the current socket, including frame types it does not
                // handle.
                onRedraw?.invoke()
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Echoes the close code to finish the close handshake; onClosed may then call closed
            // again, and the second call changes nothing.
            webSocket.close(code, null)
            closed(webSocket, code, reason)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = closed(webSocket, code, reason)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = update(webSocket) {
            val unauthorized = isUnauthorizedTerminalConnection(httpStatusCode = response?.code)
            _state.value = RemoteTerminalState(RemoteTerminalStatus.Error, if (unauthorized) "Unauthorized" else t.message)
        }

        private fun closed(webSocket: WebSocket, code: Int, reason: String) = update(webSocket) {
            if (isUnauthorizedTerminalConnection(closeCode = code)) {
                _state.value = RemoteTerminalState(RemoteTerminalStatus.Error, reason.ifEmpty { "Unauthorized" })
            } else if (_state.value.status == RemoteTerminalStatus.Open) {
                _state.value = RemoteTerminalState(RemoteTerminalStatus.Closed)
            }
        }

        // Runs on the main thread, and only for the current socket.
        private fun update(webSocket: WebSocket, block: () -> Unit) {
            // After reconnect or close replaces or nulls socket, late callbacks from the old
            // socket are ignored.
            main.post { if (webSocket === socket) block() }
        }
    }

    fun write(text: String) {
        socket?.send(JSONObject().put("type", "input").put("data", text).toString())
        // Sticky modifiers last for exactly one write, even if no socket was there to send it.
        if (_modifiers.value != TerminalModifierState()) _modifiers.value = TerminalModifierState()
    }

    /** Sends one code point, with ESC in front when Alt is held. */
    fun writeCodePoint(prependEscape: Boolean, codePoint: Int) =
        write((if (prependEscape) "\u001B" else "") + String(Character.toChars(codePoint)))

    fun updateSize(columns: Int, rows: Int) {
        // Skips unchanged sizes, so layout passes do not send duplicate resize frames.
        if (columns == emulator.mColumns && rows == emulator.mRows) return
        emulator.resize(columns, rows)
        sendResize()
    }

    private fun sendResize() {
        socket?.send(JSONObject().put("type", "resize").put("cols", emulator.mColumns).put("rows", emulator.mRows).toString())
    }

    /** Ctrl and Alt toggle the sticky modifiers for the next key; the others send their sequence. */
    fun send(shortcut: TerminalShortcut) {
        when (shortcut) {
            // Pressing Ctrl twice turns it off again, and no bytes are sent.
            TerminalShortcut.Ctrl -> _modifiers.value = _modifiers.value.copy(ctrl = !_modifiers.value.ctrl)
            TerminalShortcut.Alt -> _modifiers.value = _modifiers.value.copy(alt = !_modifiers.value.alt)
            else -> write(shortcut.sequence)
        }
    }

    suspend fun reconnect() {
        // The socket is cleared before closing, so its close callbacks fail the identity check and
        // cannot overwrite Connecting.
        socket?.also { socket = null }?.close(1000, null)
        connect()
    }

    /** Clears the screen and the scrollback. */
    suspend fun clear() {
        emulator.reset()
        onRedraw?.invoke()
    }

    /**
     * The socket stays open and output keeps filling the emulator; only the redraw hook is
     * dropped.
     */
    fun detach() {
        onRedraw = null
    }

    fun close() {
        // Nulls the socket first so its later callbacks are ignored, then sets Closed directly.
        socket?.also { socket = null }?.close(1000, null)
        _state.value = RemoteTerminalState(RemoteTerminalStatus.Closed)
    }
}
