/*
 * Moves the path browser up one level by listing the given parent directory through the shared
 * loadDirectory routine.
 */
package com.allevex.app.ui.screens.home

import android.content.Context

import androidx.compose.runtime.MutableState

import com.allevex.app.feature.sessions.NewSessionDirectory
import com.allevex.app.feature.sessions.NewSessionPathEntry
import com.allevex.app.model.AgentDevice

/**
 * The caller supplies parent already resolved. No path arithmetic happens here, so a blank or
 * root-level value is passed on as is.
 */
internal suspend fun loadParentDirectory(
    parent: String,
    currentPath: MutableState<String>,
    selectedWorkspacePath: MutableState<String?>,
    selectedDevice: AgentDevice?,
    context: Context?,
    directoryRequestId: MutableState<Long>,
    retryDirectoryPath: MutableState<String?>,
    pathLoading: MutableState<Boolean>,
    pathError: MutableState<String?>,
    onListDirectory: suspend (deviceId: String, path: String, repositoryPath: String) -> Result<NewSessionDirectory>,
    selectedDeviceId: MutableState<String?>,
    pathEntries: MutableState<List<NewSessionPathEntry>>
) {
    // Falls back to the selected workspace while no directory has been listed yet.
    val workspacePath = currentPath.value.ifBlank { selectedWorkspacePath.value }
    // Mirrors loadEntryDirectory: parent is the directory to list, and workspacePath goes last.
    // workspacePath is null when currentPath is blank and no workspace is chosen.
    loadDirectory(
        selectedDevice,
        context,
        selectedWorkspacePath,
        directoryRequestId,
        retryDirectoryPath,
        pathLoading,
        pathError,
        onListDirectory,
        selectedDeviceId,
        currentPath,
        pathEntries,
        parent,
        workspacePath
    )
}
