/*
 * Upload status of an attachment: in progress, done, or failed.
 */
package com.allevex.app.ui.screens.sessiondetail

enum class AttachmentUploadState {
    Uploading,
    Uploaded,
    Failed,
}
