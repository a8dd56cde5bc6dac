package com.allevex.app.ui.screens.home

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.allevex.app.feature.sessions.NewSessionPathEntry
import com.allevex.app.model.AgentDevice
import kotlinx.coroutines.CoroutineScope

/* synthetic */ class OpenDirectoryEntryAction(
    val focusManager: FocusManager,
    val keyboard: SoftwareKeyboardController?,
    val scope: CoroutineScope,
    val selectedSession: MutableState<String?>,
    val isConnected: MutableState<AgentDevice?>,
    val loading: MutableState<Boolean>,
    val submitting: MutableState<Boolean>,
    val device: AgentDevice,
    val text: Context,
    val closeRecentsDialog: MutableState<Boolean>,
    val nativeNumber: MutableState<String?>,
    val pickerVisible: MutableState<Boolean>,
    val pathInput: MutableState<String>,
    val size: Function4<*, *, *, *, *>,
    val indicate: MutableState<String?>,
    val drops: MutableState<String>
) : Function1<Any?, Any?> {
    /**
     * The path comes from the entry passed at call time rather than from a captured value. The
     * cast throws on null or on a non-NewSessionPathEntry argument.
     */
    override fun invoke(entry: Any?): Any? {
        // The argument order matches OpenDirectoryAction minus the leading path, with the entry
        // appended last. Keep the two aligned when the target changes.
        return NewSessionScreenKt.openDirectoryEntry(
            focusManager, keyboard, scope, selectedSession, isConnected, loading,
            submitting, device, text, closeRecentsDialog, nativeNumber, pickerVisible,
            pathInput, size, indicate, drops, entry as NewSessionPathEntry
        )
    }
}
