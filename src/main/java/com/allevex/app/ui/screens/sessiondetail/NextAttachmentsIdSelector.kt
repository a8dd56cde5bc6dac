package com.allevex.app.ui.screens.sessiondetail

// Reads the id property of a pending attachment.
internal object NextAttachmentsIdSelector : (PendingAttachment) -> String {
  /**
   * A stateless singleton that fits wherever a (PendingAttachment) -> String function is expected.
   */
  override fun invoke(attachment: PendingAttachment): String {
    return attachment.id
  }
}
