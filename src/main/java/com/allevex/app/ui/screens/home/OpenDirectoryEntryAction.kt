/*
 * A one-argument action that opens a directory entry supplied at call time. Everything else is
 * bound at construction: focus, keyboard, scope, device, context and the shared MutableState
 * fields. Call-time and bound values go to NewSessionScreenKt.openDirectoryEntry together.
 */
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
    val selectedWorkspacePath: MutableState<String?>,
    val browsingDevice: MutableState<AgentDevice?>,
    val loading: MutableState<Boolean>,
    val submitting: MutableState<Boolean>,
    val device: AgentDevice,
    val context: Context,
    val projectsMode: MutableState<Boolean>,
    val browseRequest: MutableState<String?>,
    val choosePath: MutableState<Boolean>,
    val currentPath: MutableState<String>,
    val listDirectory: Function4<*, *, *, *, *>,
    val pathError: MutableState<String?>,
    val projectName: MutableState<String>
) : Function1<Any?, Any?> {
    /**
     * The entry is cast to NewSessionPathEntry, so a null or other type throws before
     * openDirectoryEntry runs.
     */
    override fun invoke(entry: Any?): Any? {
        // Unlike openDirectory, the target here is passed last, after projectName. Other values
        // keep the shared order.
        return NewSessionScreenKt.openDirectoryEntry(
            focusManager, keyboard, scope, selectedWorkspacePath, browsingDevice, loading,
            submitting, device, context, projectsMode, browseRequest, choosePath,
            currentPath, listDirectory, pathError, projectName, entry as NewSessionPathEntry
        )
    }
}
