/*
 * Turns an image path into a local file inside the current session's workspace, either from the
 * controller's cached copy or by a size-capped download.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.files.FilesController
import com.allevex.app.feature.files.MAX_INLINE_WORKSPACE_IMAGE_BYTES
import com.allevex.app.feature.files.resolvePathInWorkspace
import com.allevex.app.feature.sessiondetail.SessionDetailState
import java.io.File

internal suspend fun loadWorkspaceImage(
    filesController: FilesController,
    context: Context,
    state: MutableState<SessionDetailState>,
    path: String,
    cached: Boolean,
): Result<File> {
    val session = state.value.session
    val workspace = session?.cwd ?: ""
    // A blank or missing cwd yields null without calling the resolver; a null from
    // resolvePathInWorkspace is also treated as a path outside the workspace.
    val resolvedPath = workspace.takeIf { it.isNotBlank() }?.let { resolvePathInWorkspace(it, path) }
    if (session == null || resolvedPath == null) {
        return Result.failure(IllegalStateException("Image path is outside the workspace."))
    }
    // The cached branch always succeeds with whatever cachedWorkspaceFile returns; download errors
    // stay in the Result, and only the file is kept on success.
    return if (cached) {
        Result.success(filesController.cachedWorkspaceFile(session.connectorId, workspace, resolvedPath))
    } else {
        filesController.downloadWorkspaceFile(
            connectorId = session.connectorId,
            workspace = workspace,
            path = resolvedPath,
            cacheDir = context.cacheDir,
            useCache = true,
            maxBytes = MAX_INLINE_WORKSPACE_IMAGE_BYTES,
        ).map { it.file }
    }
}
