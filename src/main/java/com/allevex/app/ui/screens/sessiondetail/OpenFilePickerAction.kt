/*
 * Packages the file-picker launch as a no-argument callable: each call forwards the launcher,
 * context, coroutine scope and snackbar host stored at construction to openFilePicker.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class OpenFilePickerAction(
    private val filePicker: ManagedActivityResultLauncher<Array<String>, List<Uri>>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : () -> Unit by {
    openFilePicker(filePicker, context, scope, snackbarHostState)
}
