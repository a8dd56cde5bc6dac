/*
 * Holds a context and one downloaded attachment so a caller can later suspend and cache it,
 * receiving the resulting file.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import com.allevex.app.feature.sessiondetail.DownloadedAttachment
import com.allevex.app.feature.sessiondetail.cacheDownloadedAttachment
import java.io.File

internal class CacheDownloadedAttachmentTask(
  private val context: Context,
  private val downloaded: DownloadedAttachment
) {
  /**
   * The cache directory is read from the context on each call, not when the task is built.
   */
  suspend fun invoke(): File = context.cacheDir.cacheDownloadedAttachment(downloaded)
}
