/*
 * Packages the start of project creation as a reusable () -> Unit callback. The constructor
 * captures the focus manager, the keyboard controller, the online device list and every
 * MutableState holder. invoke hands them all, in a fixed order, to beginProjectCreation. Because
 * the holders are references, that call reads and writes whatever values they hold at the moment
 * it runs, so one instance can be fired again and again.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.allevex.app.feature.sessions.NewSessionPathEntry
import com.allevex.app.feature.sessions.NewSessionPreference
import com.allevex.app.feature.sessions.NewSessionRuntimeSelectionState
import com.allevex.app.model.AgentDevice

/**
 * Implementing the function type lets an instance be passed wherever a () -> Unit is expected.
 * Unlike the MutableState fields, onlineDevices is a plain List fixed at construction, so a
 * changed device list needs a new instance.
 */
internal class BeginProjectCreationAction(
    private val focusManager: FocusManager,
    private val keyboard: SoftwareKeyboardController?,
    private val onlineDevices: List<AgentDevice>,
    private val editingTitle: MutableState<Boolean>,
    private val selectedDeviceId: MutableState<String?>,
    private val previousDeviceId: MutableState<String?>,
    private val selectedProjectId: MutableState<String?>,
    private val previousProjectId: MutableState<String?>,
    private val selectedWorkspacePath: MutableState<String?>,
    private val previousPath: MutableState<String?>,
    private val runtimeSelection: MutableState<NewSessionRuntimeSelectionState>,
    private val previousRuntimeSelection: MutableState<NewSessionRuntimeSelectionState?>,
    private val homePath: MutableState<String?>,
    private val currentPath: MutableState<String>,
    private val directoryRequestId: MutableState<Long>,
    private val pathEntries: MutableState<List<NewSessionPathEntry>>,
    private val pathError: MutableState<String?>,
    private val nameEdited: MutableState<Boolean>,
    private val projectName: MutableState<String>,
    private val projectCreateError: MutableState<String?>,
    private val projectCreating: MutableState<Boolean>,
    private val choosePath: MutableState<Boolean>,
    private val creatingProject: MutableState<Boolean>,
    private val expandedConfiguration: MutableState<NewSessionConfigurationKey?>,
    private val preference: MutableState<NewSessionPreference>
) : () -> Unit {
    override fun invoke() {
        // Arguments are positional, so their order must keep matching the parameter list of
        // beginProjectCreation. Swapping two holders of the same type, such as selectedProjectId
        // and previousProjectId, would still compile.
        beginProjectCreation(
            focusManager,
            keyboard,
            onlineDevices,
            editingTitle,
            selectedDeviceId,
            previousDeviceId,
            selectedProjectId,
            previousProjectId,
            selectedWorkspacePath,
            previousPath,
            runtimeSelection,
            previousRuntimeSelection,
            homePath,
            currentPath,
            directoryRequestId,
            pathEntries,
            pathError,
            nameEdited,
            projectName,
            projectCreateError,
            projectCreating,
            choosePath,
            creatingProject,
            expandedConfiguration,
            preference
        )
    }
}
