/*
 * Browses a device's remote folders, optionally kept inside a session's workspace, and previews a
 * chosen file. FileBrowser owns the path, entries, loading, error and selection state. Opening a
 * directory lists it through FilesController. Opening a file downloads it with openTextFile and
 * then sets selected, which swaps the list for FilePreview reading the cached copy. The list and
 * preview bodies are built by helper functions that get that state as arguments, and FilePreview
 * keeps the in-file search as a SoraFileSearchResult advanced by SoraFileSearchController.
 * openReferencedFile passes a path to the Files page through pendingOpenFilePath, which
 * FileBrowser consumes and resets.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allevex.app.R
import com.allevex.app.feature.files.FileEntry
import com.allevex.app.feature.files.FilesController
import com.allevex.app.feature.files.FilesDirectory
import com.allevex.app.feature.files.TextFile
import com.allevex.app.feature.files.displayRemotePath
import com.allevex.app.feature.files.isImageFileName
import com.allevex.app.feature.files.parentRemotePath
import com.allevex.app.feature.files.readTextFile
import com.allevex.app.feature.files.resolvePathInWorkspace
import com.allevex.app.model.AgentDevice
import com.allevex.app.model.AgentSession
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import com.allevex.app.ui.designsystem.CloseGlyph
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.designsystem.SearchGlyph
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

/** Matches of a query in an open file; current is the highlighted one. */
data class SoraFileSearchResult(val query: String = "", val matches: List<Int> = emptyList(), val current: Int = 0)

/** In-file search over a preview's text. */
class SoraFileSearchController(private val text: String) {
    /**
     * Matching is literal, because the query is escaped, and case-insensitive. Matches are
     * recorded as start offsets without overlap, so "aa" in "aaaa" gives [0, 2]. An empty query
     * gives no matches, and current always starts at 0.
     */
    fun search(query: String): SoraFileSearchResult =
        SoraFileSearchResult(query, if (query.isEmpty()) emptyList() else Regex(Regex.escape(query), RegexOption.IGNORE_CASE).findAll(text).map { it.range.first }.toList())

    /**
     * Steps to the next match and wraps around: with 3 matches, current 2 becomes 0. With no
     * matches the result comes back unchanged.
     */
    fun next(result: SoraFileSearchResult): SoraFileSearchResult =
        if (result.matches.isEmpty()) result else result.copy(current = (result.current + 1) % result.matches.size)
}

/**
 * Folder rows get a leading arrow and no size detail.
 */
@Composable
internal fun FolderRow(name: String, path: String, darkMode: Boolean, menuVisible: Boolean, onMore: () -> Unit, onDismissMenu: () -> Unit, onClick: () -> Unit) =
    EntryRow("▸ $name", path, menuVisible, onMore, onDismissMenu, onClick)

/**
 * The size, when known, is shown as a byte count after the path.
 */
@Composable
internal fun FileRow(entry: FileEntry, path: String, darkMode: Boolean, menuVisible: Boolean, onMore: () -> Unit, onDismissMenu: () -> Unit, onClick: () -> Unit) =
    EntryRow(entry.name, path, menuVisible, onMore, onDismissMenu, onClick, entry.size?.let { "$it B" })

@Composable
private fun EntryRow(title: String, path: String, menuVisible: Boolean, onMore: () -> Unit, onDismissMenu: () -> Unit, onClick: () -> Unit, detail: String? = null) {
    val colors = LocalAAColors.current
    val clipboard = LocalClipboardManager.current
    // Set on each tap to tint the row; the effect below runs each time it changes to true.
    val flash = remember { mutableStateOf(false) }
    LaunchedEffect(flash.value) { if (flash.value) resetFileListRowFlash(flash) }
    Row(
        Modifier.fillMaxWidth().background(if (flash.value) colors.subtle else Color.Transparent)
            .clickable { flash.value = true; onClick() }.padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Column(Modifier.weight(1f)) {
            Text(title, color = colors.ink, fontSize = 15.sp)
            // Path and detail are joined with a dot separator; without a size only the path shows.
            Text(listOfNotNull(path, detail).joinToString("  ·  "), color = colors.muted, fontSize = 12.sp)
        }
        TextButton(onClick = onMore) { Text("⋯", color = colors.muted) }
        DropdownMenu(expanded = menuVisible, onDismissRequest = onDismissMenu) {
            // Copies the row's path to the clipboard and closes the menu.
            DropdownMenuItem(text = { Text(stringResource(R.string.files_copy_path)) }, onClick = {
                clipboard.setText(AnnotatedString(path))
                onDismissMenu()
            })
        }
    }
}

/**
 * Opens directory [value] on [device] into path/entries; a workspace browse ([restrictToWorkspace])
 * refuses paths outside [workspace] with [outsideText]; a failure shows [loadFailedText].
 */
internal fun sessionAgentFilesScreenLambda22(
    device: AgentDevice, workspace: String, loadFailedText: String, scope: CoroutineScope, path: MutableState<String>,
    entries: MutableState<List<FileEntry>>, error: MutableState<String?>, controller: FilesController,
    restrictToWorkspace: Boolean, loading: MutableState<Boolean>, outsideText: String, value: String,
): Any? {
    // A workspace browse checks the target before anything else. A refused path sets only the
    // error and leaves the current listing and the loading flag unchanged.
    if (restrictToWorkspace && resolvePathInWorkspace(workspace, value) == null) {
        error.value = outsideText
        return Unit
    }
    loading.value = true
    error.value = null
    return scope.launch {
        // An empty path is sent as null. On success the path stored is the one in the reply, not
        // the requested value.
        controller.listDirectory(device.id, value.ifEmpty { null })
            .onSuccess { path.value = it.path; entries.value = it.entries }
            .onFailure { error.value = it.message ?: loadFailedText }
        // Loading ends after success or failure; after a failure the previous path and entries
        // stay.
        loading.value = false
    }
}

/** The list body: the directory's entries, or [emptyText] when it has none; openActionPath "" shows no menu. */
internal fun sessionAgentFilesScreenLambda27(
    loading: Boolean, directory: FilesDirectory, rootPath: String, deviceOs: String, darkMode: Boolean,
    windowsDriveOverviewLabel: String, openActionPath: String, emptyText: String, onOpenActionPath: (String) -> Unit,
    onDismissMenu: () -> Unit, onOpenFile: (FileEntry) -> Unit, onOpenDirectory: (String) -> Unit, listScope: LazyListScope,
): Any? {
    // The empty note shows only once loading has finished.
    if (directory.entries.isEmpty() && !loading) listScope.item { Text(emptyText, Modifier.padding(16.dp), color = LocalAAColors.current.muted) }
    listScope.fileListItemContent(
        directory.entries, rootPath, deviceOs, windowsDriveOverviewLabel, darkMode, openActionPath,
        onOpenActionPath, onDismissMenu, onOpenDirectory, onOpenFile,
    )
    // One fixed item always follows the entries.
    listScope.item(content = `ComposableSingletons$SessionAgentFilesScreenKt`.`lambda$-514445248`)
    return Unit
}

/** A directory's list, filtered by [query]: loading text while [directory] is null, then the entries. */
@Suppress("UNCHECKED_CAST")
internal fun sessionAgentFilesScreenLambda28(
    rootPath: String, deviceOs: String, directory: FilesDirectory?, loading: Boolean, query: String, openActionPath: String?,
    darkMode: Boolean, onOpenActionPath: (String) -> Unit, onDismissMenu: () -> Unit, onOpenFile: (FileEntry) -> Unit,
    onOpenDirectory: (String) -> Unit, flags: Int, defaults: Int, composer: Composer, changed: Int,
): Any? {
    val content: @Composable () -> Unit = {
        val label = stringResource(R.string.files_windows_drives)
        val empty = stringResource(R.string.files_empty_directory)
        if (directory == null) {
            // Shown while directory is null, which FileBrowser passes during a load that has no
            // entries yet.
            Text(stringResource(R.string.files_loading), Modifier.padding(16.dp), color = LocalAAColors.current.muted)
        } else {
            // A blank query shows every entry; otherwise names are matched case-insensitively as
            // substrings, so "read" keeps "README.md". Only the entries are filtered, and the
            // directory's path stays.
            val shown = directory.copy(entries = directory.entries.filter { query.isBlank() || it.name.contains(query, ignoreCase = true) })
            LazyColumn(Modifier.fillMaxSize(), content = SessionAgentFilesScreenExternalSyntheticLambda27(
                loading, shown, rootPath, deviceOs, darkMode, label, openActionPath.orEmpty(), empty, onOpenActionPath, onDismissMenu, onOpenFile, onOpenDirectory,
            ) as LazyListScope.() -> Unit)
        }
    }
    (content as (Composer, Int) -> Unit)(composer, 0)
    return Unit
}

/** Opens file [value] of the session's workspace; paths outside it are refused with [outsideText]. */
internal fun sessionAgentFilesScreenLambda49(
    session: AgentSession, workspace: String, openFailedText: String, scope: CoroutineScope, opening: MutableState<String?>,
    error: MutableState<String?>, controller: FilesController, selected: MutableState<String?>, outsideText: String, value: String,
): Any? {
    // The file opened is the resolved path, not the raw value.
    val path = resolvePathInWorkspace(workspace, value) ?: run { error.value = outsideText; return Unit }
    return openRemoteFile(session.connectorId, workspace, openFailedText, scope, opening, error, controller, selected, path)
}

/** Downloads [path] into the cache, then selects it for preview. */
internal fun openRemoteFile(
    connectorId: String, workspace: String, openFailedText: String, scope: CoroutineScope, opening: MutableState<String?>,
    error: MutableState<String?>, controller: FilesController, selected: MutableState<String?>, path: String,
) = scope.launch {
    // Holds the path while the download runs, which drives the loading-file text in FileBrowser.
    opening.value = path
    error.value = null
    controller.openTextFile(connectorId, workspace, path)
        .onSuccess { selected.value = path }
        .onFailure { error.value = listOfNotNull(openFailedText, it.message).joinToString("\n") }
    // Cleared after success or failure.
    opening.value = null
}

/** The preview card: an image, the text with in-file search and copy buttons, or a no-preview note. */
@Suppress("UNCHECKED_CAST")
internal fun sessionAgentFilesScreenLambda59(
    entry: FileEntry, textFile: TextFile, file: File, darkMode: Boolean, query: String, codeCopied: Boolean, pathCopied: Boolean,
    displayPath: String, searchResult: SoraFileSearchResult, searchController: SoraFileSearchController?, onCopyCode: () -> Unit,
    onQueryChange: (String) -> Unit, onCopyPath: (String) -> Unit, modifier: Modifier, flags: Int, flags1: Int, defaults: Int,
    composer: Composer, changed: Int,
): Any? {
    val content: @Composable () -> Unit = {
        val colors = LocalAAColors.current
        Column(modifier) {
            Row {
                // Copies the display form of the path, not the raw remote path.
                TextButton(onClick = { onCopyPath(displayPath) }) {
                    Text(stringResource(if (pathCopied) R.string.files_copied_path else R.string.files_copy_path))
                }
                // The copy-code button appears only when the file has text.
                if (textFile.text != null) {
                    TextButton(onClick = onCopyCode) { Text(stringResource(if (codeCopied) R.string.files_copied_code else R.string.files_copy_code)) }
                }
            }
            val text = textFile.text
            // Image names are checked first, so an image preview never shows text. An image that
            // fails to decode gets the no-preview note, since decodeFile returns null.
            if (isImageFileName(entry.name)) {
                // Decoded once per file object.
                val bitmap = remember(file) { BitmapFactory.decodeFile(file.path) }
                if (bitmap != null) Image(bitmap.asImageBitmap(), contentDescription = entry.name, modifier = Modifier.fillMaxWidth())
                else Text(stringResource(R.string.files_binary_preview_unavailable), color = colors.muted)
            } else if (text == null) {
                Text(stringResource(R.string.files_binary_preview_unavailable), Modifier.padding(16.dp), color = colors.muted)
            } else {
                OutlinedTextField(query, onQueryChange, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.files_search_in_file)) }, leadingIcon = { SearchGlyph(colors.muted) }, singleLine = true)
                // The counter is 1-based: 3 matches with current 1 reads "2/3", and no matches
                // reads "0/0".
                if (query.isNotEmpty()) Text("${if (searchResult.matches.isEmpty()) 0 else searchResult.current + 1}/${searchResult.matches.size}", color = colors.muted)
                // Null when there are no matches, so the current-match style then applies to none.
                val current = searchResult.matches.getOrNull(searchResult.current)
                val highlighted = buildAnnotatedString {
                    append(text)
                    searchResult.matches.forEach {
                        // Each match is styled from its offset over the query's length, and the
                        // current match gets its own background.
                        addStyle(SpanStyle(background = if (it == current) Color(0xFFFFC94D) else Color(0x66FFE08A)), it, it + query.length)
                    }
                }
                // Takes the remaining height and scrolls, with the text selectable.
                SelectionContainer(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                    Text(highlighted, color = colors.ink, fontFamily = FontFamily.Monospace, fontSize = 13.sp)
                }
            }
        }
    }
    (content as (Composer, Int) -> Unit)(composer, 0)
    return Unit
}

/** The preview page: the file's name and path with a close button over the preview card. */
@Suppress("UNCHECKED_CAST")
internal fun sessionAgentFilesScreenLambda74(
    rootPath: String, deviceOs: String, entry: FileEntry, textFile: TextFile, file: File, darkMode: Boolean,
    windowsDriveOverviewLabel: String, codeCopied: Boolean, pathCopied: Boolean, query: String, searchResult: SoraFileSearchResult,
    searchController: SoraFileSearchController?, onClose: () -> Unit, onCopyCode: () -> Unit, onQueryChange: (String) -> Unit,
    onCopyPath: (String) -> Unit, flags: Int, defaults: Int, composer: Composer, changed: Int,
): Any? {
    val content: @Composable () -> Unit = {
        Column(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
            Row {
                // The name takes the free width, which pushes the close button to the end of the
                // row.
                Text(entry.name, Modifier.weight(1f).padding(top = 12.dp), color = LocalAAColors.current.ink, fontWeight = FontWeight.SemiBold)
                val close = stringResource(R.string.common_close)
                // The close glyph carries the close text as its accessibility description.
                TextButton(onClick = onClose, Modifier.semantics { contentDescription = close }) { CloseGlyph(LocalAAColors.current.muted) }
            }
            // The preview card gets the display form of the path and the remaining height below
            // the header.
            val preview = SessionAgentFilesScreenExternalSyntheticLambda59(
                entry, textFile, file, darkMode, query, codeCopied, pathCopied,
                displayRemotePath(rootPath, entry.path, deviceOs, windowsDriveOverviewLabel), searchResult, searchController,
                onCopyCode, onQueryChange, onCopyPath, Modifier.weight(1f), 0, 0, 0,
            )
            (preview as @Composable () -> Unit)()
        }
    }
    (content as (Composer, Int) -> Unit)(composer, 0)
    return Unit
}

/** Shows the opened file [path] from the download cache, with search and copy state. */
@Suppress("UNCHECKED_CAST")
@Composable
private fun FilePreview(connectorId: String, workspace: String, rootPath: String, deviceOs: String, path: String, controller: FilesController, onClose: () -> Unit) {
    val clipboard = LocalClipboardManager.current
    // Looked up in the download cache once per path; openRemoteFile fetched it before selected was
    // set.
    val file = remember(path) { controller.cachedWorkspaceFile(connectorId, workspace, path) }
    val textFile = remember(file) { readTextFile(file, path) }
    // Search exists only for files with text, so files without text get none.
    val search = remember(textFile) { textFile.text?.let(::SoraFileSearchController) }
    // Query and result reset when another file is opened.
    var query by remember(path) { mutableStateOf("") }
    var result by remember(path) { mutableStateOf(SoraFileSearchResult()) }
    val codeCopied = remember { mutableStateOf(false) }
    val pathCopied = remember { mutableStateOf(false) }
    LaunchedEffect(codeCopied.value) { if (codeCopied.value) resetPreviewCardCopied(codeCopied) }
    LaunchedEffect(pathCopied.value) { if (pathCopied.value) resetPathBarCopied(pathCopied) }
    // Copying code copies the whole text. A query equal to the current one moves to the next
    // match, while a new query searches again from the first match: "foo" and then "foo" again
    // moves current from 0 to 1.
    val page = SessionAgentFilesScreenExternalSyntheticLambda74(
        rootPath, deviceOs, FileEntry(file.name, path, false, textFile.size), textFile, file, LocalAAColors.current.isDark,
        stringResource(R.string.files_windows_drives), codeCopied.value, pathCopied.value, query, result, search, onClose,
        { clipboard.setText(AnnotatedString(textFile.text.orEmpty())); codeCopied.value = true },
        { q -> result = if (q == query) search?.next(result) ?: result else search?.search(q) ?: result; query = q },
        { p -> clipboard.setText(AnnotatedString(p)); pathCopied.value = true }, 0, 0,
    )
    (page as @Composable () -> Unit)()
}

/**
 * A device's folders from [rootPath] ("" = the device's root) with the path bar, filter, list and
 * file preview. With [session] the browse stays inside its workspace.
 */
@Suppress("UNCHECKED_CAST")
@Composable
internal fun FileBrowser(device: AgentDevice, rootPath: String, session: AgentSession?, controller: FilesController, pendingOpenFilePath: MutableState<String?>?) {
    val colors = LocalAAColors.current
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    val deviceOs = device.os.orEmpty()
    // Path, entries, loading and selection reset when the device or root changes; error, opening,
    // menu path and query are kept.
    val path = remember(device.id, rootPath) { mutableStateOf(rootPath) }
    val entries = remember(device.id, rootPath) { mutableStateOf(emptyList<FileEntry>()) }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember(device.id, rootPath) { mutableStateOf(true) }
    val opening = remember { mutableStateOf<String?>(null) }
    val selected = remember(device.id, rootPath) { mutableStateOf<String?>(null) }
    val openActionPath = remember { mutableStateOf<String?>(null) }
    val pathCopied = remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    val loadFailed = stringResource(R.string.files_load_failed)
    val openFailed = stringResource(R.string.files_open_failed)
    val driveLabel = stringResource(R.string.files_windows_drives)
    // With a session the listing is kept inside rootPath, the workspace; without one any path can
    // be listed.
    val openDirectory = remember(device, rootPath) {
        SessionAgentFilesScreenExternalSyntheticLambda22(
            device, rootPath, loadFailed, scope, path, entries, error, controller, session != null, loading, loadFailed,
        ) as (String) -> Unit
    }
    // With a session, files are resolved inside the workspace first; without one, the device id
    // serves as connector and the workspace is empty.
    val openFile: (String) -> Unit = remember(device, rootPath) {
        if (session != null) SessionAgentFilesScreenExternalSyntheticLambda49(session, rootPath, openFailed, scope, opening, error, controller, selected, openFailed) as (String) -> Unit
        else { p: String -> openRemoteFile(device.id, "", openFailed, scope, opening, error, controller, selected, p); Unit }
    }
    // Lists rootPath on first show and again whenever the device or the root changes.
    LaunchedEffect(device.id, rootPath) { openDirectory(rootPath) }
    // A waiting path is opened and then reset to null, so the same path can be requested again
    // later.
    LaunchedEffect(pendingOpenFilePath?.value) { pendingOpenFilePath?.value?.let { openFile(it); pendingOpenFilePath.value = null } }
    LaunchedEffect(pathCopied.value) { if (pathCopied.value) resetPathBarCopied(pathCopied) }
    // While a file is selected the preview replaces the whole browser; closing it clears selected
    // and brings the list back.
    val current = selected.value
    if (current != null) {
        FilePreview(device.id, if (session != null) rootPath else "", rootPath, deviceOs, current, controller) { selected.value = null }
        return
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(horizontal = 12.dp)) {
            // The back button is hidden at the top of the tree, and in a workspace browse when the
            // parent lies outside the workspace.
            val parent = parentRemotePath(path.value, device.os)
            if (parent != null && (session == null || resolvePathInWorkspace(rootPath, parent) != null)) {
                TextButton(onClick = { openDirectory(parent) }) { Text("‹", color = colors.ink) }
            }
            Text(displayRemotePath(rootPath, path.value, deviceOs, driveLabel), Modifier.weight(1f).padding(top = 12.dp), color = colors.ink)
            // Copies the raw current path rather than its display form.
            TextButton(onClick = { clipboard.setText(AnnotatedString(path.value)); pathCopied.value = true }) {
                Text(stringResource(if (pathCopied.value) R.string.files_copied_path else R.string.files_copy_path))
            }
        }
        OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth().padding(horizontal = 12.dp), label = { Text(stringResource(R.string.files_search)) }, singleLine = true)
        opening.value?.let { Text(stringResource(R.string.files_loading_file), Modifier.padding(12.dp), color = colors.muted) }
        error.value?.let { Text(it, Modifier.padding(12.dp), color = colors.errorText) }
        Column(Modifier.weight(1f)) {
            // During a load with no entries yet the list gets null and shows loading text; a
            // reload that already has entries keeps showing them.
            val list = SessionAgentFilesScreenExternalSyntheticLambda28(
                rootPath, deviceOs, FilesDirectory(path.value, entries.value).takeUnless { loading.value && entries.value.isEmpty() }, loading.value, query, openActionPath.value, colors.isDark,
                { openActionPath.value = it }, { openActionPath.value = null }, { openFile(it.path) }, openDirectory, 0, 0,
            )
            (list as @Composable () -> Unit)()
        }
    }
}

/** The session's Files page: its workspace on its device, or a note when it has none. */
@Composable
fun SessionAgentFilesScreen(session: AgentSession, devices: List<AgentDevice>, controller: FilesController, pendingOpenFilePath: MutableState<String?>) {
    // The device is the one whose id matches the session's connector id.
    val device = devices.firstOrNull { it.id == session.connectorId }
    val workspace = session.cwd.orEmpty()
    // With no matching device or a blank cwd, only the note is shown.
    if (device == null || workspace.isBlank()) {
        Text(stringResource(R.string.files_session_no_workspace), Modifier.padding(16.dp), color = LocalAAColors.current.muted)
    } else {
        // The workspace also serves as root, so browsing starts there and stays inside it.
        FileBrowser(device, workspace, session, controller, pendingOpenFilePath)
    }
}

/** Opens a file named in the chat: remembers it for the Files page and shows that page. */
internal fun openReferencedFile(scope: CoroutineScope, pendingOpenFilePath: MutableState<String?>, pagerState: PagerState, path: String) {
    // Set before the scroll, so the Files page finds the path waiting when its browser's effect
    // runs.
    pendingOpenFilePath.value = path
    scope.launch { scrollPagerToPageOne(pagerState) }
}
