package com.allevex.app.ui.screens.sessiondetail

import android.net.Uri
import com.allevex.app.feature.sessiondetail.TimelineAttachment

/** A file picked for the next message, with its upload progress and, once uploaded, the server's record. */
internal data class PendingAttachment(
    val id: String,
    val uri: Uri,
    val name: String,
    val mediaType: String,
    val size: Long,
    val state: AttachmentUploadState,
    val uploaded: TimelineAttachment? = null,
)
