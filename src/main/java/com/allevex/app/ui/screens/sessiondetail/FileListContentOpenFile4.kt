package com.allevex.app.ui.screens.sessiondetail

import com.allevex.app.feature.files.FileEntry

// Adapter lambda wrapping the onOpenFile callback for entry.
internal class FileListContentOpenFile4(
    val onOpenFile: (FileEntry) -> Unit,
    val entry: FileEntry
) : Function0<Unit> {

    /**
     * The whole entry is passed on, not only its path.
     */
    override fun invoke() {
        onOpenFile.invoke(this.entry)
    }
}
