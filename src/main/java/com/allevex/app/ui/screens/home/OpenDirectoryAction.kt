package com.allevex.app.ui.screens.home

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.allevex.app.model.AgentDevice
import kotlinx.coroutines.CoroutineScope

/* synthetic */ class OpenDirectoryAction(
    val selectedDevicePath: String,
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
) : Function0<Any?> {
    /**
     * The path here is a plain String fixed at construction. A newer path needs a new instance,
     * unlike OpenSelectedDirectoryAction, which reads its path from state.
     */
    override fun invoke(): Any? {
        // Positional arguments. Many are MutableState of the same type, so a swap still compiles
        // and routes writes to the wrong flag.
        return NewSessionScreenKt.openDirectory(
            selectedDevicePath, focusManager, keyboard,
            scope, selectedSession, isConnected, loading,
            submitting, device, text,
            closeRecentsDialog, nativeNumber, pickerVisible,
            pathInput, size, indicate, drops
        )
    }
}
