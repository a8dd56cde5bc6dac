/*
 * Bundles the arguments startSession needs into an object that is itself a no-argument function,
 * so it fits anywhere a () -> Unit handler is expected. Plain values are fixed when the object is
 * built, while the MutableState holders are shared, so startSession sees their values at the
 * moment of the call.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.runtime.MutableState
import com.allevex.app.feature.devices.DeviceRuntime
import com.allevex.app.feature.sessions.NewSessionDraft
import com.allevex.app.feature.sessions.NewSessionPreferenceStore
import com.allevex.app.feature.sessions.NewSessionRuntimeSelectionState
import com.allevex.app.feature.sessions.PreparedRuntimeWorkspace
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentProject

internal class StartSessionAction(
    private val selectedDevice: AgentDevice?,
    private val selectedRuntime: DeviceRuntime?,
    private val canStart: Boolean,
    private val projects: List<AgentProject>,
    private val effectiveWorkspacePath: String,
    private val selectedProject: AgentProject?,
    private val preferenceStore: NewSessionPreferenceStore,
    private val onPrepareSession: (NewSessionDraft) -> Unit,
    private val sessionsState: SessionsState,
    private val choosePath: MutableState<Boolean>,
    private val runtimeSelection: MutableState<NewSessionRuntimeSelectionState>,
    private val title: MutableState<String>,
    private val preparedRuntimeWorkspace: MutableState<PreparedRuntimeWorkspace?>,
) : () -> Unit {
    /**
     * Each call forwards the same captured arguments; nothing is kept between calls.
     */
    override fun invoke() {
        // Arguments are positional, so their order must match startSession's parameters.
        startSession(
            selectedDevice,
            selectedRuntime,
            canStart,
            projects,
            effectiveWorkspacePath,
            selectedProject,
            preferenceStore,
            onPrepareSession,
            sessionsState,
            choosePath,
            runtimeSelection,
            title,
            preparedRuntimeWorkspace,
        )
    }
}
