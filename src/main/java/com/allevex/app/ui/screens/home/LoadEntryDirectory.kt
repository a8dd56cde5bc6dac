/*
 * Opens a directory entry picked in the path browser by passing its path, together with the
 * current browsing location, to the shared loadDirectory routine.
 */
package com.allevex.app.ui.screens.home

import android.content.Context

import androidx.compose.runtime.MutableState

import com.allevex.app.feature.sessions.NewSessionDirectory
import com.allevex.app.feature.sessions.NewSessionPathEntry
import com.allevex.app.model.AgentDevice

internal suspend fun loadEntryDirectory(
    entry: NewSessionPathEntry,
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
    // The entry's path becomes the directory to list, while workspacePath below carries the
    // location it was picked from.
    val path = entry.path
    // Falls back to the selected workspace while no directory has been listed yet.
    val workspacePath = currentPath.value.ifBlank { selectedWorkspacePath.value }
    // workspacePath is nullable. With currentPath "" and no workspace selected it is null; with
    // currentPath "" and workspace "/repo" it is "/repo"; with currentPath "/repo/src" it stays
    // "/repo/src".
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
        path,
        workspacePath
    )
}
