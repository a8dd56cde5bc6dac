package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import com.allevex.app.feature.files.FileEntry
import com.allevex.app.feature.files.displayRemotePath

// One row per entry: directories get a FolderRow, everything else a FileRow.
internal fun LazyListScope.fileListItemContent(
    items: List<FileEntry>,
    rootPath: String,
    deviceOs: String,
    windowsDriveOverviewLabel: String,
    darkMode: Boolean,
    openActionPath: String?,
    onOpenActionPath: (String) -> Unit,
    onDismissMenu: () -> Unit,
    onOpenDirectory: (String) -> Unit,
    onOpenFile: (FileEntry) -> Unit,
) {
    // Rows compare and hand on the raw entry.path; explorerPath is only what the row displays.
    items(items) { entry ->
        val explorerPath =
            displayRemotePath(rootPath, entry.path, deviceOs, windowsDriveOverviewLabel)
        // A row's menu shows only when openActionPath equals its path, so null shows no menu.
        if (entry.isDirectory) {
            FolderRow(
                name = entry.name,
                path = explorerPath,
                darkMode = darkMode,
                menuVisible = openActionPath == entry.path,
                onMore = remember(onOpenActionPath, entry) { { onOpenActionPath(entry.path) } },
                onDismissMenu = onDismissMenu,
                onClick = remember(onOpenDirectory, entry) { { onOpenDirectory(entry.path) } },
            )
        } else {
            FileRow(
                entry = entry,
                path = explorerPath,
                darkMode = darkMode,
                menuVisible = openActionPath == entry.path,
                onMore = remember(onOpenActionPath, entry) { { onOpenActionPath(entry.path) } },
                onDismissMenu = onDismissMenu,
                onClick = remember(onOpenFile, entry) { { onOpenFile(entry) } },
            )
        }
    }
}
