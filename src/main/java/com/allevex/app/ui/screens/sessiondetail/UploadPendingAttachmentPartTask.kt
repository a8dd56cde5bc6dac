/*
 * Suspends to upload one pending attachment through the context and returns the upload part.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import com.allevex.app.api.UploadFilePart

internal class UploadPendingAttachmentPartTask(
  private val context: Context,
  private val attachment: PendingAttachment
) {
  suspend fun invoke(): UploadFilePart = context.uploadPart(attachment)
}
