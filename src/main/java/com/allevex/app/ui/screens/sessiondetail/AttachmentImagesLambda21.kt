/*
 * Wraps a fixed set of attachment-viewer inputs in a composable-shaped callable. When Compose
 * invokes it with a composer and change flags, it renders AttachmentImagesContent with those
 * inputs.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.ui.designsystem.AlleVexColors
import kotlinx.coroutines.CoroutineScope

/**
 * Each constructor value is stored unchanged and forwarded on every call. Rendering different
 * items, pager state or callbacks therefore needs a new instance.
 */
internal class AttachmentImagesLambda21(
    private val palette: AttachmentPreviewPalette,
    private val colors: AlleVexColors,
    private val pagerState: PagerState,
    private val items: List<AttachmentPreview>,
    private val listState: LazyListState,
    private val sessionId: String,
    private val controller: SessionDetailController,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val onSelected: (Int) -> Unit,
    private val onDismiss: () -> Unit,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // The composer and changed bits are passed through untouched, so the content joins the
        // caller's composition.
        AttachmentImagesContent(
            palette = palette,
            colors = colors,
            pagerState = pagerState,
            items = items,
            listState = listState,
            sessionId = sessionId,
            controller = controller,
            scope = scope,
            snackbarHostState = snackbarHostState,
            onSelected = onSelected,
            onDismiss = onDismiss,
            composer = composer,
            changed = changed,
        )
    }
}
