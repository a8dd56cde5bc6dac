package com.allevex.app.ui.screens.sessiondetail

import com.allevex.app.feature.files.FileEntry

// Adapter lambda wrapping the onOpenDirectory callback for entry/entry.path.
internal class FileListContentOpenDirectory2(
    val onOpenDirectory: (String) -> Unit,
    val entry: FileEntry
) : Function0<Unit> {

    /**
     * entry.path is read on each call, not when this adapter is built.
     */
    override fun invoke() {
        onOpenDirectory.invoke(this.entry.path)
    }
}
