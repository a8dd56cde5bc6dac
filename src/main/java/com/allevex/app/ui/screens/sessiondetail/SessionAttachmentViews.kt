/*
 * Renders the attachment strips of the session chat: a read-only row under a sent message, and the
 * composer's attach buttons followed by the files picked so far. Both wrap each attachment as an
 * AttachmentPreview, Remote for a timeline attachment and Local for a pending one. They hand it to
 * PreviewThumbnail with a palette built from the current theme colors, so a thumbnail looks the
 * same in a message and in the composer. Taps go back to the caller through callbacks, and these
 * composables hold no state of their own.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.allevex.app.R
import com.allevex.app.api.UploadFilePart
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.TimelineAttachment
import com.allevex.app.feature.sessions.NewSessionAttachmentPart
import com.allevex.app.ui.designsystem.AlleVexColors
import com.allevex.app.ui.designsystem.LocalAAColors

/** Sends an edited user message; null where messages can't be edited. */
val LocalMessageEditor = staticCompositionLocalOf<((String) -> Unit)?> { null }

/**
 * Copies name, mediaType and bytes across by position; name and mediaType share a type, so
 * swapping the constructor's parameters would still compile.
 */
fun UploadFilePart.toNewSessionAttachmentPart(): NewSessionAttachmentPart = NewSessionAttachmentPart(name, mediaType, bytes)

/**
 * Fills AttachmentPreviewPalette's six positional slots from theme colors; ink fills both the
 * third and the fifth slot.
 */
private fun AlleVexColors.inlinePalette() = AttachmentPreviewPalette(canvas, raisedSurface, ink, subtle, ink, inkSoft)

/** A message's attachments: an image opens the viewer, any other file opens in another app. */
@Composable
internal fun MessageAttachments(
    attachments: List<TimelineAttachment>, sessionId: String, controller: SessionDetailController,
    onPreview: (TimelineAttachment) -> Unit, onOpen: (TimelineAttachment) -> Unit,
) {
    // With no attachments no Row is emitted, so a text-only message gets no extra 4 dp of top
    // padding.
    if (attachments.isEmpty()) return
    Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        attachments.forEach { attachment ->
            val item = AttachmentPreview.Remote(attachment)
            // The preview's isImage decides where a tap goes: an image goes to onPreview for the
            // in-app viewer, and any other file goes to onOpen. The second argument is false here,
            // as it is in the composer row.
            PreviewThumbnail(item, false, sessionId, controller, LocalAAColors.current.inlinePalette()) { if (item.isImage) onPreview(attachment) else onOpen(attachment) }
        }
    }
}

/** The composer's attach buttons and picked files; a file still uploading is dimmed, a failed one offers a retry. */
@Composable
internal fun ComposerAttachments(
    attachments: List<PendingAttachment>, sessionId: String, controller: SessionDetailController,
    onFile: () -> Unit, onPhoto: () -> Unit, onCamera: () -> Unit,
    onPreview: (PendingAttachment) -> Unit, onRetry: (PendingAttachment) -> Unit,
) {
    val colors = LocalAAColors.current
    // The three buttons are always shown, even before anything is picked. Each icon picks its
    // white or black drawable from colors.isDark.
    Row(Modifier.padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
        listOf(
            Triple(if (colors.isDark) R.drawable.ic_attachment_file_white else R.drawable.ic_attachment_file_black, R.string.session_attachment_file, onFile),
            Triple(if (colors.isDark) R.drawable.ic_attachment_photo_white else R.drawable.ic_attachment_photo_black, R.string.session_attachment_photos, onPhoto),
            Triple(if (colors.isDark) R.drawable.ic_attachment_camera_white else R.drawable.ic_attachment_camera_black, R.string.session_attachment_camera, onCamera),
        ).forEach { (icon, label, action) ->
            Image(painterResource(icon), stringResource(label), Modifier.size(24.dp).clickable(onClick = action))
        }
    }
    // The picked-files row appears only once something is picked; the buttons above are drawn
    // regardless.
    if (attachments.isEmpty()) return
    LazyRow(Modifier.padding(horizontal = 12.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Item keys come from ItemKeyLambda2 over NextAttachmentsIdSelector and the list, and
        // content types from ItemContentTypeLambda2; the casts only fit them to the items
        // signature.
        @Suppress("UNCHECKED_CAST")
        items(attachments.size, ItemKeyLambda2(NextAttachmentsIdSelector as (Any?) -> Any?, attachments) as (Int) -> Any, ItemContentTypeLambda2(ItemsNullKeyLambda2, attachments)) { i ->
            val attachment = attachments[i]
            // A failed upload changes what a thumbnail tap does and adds a retry label under it.
            val failed = attachment.uploadState == AttachmentUploadState.Failed
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Only an Uploading file is drawn at half opacity; a Failed or Uploaded one stays
                // fully opaque.
                Box(Modifier.alpha(if (attachment.uploadState == AttachmentUploadState.Uploading) .5f else 1f)) {
                    // On a failed file the thumbnail tap retries instead of opening the preview,
                    // the same action as the retry label.
                    PreviewThumbnail(AttachmentPreview.Local(attachment), false, sessionId, controller, colors.inlinePalette()) { if (failed) onRetry(attachment) else onPreview(attachment) }
                }
                // The retry label is shown only for a failed file, in the theme's error color.
                if (failed) Text(stringResource(R.string.common_retry), color = colors.errorText, modifier = Modifier.clickable { onRetry(attachment) })
            }
        }
    }
}
