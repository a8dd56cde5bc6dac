/*
 * Renders one entry of a lazy thumbnail strip for the attachments. The thumbnail whose index
 * matches the pager's current page is marked selected, and tapping one scrolls the pager to it.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import com.allevex.app.feature.sessiondetail.SessionDetailController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AttachmentPreviewItemContent(
    private val items: List<AttachmentPreview>,
    private val pagerState: PagerState,
    private val sessionId: String,
    private val controller: SessionDetailController,
    private val palette: AttachmentPreviewPalette,
    private val scope: CoroutineScope,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items, or this lookup throws.
        val item = items[index]
        // The scroll runs in the supplied scope because animateScrollToPage suspends and the click
        // callback cannot.
        PreviewThumbnail(
            item = item,
            isSelected = index == pagerState.currentPage,
            sessionId = sessionId,
            controller = controller,
            palette = palette,
            onClick = { scope.launch { pagerState.animateScrollToPage(index) } },
        )
    }
}
