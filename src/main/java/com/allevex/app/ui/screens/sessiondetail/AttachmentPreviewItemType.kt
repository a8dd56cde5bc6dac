package com.allevex.app.ui.screens.sessiondetail

internal class AttachmentPreviewItemType(
    private val items: List<AttachmentPreview>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The lookup only checks the index; all items share one content type.
        items[index]
        // A null content type puts every thumbnail in one reuse pool.
        return null
    }
}
