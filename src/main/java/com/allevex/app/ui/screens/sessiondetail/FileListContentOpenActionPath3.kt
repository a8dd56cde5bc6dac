package com.allevex.app.ui.screens.sessiondetail

import com.allevex.app.feature.files.FileEntry

// Adapter lambda wrapping the onOpenActionPath callback for entry/entry.path.
internal class FileListContentOpenActionPath3(
    val onOpenActionPath: (String) -> Unit,
    val entry: FileEntry
) : Function0<Unit> {

    /**
     * entry.path is read on each call, not when this adapter is built.
     */
    override fun invoke() {
        onOpenActionPath.invoke(this.entry.path)
    }
}
