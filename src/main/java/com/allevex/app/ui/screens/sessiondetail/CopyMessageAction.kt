/*
 * Wraps the clipboard, context, coroutine scope and snackbar state in a one-argument function
 * object, so callers pass only the message text, and each call forwards it to copyMessageText.
 */
package com.allevex.app.ui.screens.sessiondetail

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.platform.ClipboardManager
import kotlinx.coroutines.CoroutineScope

internal class CopyMessageAction(
    private val clipboard: ClipboardManager,
    private val context: Context,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (String) -> Unit {
    override fun invoke(text: String) {
        copyMessageText(clipboard, context, scope, snackbarHostState, text)
    }
}
