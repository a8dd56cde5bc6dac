/*
 * A no-argument action that opens one directory path chosen at construction, forwarding it with
 * the focus, keyboard, coroutine scope and shared path-browsing state to
 * NewSessionScreenKt.openDirectory.
 */
package com.allevex.app.ui.screens.home

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.allevex.app.model.AgentDevice
import kotlinx.coroutines.CoroutineScope

/* synthetic */ class OpenDirectoryAction(
    val path: String,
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
) : Function0<Any?> {
    /**
     * Each call opens the same stored path, whatever the current path state holds by then.
     */
    override fun invoke(): Any? {
        // The fixed path goes first, and the remaining values follow positionally in the order
        // openDirectory expects.
        return NewSessionScreenKt.openDirectory(
            path, focusManager, keyboard,
            scope, selectedWorkspacePath, browsingDevice, loading,
            submitting, device, context,
            projectsMode, browseRequest, choosePath,
            currentPath, listDirectory, pathError, projectName
        )
    }
}
