/*
 * Derives each lazy-list key by passing the index and its item to key.
 */
package com.allevex.app.ui.screens.sessiondetail

internal class AttachmentPreviewItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<AttachmentPreview>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
