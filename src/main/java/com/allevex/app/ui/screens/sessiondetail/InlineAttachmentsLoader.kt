/*
 * Uploads each pending attachment through the context and converts each upload result into a part
 * for a new session.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import com.allevex.app.feature.sessions.NewSessionAttachmentPart

internal class InlineAttachmentsLoader(
  private val pendingAttachments: List<PendingAttachment>,
  private val context: Context
) {
  suspend fun invoke(): List<NewSessionAttachmentPart> {
    // The map runs one upload at a time, in list order, and an exception stops the rest. An empty
    // list gives an empty result with no uploads.
    return pendingAttachments.map { attachment ->
      val part = context.uploadPart(attachment)
      part.toNewSessionAttachmentPart()
    }
  }
}
