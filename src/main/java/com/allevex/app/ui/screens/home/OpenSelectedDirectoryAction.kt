package com.allevex.app.ui.screens.home

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.allevex.app.model.AgentDevice
import kotlinx.coroutines.CoroutineScope

/* synthetic */ class OpenSelectedDirectoryAction(
    val selectedDevicePath: MutableState<String>,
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
    val size: Function4<*, *, *, *, *>,
    val indicate: MutableState<String?>,
    val drops: MutableState<String>
) : Function0<Any?> {
    /**
     * The path is a MutableState, so each call reads the current value. There is no pathInput
     * holder, unlike the other two directory actions.
     */
    override fun invoke(): Any? {
        // Positional arguments. Same-typed MutableState holders make a swap compile silently.
        return NewSessionScreenKt.openSelectedDirectory(
            selectedDevicePath, focusManager, keyboard, scope,
            selectedSession, isConnected, loading, submitting,
            device, text, closeRecentsDialog, nativeNumber,
            pickerVisible, size, indicate,
            drops
        )
    }
}
