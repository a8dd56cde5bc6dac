/*
 * Puts the session file list into a lazy list, showing each row's path as derived from the root
 * path, device OS and drive-overview label. The caller owns which action menu is open: it holds
 * openActionPath, each row compares that value with its own entry path, and row clicks go back out
 * through the path and entry callbacks.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.lazy.LazyListScope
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
    // Item keys are built from entry paths, so paths must be unique within the list because
    // Compose lazy lists reject duplicate keys.
    @Suppress("UNCHECKED_CAST")
    items(items.size, FileListContentItemsKey2({ (it as FileEntry).path }, items) as (Int) -> Any, FileListContentItemsContentType3(FileListContentItemsDefault1.INSTANCE, items) as (Int) -> Any?) { index ->
        val entry = items[index]
        // The raw entry.path stays the identity used for keys and menu matching, while
        // explorerPath is only the text the row shows.
        val explorerPath =
            displayRemotePath(rootPath, entry.path, deviceOs, windowsDriveOverviewLabel)
        if (entry.isDirectory) {
            FolderRow(
                name = entry.name,
                path = explorerPath,
                darkMode = darkMode,
                menuVisible = openActionPath == entry.path,
                onMore = remember(onOpenActionPath, entry) { FileListContentOpenActionPath1(onOpenActionPath, entry) },
                onDismissMenu = onDismissMenu,
                onClick = remember(onOpenDirectory, entry) { FileListContentOpenDirectory2(onOpenDirectory, entry) },
            )
        } else {
            FileRow(
                entry = entry,
                path = explorerPath,
                darkMode = darkMode,
                menuVisible = openActionPath == entry.path,
                onMore = remember(onOpenActionPath, entry) { FileListContentOpenActionPath3(onOpenActionPath, entry) },
                onDismissMenu = onDismissMenu,
                onClick = remember(onOpenFile, entry) { FileListContentOpenFile4(onOpenFile, entry) },
            )
        }
    }
}
