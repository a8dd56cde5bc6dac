/*
 * Lists a device's home directory through the shared loadDirectory routine, translating the "~"
 * shorthand before the request.
 */
package com.allevex.app.ui.screens.home

import android.content.Context

import androidx.compose.runtime.MutableState

import com.allevex.app.feature.sessions.NewSessionDirectory
import com.allevex.app.feature.sessions.NewSessionPathEntry
import com.allevex.app.model.AgentDevice

/**
 * Unlike the entry and parent loaders, this one takes the second path from home itself rather than
 * from currentPath or the selected workspace.
 */
internal suspend fun loadHomeDirectory(
    home: String,
    selectedDevice: AgentDevice?,
    context: Context?,
    selectedWorkspacePath: MutableState<String?>,
    directoryRequestId: MutableState<Long>,
    retryDirectoryPath: MutableState<String?>,
    pathLoading: MutableState<Boolean>,
    pathError: MutableState<String?>,
    onListDirectory: suspend (deviceId: String, path: String, repositoryPath: String) -> Result<NewSessionDirectory>,
    selectedDeviceId: MutableState<String?>,
    currentPath: MutableState<String>,
    pathEntries: MutableState<List<NewSessionPathEntry>>
) {
    // The "~" home shorthand is listed as the working directory.
    val listingPath = if (home == "~") "." else home
    // home is passed unchanged after the listing path. So home "~" lists "." with "~" alongside,
    // while home "/home/dev" sends "/home/dev" for both.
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
        listingPath,
        home
    )
}
