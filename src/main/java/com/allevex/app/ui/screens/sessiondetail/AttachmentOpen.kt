/*
 * Opens an attachment in another app. It is downloaded through the controller, copied into the
 * cache by CacheDownloadedAttachmentTask, then offered through a chooser as a FileProvider uri
 * with read permission. Each failure ends in a snackbar.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import android.content.Intent
import androidx.compose.material3.SnackbarHostState
import androidx.core.content.FileProvider
import com.allevex.app.R
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.TimelineAttachment
import com.allevex.app.feature.sessiondetail.downloadAttachment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Downloads the attachment into the cache and hands it to another app through the FileProvider. */
internal fun openAttachment(
    sessionId: String,
    scope: CoroutineScope,
    controller: SessionDetailController,
    context: Context,
    snackbarHostState: SnackbarHostState,
    attachment: TimelineAttachment,
) {
    scope.launch {
        val file = controller.downloadAttachment(sessionId, attachment)
            .mapCatching { CacheDownloadedAttachmentTask(context, it).invoke() }
            .getOrElse {
                // A failed download or cache copy shows the download message and stops before any
                // intent is built.
                snackbarHostState.showSnackbar(context.getString(R.string.session_attachment_download_failed))
                return@launch
            }
        runCatching {
            // The authority is the package name plus ".fileprovider". getUriForFile throws if the
            // file lies outside the provider's configured paths, which lands in the open-failed
            // snackbar.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, attachment.mediaType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // NEW_TASK is added because the context may not be an activity. A missing handler app
            // also shows the open-failed message.
            context.startActivity(Intent.createChooser(view, attachment.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.onFailure { snackbarHostState.showSnackbar(context.getString(R.string.session_attachment_open_failed)) }
    }
}
