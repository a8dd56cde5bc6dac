/*
 * Separates an attachment still held on the device from one already on the session timeline.
 */
package com.allevex.app.ui.screens.sessiondetail

import com.allevex.app.feature.sessiondetail.TimelineAttachment

sealed interface AttachmentPreview {
    data class Local(
        val attachment: PendingAttachment,
    ) : AttachmentPreview

    data class Remote(
        val attachment: TimelineAttachment,
    ) : AttachmentPreview
}
