/*
 * A no-argument action that opens whatever directory the currentPath state names, through
 * NewSessionScreenKt.openSelectedDirectory. The other values it forwards are the same focus,
 * keyboard, scope, device, context, lister and shared MutableState fields used by the two other
 * directory actions.
 */
package com.allevex.app.ui.screens.home

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.allevex.app.model.AgentDevice
import kotlinx.coroutines.CoroutineScope

/* synthetic */ class OpenSelectedDirectoryAction(
    val currentPath: MutableState<String>,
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
    val listDirectory: Function4<*, *, *, *, *>,
    val pathError: MutableState<String?>,
    val projectName: MutableState<String>
) : Function0<Any?> {
    /**
     * The path is a MutableState, so each call reads the current value. There is no separate
     * holder, unlike the other two directory actions.
     */
    override fun invoke(): Any? {
        // Here currentPath is passed first, where the other two directory actions pass it in the
        // middle of their lists. Matching these parameters by copying another action's argument
        // list would misplace it.
        return NewSessionScreenKt.openSelectedDirectory(
            currentPath, focusManager, keyboard, scope,
            selectedWorkspacePath, browsingDevice, loading, submitting,
            device, context, projectsMode, browseRequest,
            choosePath, listDirectory, pathError,
            projectName
        )
    }
}
