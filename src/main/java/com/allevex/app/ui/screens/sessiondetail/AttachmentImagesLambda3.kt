/*
 * Captures the attachment list, session, controller, palette and thumbnail size so a pager can
 * call it once per page. Each call has AttachmentPagerPage render that page.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composer
import com.allevex.app.feature.sessiondetail.SessionDetailController

internal class AttachmentImagesLambda3(
    private val items: List<AttachmentPreview>,
    private val sessionId: String,
    private val controller: SessionDetailController,
    private val palette: AttachmentPreviewPalette,
    private val thumbnailWidth: Float,
    private val thumbnailHeight: Float,
) : Function4<PagerScope, Int, Composer, Int, Unit> {
    /**
     * page is the pager's page index. It is forwarded with the pager scope, composer and change
     * flags without being checked against items.
     */
    override fun invoke(
        pagerScope: PagerScope,
        page: Int,
        composer: Composer,
        changed: Int,
    ) {
        AttachmentPagerPage(
            items = items,
            sessionId = sessionId,
            controller = controller,
            palette = palette,
            thumbnailWidth = thumbnailWidth,
            thumbnailHeight = thumbnailHeight,
            pagerScope = pagerScope,
            page = page,
            composer = composer,
            changed = changed,
        )
    }
}
