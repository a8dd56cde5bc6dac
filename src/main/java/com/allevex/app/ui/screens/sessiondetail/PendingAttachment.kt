package com.allevex.app.ui.screens.sessiondetail

import android.net.Uri
import com.allevex.app.feature.sessiondetail.TimelineAttachment

/** A picked file in the composer; uploaded is the server's copy once the upload has finished. */
data class PendingAttachment(
    val id: String,
    val uri: Uri,
    val name: String,
    val mediaType: String,
    val size: Long,
    val uploadState: AttachmentUploadState = AttachmentUploadState.Uploading,
    val uploaded: TimelineAttachment? = null,
)
